/*
 * Displays the healthy tips layout and closes the screen when its back image is tapped.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fennolio.android.ijumpapp.R;

public class HealthyTipsActivity extends Activity implements View.OnClickListener{
	private ImageView mIv_healthytips_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthy_tips);
		
		// This id must exist in activity_healthy_tips, or setting the listener throws
		// NullPointerException.
		mIv_healthytips_back = (ImageView) findViewById(R.id.iv_healthytips_back);
		mIv_healthytips_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_healthytips_back:
			finish();
			break;

		default:
			break;
		}
	}
}
