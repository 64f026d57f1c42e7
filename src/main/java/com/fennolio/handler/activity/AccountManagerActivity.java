/*
 * Lets the signed-in user see stored accounts, log out, or add a sub-account through a family
 * group. Each onStart does two things: initData asks the server whether this uid already belongs
 * to a family group, and initAccount fills the list from locally saved users. The reply, handled
 * by mAccountCallBack, sets isJoin and group_main_id. The add-sub-account tap then reads those to
 * choose between offering to create a family group and opening GuideActivity for the existing one.
 * Logging out clears stored login state, broadcasts a logout action locally and returns to
 * LoginActivity.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.FennolioApplication;
import com.fennolio.handler.adapter.AccountListAdapter;
import com.fennolio.handler.bean.Team;
import com.fennolio.handler.bean.User;
import com.fennolio.handler.bean.ViewHolder;
import com.fennolio.handler.utils.AppUtils;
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

public class AccountManagerActivity extends Activity implements View.OnClickListener {
	private ListView mLvAccount;
	private List<User> users;
	private AccountListAdapter mAdapter;
	private TextView mTvEdit;
	private int REQUEST_CODE_EDIT_USER;
	private LocalBroadcastManager mLBM;
	private FennolioApplication mApp;
	private ImageView mIv_account_back;
	private ProgressDialog progressDialog;
	/**
	 * Server flag set by mAccountCallBack. Until a reply arrives it keeps its previous value,
	 * which is 0 on a first start, so a tap before then leads to the create dialog.
	 */
	private int isJoin;
	/**
	 * Family group id passed to GuideActivity; it is set only when the reply reports a nonzero
	 * isJoin.
	 */
	private int group_main_id;
	/**
	 * Teams appended by usersCallBack and read by position in MyTeamAdapter.
	 */
	private ArrayList<Team> mTeamList = new ArrayList<Team>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_manager);
		initViews();
		mLBM = LocalBroadcastManager.getInstance(this);
		mApp = (FennolioApplication) getApplication();
	}

	@Override
	protected void onStart() {
		super.onStart();
		 // Running these in onStart rather than onCreate refetches the group status and rebuilds
		 // the account list each time the screen becomes visible, such as after returning from
		 // AddTeamActivity or GuideActivity.
		 initData();
		initAccount();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AccountManagerActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长

	}
	/**
	 * Falls back to the current login user when nothing is saved: a null or zero-size result from
	 * readUsers becomes a one-item list holding that user.
	 */
	private void initAccount() {
		users = AppUtils.readUsers(this);

		if (users == null || users.size() <= 0) {
			if (users == null) {
				users = new ArrayList<User>();
			}
			User loginUser = AppUtils.getLoginUser(this);
			users.add(loginUser);
		}
		mAdapter = new AccountListAdapter(this, users);
		// The same AccountListAdapter serves as both the data source and the row click handler.
		mLvAccount.setOnItemClickListener(mAdapter);
		mLvAccount.setAdapter(mAdapter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_EDIT_USER && resultCode == RESULT_OK) {
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initViews() {
		initTitle();
		mLvAccount = (ListView) findViewById(R.id.lv_account_list);
		findViewById(R.id.layout_exit_account).setOnClickListener(this);
		findViewById(R.id.layout_add_subAccount).setOnClickListener(this);
	}

	private void initTitle() {
		mIv_account_back = (ImageView) findViewById(R.id.iv_account_back);
		mIv_account_back.setOnClickListener(this);
	}

	/**
	 * The Yes branch clears stored state before mApp.doLogout and the broadcast, so receivers of
	 * APP_ACTION_LOGOUT see the user already logged out. finish() then removes this screen so back
	 * does not return to it.
	 */
	private void showLogoutDialog() {
		Dialog dialog = new AlertDialog.Builder(this).setMessage(getString(R.string.logout_confirm))
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppUtils.clearLoginUser(AccountManagerActivity.this); // 清空登录当前用户
						AppUtils.saveLoginFlag(AccountManagerActivity.this, false); // 保存登录标志
						AppUtils.clearUsers(AccountManagerActivity.this); // 清空已登录用户
						PreferencesUtils.putInt(AccountManagerActivity.this, "uid", 0); // 清空当前uid
						PreferencesUtils.putInt(AccountManagerActivity.this, "index", 0); // 清空当前用户的位置

						mApp.doLogout();
						dialog.dismiss();

						// Sent through LocalBroadcastManager, so it reaches only receivers
						// registered inside this app's process.
						mLBM.sendBroadcast(new Intent("APP_ACTION_LOGOUT"));
						Intent intent = new Intent(AccountManagerActivity.this, LoginActivity.class);
						startActivity(intent);
						finish();
					}
				}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Offers to create a family group. Yes opens AddTeamActivity with isFamily set to true, which
	 * makes that screen submit the group as the family type.
	 */
	private void showDialog() {
		Dialog dialog = new AlertDialog.Builder(this).setMessage(getString(R.string.add_family_group_tips))
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(AccountManagerActivity.this, AddTeamActivity.class);
						intent.putExtra("isFamily", true);
						startActivity(intent);
					}
				}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_account_back:
		// The back icon and the edit id share one action: both just close the screen.
		case R.id.tv_account_edit:
			finish();
			break;
		case R.id.layout_exit_account:
			showLogoutDialog();
			break;
		case R.id.layout_add_subAccount:
			// isJoin comes from the last mAccountCallBack reply. A value of 0 leads to the
			// create-family-group dialog; any other value opens GuideActivity with the group id,
			// started for result with request code 0.
			if (isJoin == 0) {
				showDialog();
			} else {
				Intent intent = new Intent(this, GuideActivity.class);
				Log.i("jiangdaxin", "group_main_id=" + group_main_id);
				intent.putExtra("group_main_id", group_main_id);
				startActivityForResult(intent, 0);
			}

			break;

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The progress dialog is shown only when online and is dismissed by mAccountCallBack. The uid
	 * sent is the one kept in preferences.
	 */
	private void initData() {
		if (Tool.isConnectInternet(this)) {
			progressDialog = ProgressDialog.show(AccountManagerActivity.this, "", getString(R.string.loading_data));// 界面加载时显示数据加载框
			progressDialog.setCancelable(true);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(PreferencesUtils.getInt(AccountManagerActivity.this, "uid")));
		// When offline, no request is made and only a toast is shown, so isJoin and group_main_id
		// keep their earlier values.
		if (Tool.isConnectInternet(AccountManagerActivity.this)) {
			new HttpPostAsyn(
					"http://203.0.113.10:8080/interface/group_main/getIsFamilyGroupMain", params,
					mAccountCallBack, null).execute();
		} else {
			ToastUtils.show(AccountManagerActivity.this, getString(R.string.network_disconnected));
		}

	}

	/**
	 * Parses a team list reply and swaps the list's adapter from accounts to teams.
	 */
	private HttpPostAsyn.HttpCallBack usersCallBack = new HttpPostAsyn.HttpCallBack() {

		@Override
		public void callBack(String result) {
			// An empty reply shows a toast and returns before the adapter is touched, so the
			// account list stays in place.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(AccountManagerActivity.this, "数据下载失败！");
				return;
			} else {
				Log.i("jdx", "AccountManager usersCallBack result:" + result);
				String code = "";
				try {
					JSONObject jObj = new JSONObject(result);
					code = jObj.getString("respCode");
					// Only respCode "0" adds teams. Any other code, or a JSON error, still falls
					// through to the adapter swap below with whatever mTeamList already holds.
					if ("0".equals(code)) {
						JSONArray jArray = jObj.getJSONArray("data");
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject obj = jArray.getJSONObject(i);
							Team team = new Team();
							team.setGid(obj.getInt("id"));
							team.setName(obj.getString("name"));
							team.setHeadUri(obj.getString("head_img_url"));
							team.setDate(obj.getString("create_date"));
							team.setIntroduce(obj.getString("introduce"));
							// A team whose id is 2 is left out; for a data array with ids 1, 2 and
							// 5, two teams are appended.
							if (obj.getInt("id") != 2) {
								mTeamList.add(team);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// Replaces the AccountListAdapter set in initAccount, so the rows now come from
			// mTeamList.
			mLvAccount.setAdapter(new MyTeamAdapter());
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AccountManagerActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Renders each team as a head image and a name. getItem and getItemId return fixed
	 * placeholders, so only positions identify rows.
	 */
	private final class MyTeamAdapter extends BaseAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated only when no recycled view is given; child views are then
			// fetched through ViewHolder.get. The head image is requested from the shared
			// ImageLoader only for a non-empty URI.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_team_list, null);
			}

			ImageView head = ViewHolder.get(convertView, R.id.iv_team_item_head);
			TextView name = ViewHolder.get(convertView, R.id.tv_team_item_name);

			Team team = mTeamList.get(position);
			if (!TextUtils.isEmpty(team.getHeadUri())) {
				ImageLoader.getInstance().displayImage(team.getHeadUri(), head);
			}
			name.setText(team.getName());

			return convertView;
		}

		@Override
		public int getCount() {
			return mTeamList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}

	/**
	 * Handles the family-group status reply. The progress dialog is dismissed first, so it closes
	 * whatever the result.
	 */
	private HttpPostAsyn.HttpCallBack mAccountCallBack = new HttpPostAsyn.HttpCallBack() {

		@Override
		public void callBack(String result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (!TextUtils.isEmpty(result)) {
				Log.i("jdx", "[mAccountCallBack] mAccountCallBack result:" + result);
				String code = "";
				try {
					JSONObject jObj = new JSONObject(result);
					code = jObj.getString("respCode");
					// For any code other than "0", an empty reply or a parse error, isJoin and
					// group_main_id are left unchanged.
					if ("0".equals(code)) {
						JSONObject object = jObj.getJSONObject("data");
						isJoin = object.getInt("isJoin");
						//当它返回值等于0的话，那么就是要新建，if里面就不执行；当它的返回值不为0时进入else，可以进去查看当前家庭组的信息
						if (isJoin != 0) {
							JSONObject groupMain=object.getJSONObject("groupMain");
							group_main_id = groupMain.getInt("group_main_id");
						}
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

}
