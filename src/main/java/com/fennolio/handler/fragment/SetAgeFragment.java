/*
 * Guide step where the user picks an age by scrolling a horizontal ruler image. Each scroll offset
 * is turned into an age, which is shown in the label and written to the guide activity's user. The
 * next button moves on only when that age is at least 5. The back button saves the shown age and
 * returns, but it is hidden for QQ logins.
 */
package com.fennolio.handler.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.GuideActivity;
import com.fennolio.handler.view.CustomHorizontalScrollView;
import com.umeng.analytics.MobclickAgent;

public class SetAgeFragment extends Fragment {
	private GuideActivity mActivity;
	private Button mNextStep, mPrevStep;
	private TextView age;
	private ImageView mGender,mMeter;
	private int theAge;
	/**
	 * Read from the host activity on attach; when true, the back button is hidden and gets no
	 * listener.
	 */
	private boolean isLoginByQQ = false;
	private CustomHorizontalScrollView mScroll;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a GuideActivity, and any other activity fails this cast.
		mActivity = (GuideActivity) activity;
		isLoginByQQ = mActivity.isLoginByQQ();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.set_age, container, false);
		mNextStep = (Button) view.findViewById(R.id.next_step);
		mPrevStep = (Button) view.findViewById(R.id.prev_step);
		if (isLoginByQQ) {
			mPrevStep.setVisibility(View.GONE);
		}
		age = (TextView) view.findViewById(R.id.age);
		mGender = (ImageView) view.findViewById(R.id.gender);
		mMeter = (ImageView) view.findViewById(R.id.meter);
		mScroll = (CustomHorizontalScrollView) view
				.findViewById(R.id.scroll);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SetAgeFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SetAgeFragment");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs before the scroll setup, so a stored age shows until the user scrolls.
		refreshData();
		// Posted so the ruler's width is read after layout; before layout it would be zero.
		mScroll.post(new Runnable() {
			@Override
			public void run() {
				int width = mMeter.getWidth();
				// Pixels of scroll per year: a ruler 2400 px wide gives 20.
				final int steps = width / 120;
				mScroll.scrollTo(0, 0);
				mScroll.setOnScrollListener(new CustomHorizontalScrollView.OnScrollChangedListener() {
					@Override
					public void onScrollChanged(int l, int t, int oldl, int oldt) {
						// A scroll x of 400 at 20 px per year gives 400 / 20 + 1 = 21, and offset
						// 0 maps to 1.
						int value = l / steps + 1;
						Log.d("crx", "value=" + value);
						theAge = value;
						age.setText(String.valueOf(value));
						mActivity.getGuideUser().setAge(value);
					}
				});
			}
		});
		if (!isLoginByQQ) {
			mPrevStep.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The label text is parsed back, so an age restored in refreshData and never
					// scrolled is kept.
					mActivity.getGuideUser().setAge(Integer.valueOf(age.getText().toString()));
					mActivity.jumpToPrev();
				}
			});
		}
		mNextStep.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// theAge is set by scrolling or by an age restored in refreshData.
				if (theAge < 5) {
					Toast.makeText(getActivity(), "请选择真实年龄", Toast.LENGTH_SHORT).show();
				} else {
					mActivity.getGuideUser().setAge(Integer.valueOf(age.getText().toString()));
					mActivity.jumpToNext();
				}
			}
		});
	}

	/**
	 * Redraws the gender icon and any stored age; a non-positive age leaves the label as laid out.
	 */
	public void refreshData() {
		if (mActivity.getGuideUser().isMale()) {
			mGender.setImageResource(R.drawable.gender_male_full);
		} else {
			mGender.setImageResource(R.drawable.gender_female_full);
		}
		if (mActivity.getGuideUser().getAge() > 0) {
			theAge = mActivity.getGuideUser().getAge();
			age.setText(String.valueOf(theAge));
		}
	}

}
