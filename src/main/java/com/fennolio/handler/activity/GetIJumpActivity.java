/*
 * Shows the smart-rope pickup screen with a back button and two choices. The deposit option opens
 * YajingActivity, and the buy option opens ProductActivity with GET_STYLE set to BUY_IJUMP, so
 * that screen can tell how it was entered.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;

/**
 * 领取智能跳绳页面，可进入押金领取或购买页面；进入购买页面时以GET_STYLE为key、BUY_IJUMP为value
 * 传递进入方式
 * 
 */
public class GetIJumpActivity extends Activity {
	public static final String GET_STYLE = "get_style";
	public static final String BUY_IJUMP = "buy_ijump";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_ijump);
		
		// The header is an included layout, so its back button and title are looked up inside that
		// view rather than across the whole activity.
		View includeView = findViewById(R.id.get_ijump_head);
		includeView.findViewById(R.id.head_view_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView)includeView.findViewById(R.id.head_view_title)).setText("领取智能跳绳");
		
		findViewById(R.id.yajing_get_ijump).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GetIJumpActivity.this, YajingActivity.class));
			}
		});
		
		findViewById(R.id.buy_get_ijump).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GetIJumpActivity.this, ProductActivity.class);
				intent.putExtra(GET_STYLE, BUY_IJUMP);
				startActivity(intent);
			}
		});
	}
}
