/*
 * Shows the health book screen with a titled header, a back button that acts like the system back
 * key, and a personal-information entry that opens EditPersonalInfoActivity.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;

public class HealthBookActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_book);
		
		findViewById(R.id.personal_information).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts the edit screen on top of this one, so leaving it returns here.
				startActivity(new Intent(HealthBookActivity.this, EditPersonalInfoActivity.class));
			}
		});
		
		findViewById(R.id.head_view_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView)findViewById(R.id.head_view_title)).setText("健康本");
	}
}
