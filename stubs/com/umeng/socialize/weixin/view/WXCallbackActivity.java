// Stand-in for the Umeng social (sign-in) library (WXCallbackActivity): not the real library.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the Umeng social library's WeChat callback screen; not the real library. WeChat
 * never calls back here, so the screen just closes itself after a request or response.
 */
public class WXCallbackActivity extends Activity {

	public void onReq(BaseReq req) {
		finish();
	}

	public void onResp(BaseResp resp) {
		finish();
	}
}
