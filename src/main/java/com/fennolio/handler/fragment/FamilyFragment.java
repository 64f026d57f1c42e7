/*
 * Shows the user's family-group jump ranking, with a header line giving the user's own place.
 * Loading is chained: once the activity exists, the views and adapter are set up, then a status
 * request asks whether the user belongs to a family group. Only if that answer is nonzero and the
 * fragment is still attached does the status callback store the group id and fire two more
 * requests: one for the ranking list and one for the user's own rank. The "speed" argument picks
 * whether both requests order by speed or by jump count, and picks how the adapter and header show
 * scores.
 */
package com.fennolio.handler.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.adapter.BaseListAdapter;
import com.fennolio.handler.adapter.TopRankAdapter;
import com.fennolio.handler.bean.TopUserInfo;
import com.fennolio.handler.utils.HttpPostAsyn;
import com.fennolio.handler.utils.PreferencesUtils;
import com.fennolio.handler.utils.ToastUtils;
import com.fennolio.handler.utils.Tool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyFragment extends FragmentBase {
	private ListView mLvRank;
	private TextView mTvWelcome;
	private TextView mTvDescribe;
	private ImageView mIvHead;
	private TopRankAdapter mAdapter;
	private TextView mTvDate;
	private boolean isParentSpeed;
	/**
	 * Rows for the list, handed to the adapter in initViews; the list callback adds to it and then
	 * notifies the adapter.
	 */
	List<TopUserInfo> mCountryRankInfos = new ArrayList<TopUserInfo>();
	/**
	 * Set from the status response; zero means the user has no family group.
	 */
	private int isJoin;// 是否已经存在家庭组

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to true when the key is absent; EnduranceFragment passes false.
		isParentSpeed = getArguments().getBoolean("speed", true);
		Log.i("lmq", "[CountryFragment] isFromSpeed = " + isParentSpeed);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_country, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		// initViews must run first, because the callbacks write to the views and the adapter it
		// creates.
		intStatus();
	}

	/**
	 * Sends only the uid; everything else on the page is loaded from this request's callback. With
	 * no network it shows a toast and stops, so the list stays empty.
	 */
	private void intStatus() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid",
				String.valueOf(PreferencesUtils.getInt(getActivity(), "uid")));
		if (Tool.isConnectInternet(getActivity())) {
			new HttpPostAsyn("http://203.0.113.10:8080/interface/group_main/getIsFamilyGroupMain", params,
					mFlyStatusCallBack, null).execute();
		} else {
			ToastUtils.show(getActivity(), "请检查您的网络");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FamilyFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FamilyFragment");
	}

	/**
	 * Stays 0 until the status callback sets it. It is sent as gid by both initData and
	 * initUserRank, which is why they run only after it is set.
	 */
	private int group_main_id;

	private void initUserRank() {
		Map<String, String> params = new HashMap<String, String>();
		int uid = PreferencesUtils.getInt(getActivity(), "uid");
		params.put("gid", String.valueOf(group_main_id));
		params.put("uid", String.valueOf(uid));
		params.put("state", String.valueOf(1));
		// The same ordering key as initData, so the header and the list use one measure.
		if (isParentSpeed) {
			params.put("orderby", "jumps_speed");
		} else {
			params.put("orderby", "jumps_num");
		}
		if (Tool.isConnectInternet(getActivity())) {
			new HttpPostAsyn("http://203.0.113.10:8080/interface/user/getGroupMainUserInfo", params,
					mUserRankCallBack, null).execute();
		} else {
			ToastUtils.show(getActivity(), "请检查您的网络");
		}
	}

	private void initData() {
		// Cleared before the request so that a repeat load replaces the rows instead of appending.
		// The list is cleared even when offline.
		mCountryRankInfos.clear();

		Map<String, String> params = new HashMap<String, String>();
		params.put("uid",
				String.valueOf(PreferencesUtils.getInt(getActivity(), "uid")));
		params.put("gid", String.valueOf(group_main_id));
		// Only the first page of 20 rows is asked for; nothing here requests later pages.
		params.put("pageSize", String.valueOf(20));
		params.put("pageNumber", String.valueOf(1));
		if (isParentSpeed) {
			params.put("orderby", "jumps_speed");
		} else {
			params.put("orderby", "jumps_num");
		}
		if (Tool.isConnectInternet(getActivity())) {
			new HttpPostAsyn("http://203.0.113.10:8080/interface/user/getGroupMainUserDesc", params,
					mFamilyRankCallBack, null).execute();
		} else {
			ToastUtils.show(getActivity(), "请检查您的网络");
		}
	}

	private void initViews() {
		mIvHead = (ImageView) findViewById(R.id.iv_head);
		mTvWelcome = (TextView) findViewById(R.id.tv_welcome);
		mTvDescribe = (TextView) findViewById(R.id.tv_mydescribe);
		mTvDate = (TextView) findViewById(R.id.tv_date);
		mLvRank = (ListView) findViewById(R.id.lv_rank);
		LinearLayout emptyView = (LinearLayout) findViewById(R.id.layout_family_empty);
		// The empty layout shows while the list has no rows, for example when the user has no
		// family group or a request failed.
		mLvRank.setEmptyView(emptyView);
		mAdapter = new TopRankAdapter(getActivity(), mCountryRankInfos,
				isParentSpeed);
		// Tapping the support view in a row only shows a toast.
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

	private HttpPostAsyn.HttpCallBack mFamilyRankCallBack = new HttpPostAsyn.HttpCallBack() {
		@Override
		public void callBack(String result) {

			// A null or empty result counts as a failure; the list keeps whatever it held.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(getActivity(), "获取数据失败！");
			} else {
				Log.i("lmq", "[CountryFragment] mCountryRankCallBack result:"
						+ result);
				try {
					JSONObject jObj = new JSONObject(result);
					String code = jObj.getString("respCode");
					// Any other respCode adds nothing, so the list stays as initData cleared it.
					if ("0".equals(code)) {
						JSONObject data = jObj.getJSONObject("data");
						JSONArray jArray = data.getJSONArray("sportsDesc");
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject obj = jArray.getJSONObject(i);
							TopUserInfo topUserInfo = new TopUserInfo();
							topUserInfo.setHeadurl(obj
									.getString("head_img_url"));
							topUserInfo.setNick_name(obj
									.getString("nick_name"));
							obj.getInt("jums_time");
							int num = obj.getInt("jumps_num");
							String date = obj.getString("last_modify_Date");
							// Checks for null, an empty string and the literal text "null" that a
							// JSON null reads back as; any of these gives an empty date.
							if (date != null && !date.equals("")
									&& !date.equals("null")) {
								// Keeps the month and day of a "yyyy-MM-dd ..." value: "2020-03-15
								// 10:00" gives "03-15", an unpadded "2020-3-5" gives "3-5".
								String date1 = date.split(" ")[0];
								Log.e("limingqi", "date1=" + date1);
								topUserInfo.setDate(date1.substring(5));
							} else {
								topUserInfo.setDate("");
							}
							topUserInfo.setUpNum(num);
							topUserInfo.setGreat(obj.getInt("totle_great"));
							topUserInfo.setJumps_speed(obj
									.getInt("jumps_speed"));
							mCountryRankInfos.add(topUserInfo);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This sits outside the try, so rows added before a parse error in a later entry
				// are still shown.
				mAdapter.notifyDataSetChanged();
			}

		}
	};

	private HttpPostAsyn.HttpCallBack mUserRankCallBack = new HttpPostAsyn.HttpCallBack() {
		@Override
		public void callBack(String result) {
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(getActivity(), "获取数据失败！");
			} else {
				int score = 0;
				int jumpsnum = 0;
				Log.i("lmq", "[CountryFragment] mUserRankCallBack result:"
						+ result);
				try {
					JSONObject jObj = new JSONObject(result);
					String code = jObj.getString("respCode");
					if ("0".equals(code)) {
						JSONObject data = jObj.getJSONObject("data");
						// The rank is read as a double and truncated, so 3.0 gives 3 and 2.7 gives
						// 2.
						int userRank = (int) data.getDouble("ranking");// 名次

						// Only the field for the current mode is read; the other stays 0 and is
						// not shown.
						if (isParentSpeed) {
							// The speed value comes per minute, as CountryFragment shows it.
							score = data.getInt("jumps_speed");
						} else {
							jumpsnum = data.getInt("jumps_num");
						}

						mTvWelcome.setText("恭喜你在家庭组中排名第" + userRank + "名");
						// The unit follows the mode: a speed of 120 shows as "成绩是120次/分钟", and a
						// count of 500 shows as "成绩是500次".
						if (isParentSpeed) {
							mTvDescribe.setText("成绩是" + score + "次/分钟");
						} else {
							mTvDescribe.setText("成绩是" + jumpsnum + "次");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private HttpPostAsyn.HttpCallBack mFlyStatusCallBack = new HttpPostAsyn.HttpCallBack() {
		@Override
		public void callBack(String result) {
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(getActivity(), "获取数据失败！");
			} else {
				Log.i("lmq", "[mAccountCallBack] mAccountCallBack result:"
						+ result);
				try {
					JSONObject jObj = new JSONObject(result);
					String code = jObj.getString("respCode");
					if ("0".equals(code)) {
						JSONObject data = jObj.getJSONObject("data");
						isJoin = data.getInt("isJoin");
						// Zero means no family group; then no list request is made and the empty
						// view stays. A page already left requests nothing more.
						if (isJoin != 0 && isAdded()) {// 存在家庭组
							// group_main_id has to be stored before the two calls below, because
							// both read it.
							JSONObject groupMain = data
									.getJSONObject("groupMain");
							group_main_id = groupMain.getInt("group_main_id");
							// The list request and the rank request run independently, and either
							// callback may finish first.
							initData();
							initUserRank();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

}
