/*
 * Shows the health goals screen, and a single click listener serves both the back image and the
 * confirm text.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;

public class HealthgoalsActivity extends Activity implements View.OnClickListener{
	private ImageView mIv_healthgoals_back;
	private TextView mTv_healthgoals_sure;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthgoals);
		
		initUI();
	}

	private void initUI() {
		mIv_healthgoals_back = (ImageView) findViewById(R.id.iv_healthgoals_back);
		mTv_healthgoals_sure = (TextView) findViewById(R.id.tv_healthgoals_sure);
		
		mIv_healthgoals_back.setOnClickListener(this);
		mTv_healthgoals_sure.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_healthgoals_back:
			finish();
			break;

		default:
			break;
		}
	}
}
