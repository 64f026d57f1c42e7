/*
 * Serves as the callback screen built on the inherited WXCallbackActivity and logs each lifecycle
 * step and each incoming request or response under the tag "jdx". Every override calls the
 * superclass first, so the parent does all the handling and the logging only records what passed
 * through.
 */
package com.fennolio.android.ijumpapp.wxapi;

import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信回调界面
 */
public class WXEntryActivity extends WXCallbackActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("jdx", "[WXEntryActivity] onCreate");
	}
	@Override
	protected void onStart() {
		super.onStart();
		Log.i("jdx", "[WXEntryActivity] onStart");
	}
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("jdx", "[WXEntryActivity] onResume");
	}
	@Override
	protected void onPause() {
		super.onPause();
		Log.i("jdx", "[WXEntryActivity] onPause");
	}
	@Override
	protected void onStop() {
		super.onStop();
		Log.i("jdx", "[WXEntryActivity] onStop");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("jdx", "[WXEntryActivity] onDestroy");
	}
	@Override
	public void onReq(BaseReq req) {
		super.onReq(req);
		// The request is joined into the string, so the log shows its toString() output, or "null"
		// if null was passed.
		Log.i("jdx", "[WXEntryActivity] onReq req="+req);
	}
	@Override
	public void onResp(BaseResp resp) {
		super.onResp(resp);
		Log.i("jdx", "[WXEntryActivity] onResp resp="+resp);
	}
}
