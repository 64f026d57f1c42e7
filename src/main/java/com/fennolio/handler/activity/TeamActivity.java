/*
 * Displays one team's header (avatar, name, introduction, date) and a ranking list below it.
 * onCreate calls initViews, which reads the launching Intent and fills the header from the Team
 * passed in it. initListView then binds a TopRankAdapter to topUserInfos, and initData runs last.
 * The list shows only what is in topUserInfos at the time the adapter is notified, so rows must be
 * added to that list before teamRankCallback calls notifyDataSetChanged.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.adapter.BaseListAdapter;
import com.fennolio.handler.adapter.TopRankAdapter;
import com.fennolio.handler.bean.Team;
import com.fennolio.handler.bean.TopUserInfo;
import com.fennolio.handler.utils.HttpResponseHandler;
import com.fennolio.handler.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TeamActivity extends Activity {

	private ImageView mIvHead;
	private TextView mTvWelcome;
	private TextView mTvDescribe;
	private ListView mLvRank;
	private TextView mTvDate;

	private TopRankAdapter mAdapter;

	/**
	 * The adapter keeps this same list object, so new rows must be added to it rather than
	 * assigned as a replacement list.
	 */
	List<TopUserInfo> topUserInfos = new ArrayList<TopUserInfo>();
	private Team mCurTeam;
	/**
	 * Read from the "isSpeed" extra, false when absent, and passed to the adapter to choose how
	 * rows are shown.
	 */
	private boolean isSpeed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_team_rank);
		initViews();
		initData();

	}

	private void initData() {
		// No request is sent, so the rank list stays empty.

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TeamActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TeamActivity"); // 保证 onPageEnd 在onPause
													// 之前调用
		MobclickAgent.onPause(this);
	}

	private void initViews() {// 初始化视图
		Intent intent = getIntent();
		isSpeed = intent.getBooleanExtra("isSpeed", false);
		// Precondition: the caller must put a Team under "team", because its getters are called
		// directly below.
		mCurTeam = (Team) intent.getSerializableExtra("team");

		mIvHead = (ImageView) findViewById(R.id.iv_head);
		// Passes the head URI to the shared ImageLoader instance, which sets the image on mIvHead.
		ImageLoader.getInstance().displayImage(mCurTeam.getHeadUri(), mIvHead);
		mTvWelcome = (TextView) findViewById(R.id.tv_welcome);
		mTvWelcome.setText(mCurTeam.getName());
		mTvDescribe = (TextView) findViewById(R.id.tv_mydescribe);
		mTvDescribe.setText(mCurTeam.getIntroduce());
		mTvDate = (TextView) findViewById(R.id.tv_date);
		mTvDate.setText(mCurTeam.getDate());

		initListView();

	}

	private void initListView() {
		mLvRank = (ListView) findViewById(R.id.lv_rank);
		mAdapter = new TopRankAdapter(this, topUserInfos, isSpeed);
		// Registers a handler keyed by the tv_top_support view id inside each row; a tap on that
		// view only shows a "点赞" toast.
		mAdapter.setOnInViewClickListener(R.id.tv_top_support,
				new BaseListAdapter.onInternalClickListener() {

					@Override
					public void OnClickListener(View parentV, View v,
							Integer position, Object values) {
						ToastUtils.show(TeamActivity.this, "点赞");

					}
				});
		mLvRank.setAdapter(mAdapter);
	}

	/**
	 * onSuccess only asks the adapter to redraw from topUserInfos and does not read the response
	 * text; onFailure does nothing.
	 */
	private HttpResponseHandler teamRankCallback = new HttpResponseHandler() {

		@Override
		public void onSuccess(String response) {
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure() {

		}
	};

}
