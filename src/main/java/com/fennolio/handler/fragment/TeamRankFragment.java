package com.fennolio.handler.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.adapter.BaseListAdapter;
import com.fennolio.handler.adapter.TopRankAdapter;
import com.fennolio.handler.bean.Team;
import com.fennolio.handler.bean.TopUserInfo;
import com.fennolio.handler.utils.HttpPostAsyn;
import com.fennolio.handler.utils.PreferencesUtils;
import com.fennolio.handler.utils.ToastUtils;
import com.fennolio.handler.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamRankFragment extends FragmentBase {

	private TextView mTvWelcome;
	private TextView mTvDate;
	private TextView mTvDescribe;
	private ImageView mIvHead;
	private ListView mLvRank;
	private TopRankAdapter mAdapter;
	private boolean isParentSpeed;
	private Team mCurTeam;

    public TeamRankFragment() {
		
	}
    
    /**
     * Takes state through the constructor instead of arguments, so isParentSpeed resets to false
     * if the system recreates the fragment with the empty constructor.
     */
    @SuppressLint("ValidFragment")
	public TeamRankFragment(boolean isParentSpeed) {
		this.isParentSpeed = isParentSpeed;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_team_rank, null, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	/**
	 * mCurTeam must be set before this runs; it is only called from updateHeadView after
	 * setCurTeam.
	 */
	private void geTeamRank() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid",
				String.valueOf(PreferencesUtils.getInt(getActivity(), "uid")));
		params.put("gid", "" + mCurTeam.getGid());
		// Fetches the top 10 of the first page only.
		params.put("pageSize", String.valueOf(10));
		params.put("pageNumber", String.valueOf(1));
		// Ranking order follows the parent tab: speed sorts by jumps_speed, otherwise by
		// jumps_num.
		if (isParentSpeed) {
			params.put("orderby", "jumps_speed");
		} else {
			params.put("orderby", "jumps_num");
		}
		if (Tool.isConnectInternet(getActivity())) {
			new HttpPostAsyn("http://203.0.113.10:8080/interface/group_main/getGroupMainDesc",
					params, teamRankCallback, null)
					.execute();
		} else {
			ToastUtils.show(getActivity(), "请检查您的网络");
		}
	}
	
	private HttpPostAsyn.HttpCallBack teamRankCallback = new HttpPostAsyn.HttpCallBack() {

		@Override
		public void callBack(String result) {
			// Empty result is the failure case; a non-empty result is only logged and topUserInfos
			// is not filled here.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(getActivity(), "获取数据失败！");
				return;
			}
			Log.i("lh", "[TeamRankFragment] teamRankCallback result:" + result);
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TeamRandFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TeamRandFragment");
	}

	List<TopUserInfo> topUserInfos = new ArrayList<TopUserInfo>();
	private void initViews() {
		mIvHead = (ImageView) findViewById(R.id.iv_head);
		mTvWelcome = (TextView) findViewById(R.id.tv_welcome);
		mTvDescribe = (TextView) findViewById(R.id.tv_mydescribe);
		mTvDate = (TextView) findViewById(R.id.tv_date);
		initListView();
	}

	private void initListView() {

		mLvRank = (ListView) findViewById(R.id.lv_rank);
		mAdapter = new TopRankAdapter(getActivity(), topUserInfos,
				isParentSpeed);
		mAdapter.setOnInViewClickListener(R.id.tv_top_support,
				new BaseListAdapter.onInternalClickListener() {

					@Override
					public void OnClickListener(View parentV, View v,
							Integer position, Object values) {
						ToastUtils.show(getActivity(), "点赞");
					}
				});

		mLvRank.setAdapter(mAdapter);
	}

	/**
	 * Must be called after onActivityCreated, because updateHeadView writes into views found in
	 * initViews.
	 */
	public void setCurTeam(Team team) {
		mCurTeam = team;
		updateHeadView();
	}
	
	private void updateHeadView() {
		// Loads getHeadUri() as given, without the host prefix that TeamFragment adds.
		ImageLoader.getInstance().displayImage(mCurTeam.getHeadUri(), mIvHead);
		mTvWelcome.setText(mCurTeam.getName());
		mTvDescribe.setText(mCurTeam.getIntroduce());
		mTvDate.setText(mCurTeam.getDate());
		geTeamRank();
	}

}
