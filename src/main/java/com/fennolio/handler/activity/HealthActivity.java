/*
 * Shows a static health screen whose only handled click, on the back image, finishes the activity.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.fennolio.android.ijumpapp.R;

public class HealthActivity extends Activity implements OnClickListener {
	private ImageView mIv_health_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health);
		mIv_health_back = (ImageView) findViewById(R.id.iv_health_back);
		mIv_health_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view fall through to default and do nothing.
		switch (v.getId()) {
		case R.id.iv_health_back:
			this.finish();
			break;

		default:
			break;
		}

	}
}
