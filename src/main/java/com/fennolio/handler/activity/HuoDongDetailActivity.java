/*
 * Shows the activity title and id that ActivityFragment passes under its ACTIVITY_TITLE and
 * ACTIVITY_ID keys. A missing id shows as 0, and the window title is replaced only when a title
 * was passed.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.fragment.ActivityFragment;

/**
 * 活动详情：显示活动列表传入的活动标题和编号。
 */
public class HuoDongDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huodong_detail);
		int activityId = getIntent().getIntExtra(ActivityFragment.ACTIVITY_ID, 0);
		String activityTitle = getIntent().getStringExtra(ActivityFragment.ACTIVITY_TITLE);
		if (activityTitle != null) {
			setTitle(activityTitle);
		}
		((TextView) findViewById(R.id.huodong_detail_title)).setText(activityTitle);
		((TextView) findViewById(R.id.huodong_detail_id)).setText(
				getString(R.string.huodong_detail_id, activityId));
	}
}
