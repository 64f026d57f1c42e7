/*
 * Shows a group's member ranking. onCreate copies the group's extras from the Intent into fields,
 * intiUI fills the header and binds a TopRankAdapter to mTeamTopInfos, and then intiDate posts the
 * rank request. The HttpPostAsyn callback parses the JSON reply into TopUserInfo rows, appends
 * them to that same list and notifies the adapter. intiUI must therefore run before intiDate so
 * that mAdapter exists when the callback fires. isParentSpeed chooses both the server's sort field
 * and the adapter's display mode.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.adapter.TopRankAdapter;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能描述：队组排名界面
 * 
 */
public class TeamTopActivity extends Activity {
	private ListView mLv_rank;
	private TopRankAdapter mAdapter;
	List<TopUserInfo> mTeamTopInfos = new ArrayList<TopUserInfo>();
	private String creattime;
	private String groupname;
	private String introduce;
	private String group_headurl;
	/**
	 * Defaults to 0 when the "gid" extra is absent; it is sent as the "gid" request parameter.
	 */
	private int gid;
	private boolean isParentSpeed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_top);
		Intent intent = getIntent();
		gid = intent.getIntExtra("gid", 0);
		group_headurl = intent.getStringExtra("groupurl");
		creattime = intent.getStringExtra("creattime");
		groupname = intent.getStringExtra("groupname");
		introduce = intent.getStringExtra("introduce");
		isParentSpeed = intent.getBooleanExtra("isParentSpeed", false);
		intiUI();
		intiDate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TeamTopActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TeamTopActivity"); // 保证 onPageEnd 在onPause
													// 之前调用
		MobclickAgent.onPause(this);
	}

	private void intiDate() {
		// Clears earlier rows so that a repeated call starts over instead of adding duplicate
		// entries.
		mTeamTopInfos.clear();
		Map<String, String> params = new HashMap<String, String>();
		// The user id is read from saved preferences under "uid" and sent with the request.
		int uid = PreferencesUtils.getInt(TeamTopActivity.this, "uid");
		Log.i("tmdebug", "teamuid=" + uid);
		Log.e("tmdebug", "teamisParentSpeed=" + isParentSpeed);
		// For example, isParentSpeed true sends orderby=jumps_speed; false sends
		// orderby=jumps_num.
		if (isParentSpeed) {
			params.put("orderby", "jumps_speed");
		} else {
			params.put("orderby", "jumps_num");

		}
		params.put("uid", String.valueOf(uid));
		// Asks for page 1 with a page size of 20; no later page is requested.
		params.put("pageSize", String.valueOf(20));
		params.put("pageNumber", String.valueOf(1));
		params.put("gid", String.valueOf(gid));
		// Without a connection no request is made, the list stays empty, and a toast asks the user
		// to check the network.
		if (Tool.isConnectInternet(this)) {
			new HttpPostAsyn("http://203.0.113.10:8080/interface/user/getGroupMainUserDesc", params, mTeamTopCallBack,
					null).execute();
		} else {
			ToastUtils.show(this, "请检查您的网络");
		}
	}

	private void intiUI() {
		TextView tv_group_name = (TextView) findViewById(R.id.tv_group_name);
		TextView tv_creat_time = (TextView) findViewById(R.id.tv_creat_time);
		TextView tv_introduce = (TextView) findViewById(R.id.tv_introduce);
		ImageView iv_group_headurl = (ImageView) findViewById(R.id.iv_group_headurl);
		ImageView iv_teamtop_back = (ImageView) findViewById(R.id.iv_teamtop_back);
		iv_teamtop_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mLv_rank = (ListView) findViewById(R.id.lv_rank);
		tv_group_name.setText(groupname);
		// Shows only the part of creattime before its first space; a value with no space is shown
		// whole.
		tv_creat_time.setText("创建时间：" + creattime.split(" ")[0]);
		// When introduce is null or empty, the introduction view keeps whatever text the layout
		// gives it.
		if (!TextUtils.isEmpty(introduce)) {
			tv_introduce.setText("群组介绍：" + introduce);
		}
		mAdapter = new TopRankAdapter(TeamTopActivity.this, mTeamTopInfos,
				isParentSpeed);
		// The group image is loaded only when a URL was passed; otherwise the view keeps its
		// layout image.
		if (!TextUtils.isEmpty(group_headurl)) {
			ImageLoader.getInstance().displayImage(group_headurl,
					iv_group_headurl);
		}
		mLv_rank.setAdapter(mAdapter);

	}

	private HttpPostAsyn.HttpCallBack mTeamTopCallBack = new HttpPostAsyn.HttpCallBack() {

		@Override
		public void callBack(String result) {
			// A null or empty result counts as a failed request and leaves the list unchanged.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(TeamTopActivity.this, "获取数据失败！");
			} else {
				Log.i("tmlog", "[TeamTopActivity] result:" + result);
				try {
					JSONObject jObj = new JSONObject(result);
					String code = jObj.getString("respCode");
					// Rows are parsed only when respCode is "0"; any other code adds nothing,
					// though the adapter is still notified below.
					if ("0".equals(code)) {
						JSONArray jArray = jObj.getJSONObject("data")
								.getJSONArray("sportsDesc");
						// Each array element becomes one row. A missing key or a wrong type throws
						// JSONException, which ends the loop, keeps the rows already added and
						// shows the failure toast.
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject obj = jArray.getJSONObject(i);
							TopUserInfo topUserInfo = new TopUserInfo();
							topUserInfo.setHeadurl(obj
									.getString("head_img_url"));
							topUserInfo
									.setNick_name(obj.getString("nick_name"));
							obj.getInt("jums_time");
							int num = obj.getInt("jumps_num");
							topUserInfo.setUpNum(num);
							topUserInfo.setGreat(obj.getInt("totle_great"));
							topUserInfo.setJumps_speed(obj
									.getInt("jumps_speed"));
							mTeamTopInfos.add(topUserInfo);
						}
						Log.i("tmdebug",
								"mTeamTopInfossize=" + mTeamTopInfos.size());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.show(TeamTopActivity.this, "获取数据失败！");
				}
				// Runs after both a successful parse and a JSON failure, so any rows parsed before
				// an error still appear.
				mAdapter.notifyDataSetChanged();
			}

		}
	};
}
