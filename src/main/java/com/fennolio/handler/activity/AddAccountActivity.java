/*
 * Hosts an add-user page: onCreate inflates a layout holding a frame and commits a new
 * AddUserPageFragment into it, leaving all form behaviour to that fragment.
 */
package com.fennolio.handler.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.fragment.AddUserPageFragment;

/**
 * 添加用户界面
 *
 */
public class AddAccountActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_account);
		FragmentTransaction bts = getSupportFragmentManager().beginTransaction();
		AddUserPageFragment addUserFragment = new AddUserPageFragment();
		bts.add(R.id.layout_frame, addUserFragment);
		bts.commit();

	}

}
