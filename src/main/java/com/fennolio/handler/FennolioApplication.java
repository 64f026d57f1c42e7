/*
 * Process-wide holder for in-memory user state: the logged-in users, the user being registered and
 * the user being edited, reached through the static instance set in onCreate. getUsers seeds the
 * list from the saved login user when needed, and doLogout resets all three so the next getUsers
 * call seeds it again.
 */
package com.fennolio.handler;

import android.app.Application;

import com.fennolio.handler.bean.User;
import com.fennolio.handler.utils.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用对象：保存本次登录的用户列表、正在注册的新用户和正在编辑的用户，并初始化图片加载。
 */
public class FennolioApplication extends Application {

	/**
	 * Set in onCreate, so getInstance returns null only before the application object has been
	 * created.
	 */
	private static FennolioApplication sInstance;

	private List<User> mUsers = new ArrayList<User>();
	private User mNewUser;
	private User mEditUser;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/** 应用对象本身，供不带 Context 的工具方法使用 */
	public static FennolioApplication getInstance() {
		return sInstance;
	}

	/** 已登录用户列表：第一个是登录用户（登录时已保存），后面是家庭成员 */
	public List<User> getUsers() {
		User loginUser = AppUtils.getLoginUser(this);
		// The list is seeded only while it is empty, so repeated calls never add the login user
		// twice; with no saved login user the list stays empty.
		if (mUsers.isEmpty() && loginUser != null) {
			mUsers.add(loginUser);
		}
		return mUsers;
	}

	public User getNewUser() {
		return mNewUser;
	}

	public void setNewUser(User user) {
		mNewUser = user;
	}

	public User getEditUser() {
		return mEditUser;
	}

	/** 退出登录：清空内存里的用户 */
	public void doLogout() {
		mUsers.clear();
		mNewUser = null;
		mEditUser = null;
	}
}
