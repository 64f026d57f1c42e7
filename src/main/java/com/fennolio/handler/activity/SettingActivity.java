/*
 * Settings screen that sends all three click targets to a single onClick switch. Back finishes the
 * screen, "about us" opens AboutUsActivity, and the suggestion entry opens the feedback library's
 * screen.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.fennolio.android.ijumpapp.R;

public class SettingActivity extends Activity implements View.OnClickListener {
	private ImageView mIv_setting_back;
	private TextView mtv_about_us;
	private TextView  mtv_suggest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setting);
		mIv_setting_back = (ImageView) findViewById(R.id.iv_setting_back);
		mIv_setting_back.setOnClickListener(this);
		mtv_about_us = (TextView) findViewById(R.id.tv_about_us);
		mtv_about_us.setOnClickListener(this);
		mtv_suggest = (TextView) findViewById(R.id.tv_suggest);
		mtv_suggest.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_setting_back:
			finish();
			break;
		case R.id.tv_about_us:
			Intent intent = new Intent();
			intent.setClass(this, AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_suggest:
			// Hands off to the feedback library's own activity; this screen stays underneath in
			// the back stack.
			FeedbackAPI.openFeedbackActivity(this);
			break;
		default:
			break;
		}

	}

}
