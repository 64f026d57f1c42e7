/*
 * Inflates a single layout and gives its text view a different background on odd positions, so
 * neighbouring pages alternate; the position comes from the one-argument constructor. Page views
 * are reported to MobclickAgent.
 */
package com.fennolio.handler.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.umeng.analytics.MobclickAgent;

public class AdvertiseFragment extends FragmentBase {
	private int mPosition;

	/**
	 * Leaves mPosition at 0, which takes the even path and keeps the layout's own background.
	 */
	public AdvertiseFragment() {
	}

	@SuppressLint("ValidFragment")
	public AdvertiseFragment(int position) {
		mPosition = position;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_advertise, null, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TextView mTvExample = (TextView) findViewById(R.id.textView1);

		// Odd positions such as 1 and 3 get category_bg. Even positions, including 0, keep the
		// default, and so do negative odd ones, since -1 % 2 is -1.
		if (mPosition % 2 == 1) {
			mTvExample.setBackgroundResource(R.drawable.category_bg);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AdvertiseFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AdvertiseFragment");
	}
}
