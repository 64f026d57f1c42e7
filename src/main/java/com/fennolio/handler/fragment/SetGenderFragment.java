/*
 * Guide step for choosing a gender. Tapping the male or female label records the choice on the
 * guide activity's user and moves forward at once, while the back button returns without changing
 * anything.
 */
package com.fennolio.handler.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.GuideActivity;
import com.umeng.analytics.MobclickAgent;

public class SetGenderFragment extends FragmentBase {
	private GuideActivity mActivity;
	private TextView mMale, mFemale;
	private Button mPrev;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a GuideActivity, and any other activity fails this cast.
		mActivity = (GuideActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.set_gender, container, false);
		mMale = (TextView) view.findViewById(R.id.male);
		mFemale = (TextView) view.findViewById(R.id.female);
		mPrev = (Button) view.findViewById(R.id.prev_step);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SetGenderFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SetGenderFragment");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mMale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This flag is what the age and height steps read in refreshData to choose the
				// male or female icon.
				mActivity.getGuideUser().setMale(true);
				mActivity.jumpToNext();
			}
		});
		mFemale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.getGuideUser().setMale(false);
				mActivity.jumpToNext();
			}
		});
		mPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.jumpToPrev();
			}
		});
	}
}
