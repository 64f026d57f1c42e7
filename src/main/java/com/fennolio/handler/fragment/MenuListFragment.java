/*
 * Builds the side menu: a header with the chosen user's name, avatar and description, a five-entry
 * list whose taps each open one activity, and settings and help links. onCreateView wires the
 * views and listeners, and onViewCreated stores the application object. onStart then fills the
 * header from that object each time the fragment becomes visible, so the header refresh depends on
 * onViewCreated having run first. onResume and onPause bracket MobclickAgent page tracking under
 * TAG.
 */
package com.fennolio.handler.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.FennolioApplication;
import com.fennolio.handler.activity.AccountManagerActivity;
import com.fennolio.handler.activity.HealthBookActivity;
import com.fennolio.handler.activity.HelpActivity;
import com.fennolio.handler.activity.MessageActivity;
import com.fennolio.handler.activity.MotionrecordsActivity;
import com.fennolio.handler.activity.MovingobjectActivity;
import com.fennolio.handler.activity.SettingActivity;
import com.fennolio.handler.bean.User;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.ImageLoadOptions;
import com.fennolio.handler.utils.PreferencesUtils;
import com.fennolio.handler.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class MenuListFragment extends Fragment implements View.OnClickListener {
	/**
	 * Menu labels, filled from string resources in onCreateView; MyAdapter reads this array, so
	 * the list has entries only after that call, and the indices line up with mIcons and with the
	 * click positions.
	 */
	private String[] mContents;
	/** One icon per entry of mContents, in the same order. */
	private int[] mIcons = { R.drawable.menulist_user,R.drawable.menulist_health,
			R.drawable.menulist_exercise_program, R.drawable.menulist_motion_records,
			R.drawable.menulist_message };
	private TextView mTv_setting,mVersion,mTv_help,mTvDiscribe;
	private ListView mMenu_lv;
	private int mSelectedIndex;
	private CircleImageView mIcon;
	private RelativeLayout mAccount;
	private TextView mMainAccountName;
	private FennolioApplication mApp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menu, container, false);
		// Built here rather than at the field declaration because getResources needs the fragment
		// to be attached to an activity.
		mContents=new String[] { 
				getResources().getString(R.string.account_manage),
				getResources().getString(R.string.health_book),
				getResources().getString(R.string.exercise_plan),
				getResources().getString(R.string.exercise_record),
				getResources().getString(R.string.message) };
		mTvDiscribe = (TextView) view.findViewById(R.id.tv_menu_discribe);
		mAccount=(RelativeLayout) view.findViewById(R.id.avatar_container);
		mMainAccountName=(TextView) view.findViewById(R.id.user_name);
		mVersion=(TextView) view.findViewById(R.id.version);
		mIcon=(CircleImageView) view.findViewById(R.id.avatar);
		mSelectedIndex = 1;
		mTv_setting = (TextView) view.findViewById(R.id.tv_setting);
		mTv_setting.setOnClickListener(this);
		mTv_help = (TextView) view.findViewById(R.id.tv_help);
		mTv_help.setOnClickListener(this);
		mMenu_lv = (ListView) view.findViewById(R.id.menu_lv);
		mMenu_lv.setAdapter(new MyAdapter());
		// 设置监听
		mMenu_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// position 对应着点击的item的位置，在0开始
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow the order of mContents: 0 through 4 open the account, health
				// book, exercise plan, exercise record and message screens, and any other position
				// does nothing.
				if (position == 0) { // 账户管理
					Intent intent = new Intent(getActivity(),AccountManagerActivity.class);
					startActivity(intent);
				} else if (position == 1) { // 健康档案
					Intent intent = new Intent(getActivity(),HealthBookActivity.class);
					startActivity(intent);
				} else if (position == 2) { // 运动计划
					Intent intent = new Intent(getActivity(),MovingobjectActivity.class);
					startActivity(intent);
				}else if (position == 3) { // 运动记录
					Intent intent = new Intent(getActivity(),MotionrecordsActivity.class);
					startActivity(intent);	
				}else if (position == 4) { // 消息中心
					Intent intent = new Intent(getActivity(),MessageActivity.class);
					startActivity(intent);
				}
			}
		});
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Set here, before onStart runs, so setMainUserIcon finds the application object in place.
		mApp = (FennolioApplication) getActivity().getApplicationContext();
	}
	@Override
	public void onStart() {
		super.onStart();
		setMainUserIcon();
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	private static final String TAG = "MenuListFragment";
	/**
	 * Chooses the user to show. With no saved user list it falls back to the logged-in user;
	 * otherwise it takes the list entry at the stored "index" preference, which is 0 when unset,
	 * so with three saved users and an index of 2 the third user is shown. A null user leaves the
	 * header unchanged.
	 */
	private void setMainUserIcon() {
		User mUser;
		if (AppUtils.readUsers(mApp).isEmpty()) {
			mUser = AppUtils.getLoginUser(mApp);
		} else {
			int index = PreferencesUtils.getInt(mApp, "index", 0);
			mUser = AppUtils.readUsers(mApp).get(index);
		}
		Log.i("lqv", "menu user= "+mUser);
		if(mUser==null){
			return;
		}

		mMainAccountName.setText(mUser.getName());
		// With a stored icon path the avatar is fetched from the server by appending the path to
		// the base URL; without one, a default male or female drawable is picked from isMale.
		if (!TextUtils.isEmpty(mUser.getIcon_path())) {
			Log.d("lqv", "mainUser.getIcon_path() = " + mUser.getIcon_path());
			ImageLoader.getInstance().displayImage("http://203.0.113.10:8080"+mUser.getIcon_path(),
					mIcon, ImageLoadOptions.getOptions());
		} else {
			if (mUser.isMale()) {
				Log.e("lindqvist", "true");
				mIcon.setImageResource(R.drawable.ic_avatar_male);
			} else {
				Log.e("lindqvist", "false");
				mIcon.setImageResource(R.drawable.ic_avatar_female);
			}
		}
		// An empty description leaves the previous text in place rather than clearing it.
		if(!TextUtils.isEmpty(mUser.getDiscribe())){
			mTvDiscribe.setText(mUser.getDiscribe());
		}
		
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	// 自定义的适配器
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Five entries, matching the five icons and the five click branches; a longer
			// mContents would index past the end of mIcons in getView.
			return mContents.length;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on each call, and position picks both the label and the icon
			// from the parallel arrays.
			View layout = LayoutInflater.from(getActivity()).inflate(R.layout.item_menu, null);
			ImageView mIcon = (ImageView) layout.findViewById(R.id.iv_item_icon);
			TextView mContent = (TextView) layout.findViewById(R.id.tv_item_content);
			mContent.setText(mContents[position]);
			mIcon.setImageResource(mIcons[position]);
			return layout;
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
	@Override
	public void onClick(View v) {
		// Only the settings and help links register this listener; any other id falls through to
		// default.
		switch (v.getId()) {
		case R.id.tv_setting:
			// 条转到设置项
			Intent intent=new Intent(getActivity(),SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_help:
			// 跳转到帮助界面
			Intent help = new Intent(getActivity(),HelpActivity.class);
			startActivity(help);
			break;
		default:
			break;
		}

	}
}
