/*
 * Shows a sport-record menu with a back button and three record entries. onCreate inflates the
 * layout and initViews registers the activity itself as the one click listener for all four views,
 * so onClick routes each tap by view id. Only the jump entry opens another screen; the step and
 * calorie entries just show a short toast. onResume and onPause wrap the page in analytics page
 * and session timing calls.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fennolio.android.ijumpapp.R;
import com.umeng.analytics.MobclickAgent;

public class SportRecordActivity extends Activity implements View.OnClickListener {
	private ImageButton 	backButton; //返回按钮
	private RelativeLayout	jumpRecordLayout;
	private RelativeLayout	stepRecordLayout;
	private RelativeLayout	caloryRecordLayout;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_record);
		
		initViews();
	}
	
	/**
	 * Must run after setContentView, because findViewById only searches the inflated layout.
	 */
	private void initViews() {
		backButton 			= (ImageButton)findViewById(R.id.sport_record_backbutton);
		jumpRecordLayout 	= (RelativeLayout)findViewById(R.id.layout_jump_record);
		stepRecordLayout 	= (RelativeLayout)findViewById(R.id.layout_step_record);
		caloryRecordLayout 	= (RelativeLayout)findViewById(R.id.layout_calory_record);
		
		backButton.setOnClickListener(this);
		jumpRecordLayout.setOnClickListener(this);
		stepRecordLayout.setOnClickListener(this);
		caloryRecordLayout.setOnClickListener(this);
	}
	
	@Override    
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SportRecordActivity"); //统计页面
        MobclickAgent.onResume(this);         //统计时长
    }
	@Override
    protected void onPause() {
		super.onPause();
        MobclickAgent.onPageEnd("SportRecordActivity"); // 保证 onPageEnd 在onPause 之前调用
        MobclickAgent.onPause(this);
    }

	@Override
	public void onClick(View v) {
		// Ids not matched by a case are ignored, so a new clickable view needs both a listener in
		// initViews and a case here.
		switch (v.getId()) {
		case R.id.sport_record_backbutton:
			onBackPressed();  //返回按钮
			break;
		case R.id.layout_jump_record:
			// 跳转到跳绳记录界面
			Intent intent = new Intent(SportRecordActivity.this,
					JumpRecordActivity.class);
			startActivity(intent);

			break;
		case R.id.layout_step_record:
			// toaskClickEvent adds a prefix, so this shows "点击了:步行".
			toaskClickEvent("步行");
			break;
		case R.id.layout_calory_record:
			toaskClickEvent("卡路里");
			break;
		}
	}
	/**
	 * Only defers to the default behaviour, which finishes this activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	
	
	/**
	 * 
	* @Title: toaskClickEvent 
	* @Description: 设置Toast
	* @param item : 点击的事件     
	 */
	private void toaskClickEvent(String item) {
		Toast.makeText(SportRecordActivity.this, "点击了:" + item, Toast.LENGTH_SHORT).show();
	}
}
