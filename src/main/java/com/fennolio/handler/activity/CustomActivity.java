/*
 * Shows a screen with a confirm text and a back image. Only the back image does anything: it
 * finishes the activity, and taps on the confirm text fall to the default branch. Page start and
 * end, along with resume and pause, are reported to MobclickAgent under the page name
 * "CustomActivity".
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.umeng.analytics.MobclickAgent;

public class CustomActivity extends Activity implements View.OnClickListener {
	
	private TextView mTv_custom_sure;
	private ImageView mIv_custom_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom);
		initUI();
	}
		
	@Override
	protected void onResume() {	
		super.onResume();
		// Pairs with onPageEnd in onPause; both use the same page name so the analytics page time
		// can be matched.
		MobclickAgent.onPageStart("CustomActivity");
		MobclickAgent.onResume(this);
		
	}
	
	private void initUI() {
		mTv_custom_sure = (TextView) findViewById(R.id.tv_custom_sure);
		mIv_custom_back = (ImageView) findViewById(R.id.iv_custom_back);
		
		mTv_custom_sure.setOnClickListener(this);
		mIv_custom_back.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// tv_custom_sure is registered with this listener but has no case, so its taps do nothing.
		switch (v.getId()) {
		case R.id.iv_custom_back: 
			finish();
			break;
			
		default:
			break;
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CustomActivity");
		MobclickAgent.onPause(this);
	}


}
