/*
 * Shows the exercise-plan menu with a back arrow and three entries, all routed through one click
 * handler. Only the moving-object entry opens another screen (MovingobjectActivity). The
 * health-goals and reminder entries just show a toast, and back closes this screen.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.utils.ToastUtils;

public class ExerciseprogramActivity extends Activity implements View.OnClickListener{

	/**
	 * 运动计划
	 */
	private ImageView mIv_exercise_back;

	private View mLayout_moving_object;
	private View mLayout_health_goals;
	private View mLayout_remind;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exerciseprogram);
		
		initUI();
	}

	private void initUI() {
		mIv_exercise_back = (ImageView) findViewById(R.id.iv_exercise_back);
		mLayout_moving_object = findViewById(R.id.layout_moving_object);
		mLayout_health_goals = findViewById(R.id.layout_health_goals);
		mLayout_remind = findViewById(R.id.layout_remind);
		
		mIv_exercise_back.setOnClickListener(this);
		mLayout_moving_object.setOnClickListener(this);
		mLayout_health_goals.setOnClickListener(this);
		mLayout_remind.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The view id picks the action. Ids not registered in initUI fall through to default and
		// do nothing.
		switch (v.getId()) {
		case R.id.iv_exercise_back:
			finish();
			break;
		case R.id.layout_moving_object:
			Intent intent = new Intent(ExerciseprogramActivity.this,MovingobjectActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_health_goals:
			// Both unfinished entries show the same under-construction toast and stay on this
			// screen.
			ToastUtils.show(ExerciseprogramActivity.this,"正在建设中......");
			break;
		case R.id.layout_remind:
			ToastUtils.show(ExerciseprogramActivity.this,"正在建设中......");
			break;
		default:
			break;
		}
	}

}
