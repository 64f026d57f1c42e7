/*
 * Offers three settings rows, daily steps, rope jumping and daily calorie. Each row opens
 * WheelSetActivity with an "item" extra of STEP, JUMP or CALORIE, and a back image finishes the
 * activity.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fennolio.android.ijumpapp.R;

public class MovingobjectActivity extends Activity implements View.OnClickListener {

	private ImageView mIv_movingobject_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movingobject);
		initUI();
	}

	private void initUI() {
		mIv_movingobject_back = (ImageView) findViewById(R.id.iv_movingobject_back);
		mIv_movingobject_back.setOnClickListener(this);
		findViewById(R.id.layout_daily_steps).setOnClickListener(this);
		findViewById(R.id.layout_rope_jumping).setOnClickListener(this);
		findViewById(R.id.layout_daily_calorie).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_movingobject_back:
			finish();
			break;
		case R.id.layout_daily_steps:
			// The three rows differ only in the "item" extra, so WheelSetActivity gets no other
			// data from here. This screen stays on the back stack underneath it.
			Intent i = new Intent(this, WheelSetActivity.class);
			i.putExtra("item", WheelSetActivity.STEP);
			startActivity(i);

			break;
		case R.id.layout_rope_jumping:
			Intent i1 = new Intent(this, WheelSetActivity.class);
			i1.putExtra("item", WheelSetActivity.JUMP);
			startActivity(i1);
			break;
		case R.id.layout_daily_calorie:
			Intent i2 = new Intent(this, WheelSetActivity.class);
			i2.putExtra("item", WheelSetActivity.CALORIE);
			startActivity(i2);
			break;

		}

	}

}
