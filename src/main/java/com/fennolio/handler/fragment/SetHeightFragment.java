/*
 * Guide step where the user picks a height by scrolling a vertical ruler. After layout, the ruler
 * is scrolled to 40% of its height, which maps to a start height read from a string resource. Each
 * scroll changes the value by one for every step of pixels and writes it to the label, to the
 * static HEIGHT field and to the guide activity's user. Both buttons save the label's value before
 * moving back or forward.
 */
package com.fennolio.handler.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.GuideActivity;
import com.fennolio.handler.view.CustomScrollView;
import com.umeng.analytics.MobclickAgent;

public class SetHeightFragment extends Fragment {
	/**
	 * Static copy of the last scrolled height, shared by all instances; the buttons and
	 * refreshData do not update it.
	 */
	public static int HEIGHT = 0;
	private GuideActivity mActivity;
	private LocalBroadcastManager mLBM;
	private Button mNextStep, mPrevStep;
	private TextView height;
	private ImageView mGender,mMeter;
	private CustomScrollView mScroll;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (GuideActivity) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SetHeightFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SetHeightFragment");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.set_height, container, false);
		mNextStep = (Button) view.findViewById(R.id.next_step);
		mPrevStep = (Button) view.findViewById(R.id.prev_step);
		height = (TextView) view.findViewById(R.id.height);
		mGender = (ImageView) view.findViewById(R.id.gender);
		mMeter=(ImageView) view.findViewById(R.id.meter);
		mScroll = (CustomScrollView) view.findViewById(R.id.scroll);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The resource must hold a plain integer, or valueOf throws.
		final int initial_height = Integer.valueOf(getString(R.string.initial_height));
		refreshData();
		mScroll.post(new Runnable() {
			@Override
			public void run() {
				// Posted so the meter's height is measured first; 40% of that height is the scroll
				// offset that matches the start height.
				final int center_height=(int) (mMeter.getHeight()* 0.4);
				Log.d("crx", "mMeter.getHeight()=" + mMeter.getHeight());
				// Pixels per unit of height: a 2000 px meter gives a center of 800 and 800 / 80 =
				// 10.
				final int steps = center_height / 80;
				Log.d("crx", "steps=" + steps);
				mScroll.scrollTo(0, center_height);
				mScroll.setOnScrollListener(new CustomScrollView.OnScrollChangedListener() {
					@Override
					public void onScrollChanged(int l, int t, int oldl, int oldt) {
						// With those numbers, scrolling to 900 gives initial + (900 − 800) / 10 =
						// initial + 10; scrolling up gives lower values, and integer division
						// truncates toward zero.
						int value = initial_height + (t - center_height) / steps;
						HEIGHT = value;
						height.setText(String.valueOf(value));
						mActivity.getGuideUser().setHeight(value);
					}
				});
			}
		});
		mPrevStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the label text, so a height restored by refreshData and never scrolled is
				// kept.
				mActivity.getGuideUser().setHeight(Integer.valueOf(height.getText().toString()));
				mActivity.jumpToPrev();
			}
		});
		mNextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.getGuideUser().setHeight(Integer.valueOf(height.getText().toString()));
				mActivity.jumpToNext();
			}
		});
	}

	public void refreshData() {
		if (mActivity.getGuideUser().isMale()) {
			mGender.setImageResource(R.drawable.gender_male_full);
		} else {
			mGender.setImageResource(R.drawable.gender_female_full);
		}
		// A non-positive height leaves the label text from the layout.
		if (mActivity.getGuideUser().getHeight() > 0) {
			height.setText(String.valueOf(mActivity.getGuideUser().getHeight()));
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
