package com.fennolio.handler.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.view.CustomShareBoard;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

public class TopFragment extends FragmentBase implements View.OnClickListener,ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private TextView mTvSpeed;
	private TextView mTvEndurance;
	private LinearLayout topFragmentView;
	private ImageView mShareButton;

	public TopFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_top, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		mShareButton = (ImageView) findViewById(R.id.top_share_button);
		mShareButton.setOnClickListener(this);
		mTvSpeed = (TextView) findViewById(R.id.title_tv_speed);
		mTvEndurance = (TextView) findViewById(R.id.title_tv_endurance);
		// Endurance starts selected and enlarged because page 0 of the pager is EnduranceFragment.
		mTvEndurance.setSelected(true);
		mTvEndurance.setTextSize(18);
		mTvEndurance.setOnClickListener(this);
		mTvSpeed.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setOnPageChangeListener(this);
		// Uses the child fragment manager so the pages are owned by this fragment and not the
		// activity.
		mViewPager.setAdapter(new MyTopPagerAdapter(getChildFragmentManager()));
	}

	/**
	 * Page order is fixed: 0 is endurance, 1 is speed; onClick and onPageSelected rely on these
	 * indexes.
	 */
	class MyTopPagerAdapter extends FragmentPagerAdapter {

		public MyTopPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				return new EnduranceFragment();
			} else if (position == 1) {
				return new SpeedFragment();
			} else
				return null;
		}

		@Override
		public int getCount() {
			return 2;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TopFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TopFragment");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_tv_endurance:
			mViewPager.setCurrentItem(0, true);
			break;

		case R.id.title_tv_speed:
			mViewPager.setCurrentItem(1, true);
			break;

		case R.id.top_share_button:
			// Snapshots the whole top view into a bitmap, saves it to a file and shares both.
			topFragmentView = (LinearLayout) findViewById(R.id.top_fragment_view);
			Bitmap bitmap = AppUtils.turnViewToBitmap(topFragmentView);
			String path = null;
			try {
				path = AppUtils.saveFile(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// If saving failed, path stays null and no share board is shown.
			if (path != null) {
				CustomShareBoard shareBoard = new CustomShareBoard(
						getActivity(), bitmap, path);
				shareBoard.showAtLocation(getActivity().getWindow()
						.getDecorView(), Gravity.BOTTOM, 0, 0);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		Log.d("wjq", "position=" + position);
		// Keeps the title tabs in step with swipes: the selected tab gets size 18, the other 16.
		if (position == 0) {
			mTvSpeed.setSelected(false);
			mTvEndurance.setSelected(true);
			mTvSpeed.setTextSize(16);
			mTvEndurance.setTextSize(18);
		} else if (position == 1) {
			mTvSpeed.setSelected(true);
			mTvEndurance.setSelected(false);
			mTvEndurance.setTextSize(16);
			mTvSpeed.setTextSize(18);
		}
	}

}
