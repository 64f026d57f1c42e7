/*
 * Shows exercise records on two ViewPager pages, jump rope and calorie, each a RecordModeFramgent
 * built with its page index. Two tab views and two indicator dots follow the current page: tab
 * clicks go through selectTab and swipes through onPageSelected. Both clear the dot and tab at
 * mCurTabIndex, select the ones at the new index and store it. The share button takes a
 * screenshot, loads the user's avatar, draws both into a watermarked bitmap, saves it and opens a
 * CustomShareBoard. The detail button opens JumpRecordActivity.
 */
package com.fennolio.handler.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.bean.User;
import com.fennolio.handler.fragment.RecordModeFramgent;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.ScreenUtils;
import com.fennolio.handler.utils.Tool;
import com.fennolio.handler.view.CustomShareBoard;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

public class MotionrecordsActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;

	/**
	 * Dots and tabs are indexed by page position 0 and 1; mCurTabIndex is the index currently
	 * marked selected in both arrays.
	 */
	private ImageView[] mPoints;
	private View[] mTabs;
	private int mCurTabIndex;
	private TextView detailRecordButton;

	private MyRecordPagerAdapter myRecordPagerAdapter;
	private User mUser;
	/**
	 * Target index for selectTab; it keeps its previous value when the clicked view matches
	 * neither tab id.
	 */
	private int mIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_motionrecords);
		// The user is read once here, and the share path later uses its icon path and name.
		mUser = AppUtils.getCurrentUser(MotionrecordsActivity.this);
		initViews();
	}

	private void initViews() {
		detailRecordButton = (TextView) this
				.findViewById(R.id.detail_record_button);
		detailRecordButton.setOnClickListener(this);
		findViewById(R.id.iv_records_back).setOnClickListener(this);
		findViewById(R.id.ib_records_share).setOnClickListener(this);
		initPager();
	}

	private void initPager() {
		mPoints = new ImageView[2];
		mPoints[0] = (ImageView) findViewById(R.id.point_jump_rope);
		mPoints[1] = (ImageView) findViewById(R.id.point_calorie);

		// Index 0 is selected up front to match mCurTabIndex's default of 0 and the pager's first
		// item.
		mPoints[0].setSelected(true);

		mTabs = new View[2];
		mTabs[0] = findViewById(R.id.btn_records_jump);
		mTabs[1] = findViewById(R.id.btn_records_calorie);
		mTabs[0].setSelected(true);

		mViewPager = (ViewPager) findViewById(R.id.pager_records);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setSaveFromParentEnabled(true);
		mViewPager.setSaveEnabled(true);
		myRecordPagerAdapter = new MyRecordPagerAdapter(
				getSupportFragmentManager());
		mViewPager.setAdapter(myRecordPagerAdapter);

	}

	/**
	 * With mCurTabIndex 0 and the calorie tab clicked, mIndex becomes 1, the pager moves to page
	 * 1, dot and tab 0 are deselected, dot and tab 1 are selected, and mCurTabIndex becomes 1.
	 */
	public void selectTab(View view) {
		switch (view.getId()) {
		case R.id.btn_records_jump:
			mIndex = 0;
			break;
		case R.id.btn_records_calorie:
			mIndex = 1;
			break;
		default:
			break;
		}

		mViewPager.setCurrentItem(mIndex);
		mPoints[mCurTabIndex].setSelected(false);
		mPoints[mIndex].setSelected(true);

		mTabs[mCurTabIndex].setSelected(false);
		mTabs[mIndex].setSelected(true);

		mCurTabIndex = mIndex;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_records_back:
			finish();
			break;
		case R.id.ib_records_share:
			// 分享按钮
			final Bitmap screenBitmap = ScreenUtils.snapShotWithoutStatusBar(this);
			// The avatar is loaded off the main thread; the board opens once it has arrived or
			// failed.
			ImageLoader.getInstance().loadImage(
					"http://203.0.113.10:8080" + mUser.getIcon_path(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// A failed avatar load goes into onLoadingComplete with a null icon, so the
					// same watermarking and saving steps still run.
					onLoadingComplete(imageUri, view, null);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap iconBitmap) {
					// The screen may have been closed while the avatar loaded.
					if (isFinishing()) {
						return;
					}
					// The screenshot taken before the load began is merged with the avatar and the
					// user's name, using the theme green colour.
					Bitmap bitmap = AppUtils.createWaterMaskImage(MotionrecordsActivity.this, screenBitmap, iconBitmap,
							mUser.getName(), getResources().getColor(
									R.color.app_theme_green));
					String path = null;
					try {
						path = AppUtils.saveFile(bitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// When saving threw IOException, path stays null and no share board is shown.
					if (path != null) {
						CustomShareBoard shareBoard = new CustomShareBoard(
								MotionrecordsActivity.this, bitmap, path);
						shareBoard.showAtLocation(getWindow().getDecorView(),
								Gravity.BOTTOM, 0, 0);
					}
				}
			});
			break;
		case R.id.detail_record_button:
			Intent i = new Intent(this, JumpRecordActivity.class);
			startActivity(i);
			break;
		}
	}

	/**
	 * Only warns about a lost connection; the pages are not reloaded here.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		boolean netState = Tool.isConnectInternet(this);
		if (!netState) {
			Toast.makeText(this, getString(R.string.network_disconnected), Toast.LENGTH_SHORT)
					.show();
		}

		MobclickAgent.onPageStart("MotionRecordsActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MotionRecordsActivity"); // onPageEnd 需在 MobclickAgent.onPause 之前调用
		MobclickAgent.onPause(this);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	/**
	 * Fires for swipes and for setCurrentItem. The position is 0 or 1 because getCount returns 2,
	 * so it always indexes mPoints and mTabs safely.
	 */
	@Override
	public void onPageSelected(int position) {
		mPoints[mCurTabIndex].setSelected(false);
		mPoints[position].setSelected(true);

		mTabs[mCurTabIndex].setSelected(false);
		mTabs[position].setSelected(true);

		mCurTabIndex = position;

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, so each
	 * index normally gets one RecordModeFramgent constructed with that index.
	 */
	class MyRecordPagerAdapter extends FragmentPagerAdapter {
		public MyRecordPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			return new RecordModeFramgent(index);
		}

		@Override
		public int getCount() {
			// Must equal the length of mPoints and mTabs, because page positions index those
			// arrays.
			return 2;
		}
	}
}
