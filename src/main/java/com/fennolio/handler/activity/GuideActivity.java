/*
 * Hosts a swipeable guide whose pages come from GuidePagerAdapter, configured from intent extras
 * for registration and main-account mode. It prepares a User held in the application object for
 * the pages to fill in, and exposes that user and paging helpers for the pages to call.
 */
package com.fennolio.handler.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.FennolioApplication;
import com.fennolio.handler.adapter.GuidePagerAdapter;
import com.fennolio.handler.bean.User;
import com.umeng.analytics.MobclickAgent;

public class GuideActivity extends FragmentActivity {
	private GuidePagerAdapter mAdapter;
	private ViewPager mViewPager;
	private boolean isMainAccount;
	private boolean isLoginByQQ;
	/**
	 * Static, so the account from the most recent launch intent is visible to other classes and
	 * stays set after this activity ends. It is null when the extra is absent.
	 */
	public static String theAccount = "";
	private FennolioApplication mApplication;
	private User mUser;
	private int group_main_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		Intent intent = this.getIntent();
		boolean isRegist = intent.getBooleanExtra("regist", false);
		theAccount = intent.getStringExtra("account");
		// Defaults to 0 when the launch intent has no such extra.
		group_main_id=intent.getIntExtra("group_main_id", 0);
		Log.i("yexiaoli", "GuideActivitygroup_main_id="+group_main_id);
		isMainAccount = getIntent().getBooleanExtra("is_main_account", false);
		
		initUser();
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mAdapter = new GuidePagerAdapter(this, getSupportFragmentManager());
		mAdapter.setMainAccount(isMainAccount);
		mAdapter.setisRegist(isRegist);
		mViewPager.setAdapter(mAdapter);
		// The adapter also listens for page changes on this pager.
		mViewPager.setOnPageChangeListener(mAdapter);
	}
	
	/**
	 * A User already held by the application marks the QQ login path; otherwise a fresh User is
	 * created and registered there. When an edit user exists, it replaces mUser for the pages, but
	 * the application's new user stays as set.
	 */
	private void initUser(){
		mApplication = (FennolioApplication) getApplicationContext();
		mUser = mApplication.getNewUser();
		if(mUser == null){
			//非QQ登陆流程
			mUser = new User();
			mApplication.setNewUser(mUser);
		} else
			isLoginByQQ = true;
		if(mApplication.getEditUser() != null)
			mUser = mApplication.getEditUser();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("GuideActivity");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("GuideActivity");
		MobclickAgent.onPause(this);
	}

	public boolean isLoginByQQ(){
		return isLoginByQQ;
	}
	
	public User getGuideUser(){
		return mUser;
	}
	
	public boolean isMainAccount() {
		return isMainAccount;
	}

	public void jumpToNext() {
		mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
	}

	public void jumpToPrev() {
		mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
	}

	public int GroupMainid(){
		return group_main_id;
	}
	
	@Override
	protected void onDestroy() {
		// Clears the shared new user so the next guide does not start with a user left over from
		// this one.
		mApplication.setNewUser(null);
		super.onDestroy();
	}
}
