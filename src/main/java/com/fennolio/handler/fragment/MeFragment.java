/*
 * Provides the "me" tab, which shows the current user's nickname and avatar and a menu of rows
 * that each open another screen. onAttach keeps the host as a MainActivity. onActivityCreated
 * binds the views first and then fills in the user info, because initMeInfo writes into the fields
 * that initViews sets. onResume fills the info again, so the first display runs initMeInfo twice,
 * and returning from another screen picks up a changed name or avatar.
 */
package com.fennolio.handler.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.AboutUsActivity;
import com.fennolio.handler.activity.ConnectDevicesActivity;
import com.fennolio.handler.activity.EditPersonalInfoActivity;
import com.fennolio.handler.activity.HelpAndFeedbackActivity;
import com.fennolio.handler.activity.MainActivity;
import com.fennolio.handler.activity.MotionrecordsActivity;
import com.fennolio.handler.bean.User;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.ImageLoadOptions;
import com.fennolio.handler.view.CircleImageView;
import com.fennolio.handler.view.CustomShareBoard;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MeFragment extends FragmentBase implements View.OnClickListener {

	private CircleImageView userIcon;
	private TextView mNickName;
	/**
	 * The host cast to MainActivity, used to stop automatic connecting and to host the invite
	 * share board.
	 */
	private MainActivity mainActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_me, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
		initMeInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		initMeInfo();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	private void initMeInfo() {
		Log.d("crx","in initMeInfo");
		// The user is read fresh on every call rather than cached, which is what lets onResume
		// show edits.
		User mUser = AppUtils.getCurrentUser(getActivity());
		mNickName.setText(mUser.getName());
		String mIconPath = mUser.getIcon_path();
		
			// With no icon path, ImageLoader is given a null URI instead of a server URL built
			// from an empty path, and the shared options decide what appears.
			if (TextUtils.isEmpty(mIconPath)) {
				ImageLoader.getInstance().displayImage(
						null,
						userIcon, ImageLoadOptions.getOptions());
			} else {
				// A non-empty icon path is a server-relative path appended to a fixed base
				// address.
				ImageLoader.getInstance().displayImage(
						"http://203.0.113.10:8080" + mUser.getIcon_path(), userIcon,
						ImageLoadOptions.getOptions());

			}

	}

	private void initViews() {
		userIcon = (CircleImageView) findViewById(R.id.me_user_icon);
		mNickName = (TextView) findViewById(R.id.me_nick_name);
		findViewById(R.id.head_view_back).setVisibility(View.GONE);
		((TextView) findViewById(R.id.head_view_title)).setText("我");
		findViewById(R.id.me_personal_information).setOnClickListener(this);
		findViewById(R.id.me_jump_record).setOnClickListener(this);
		findViewById(R.id.me_connect_device).setOnClickListener(this);
		findViewById(R.id.me_invite_friends).setOnClickListener(this);
		findViewById(R.id.me_help_feedback).setOnClickListener(this);
		findViewById(R.id.me_about_us).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.me_personal_information:
			startActivity(new Intent(getActivity(),
					EditPersonalInfoActivity.class));
			break;
		case R.id.me_jump_record:
			startActivity(new Intent(getActivity(), MotionrecordsActivity.class));
			break;
		case R.id.me_connect_device:
			if (mainActivity != null) {
				// The host stops its automatic connecting before the device screen opens; the null
				// check covers a click arriving while the fragment is not attached.
				mainActivity.stopAutoConnect();
			}
			Intent intent = new Intent(getActivity(),
					ConnectDevicesActivity.class);
			intent.putExtra("TAB_NAME", "TAB_ME");
			startActivity(intent);
			break;
		case R.id.me_invite_friends:
			// The invite board is built from the host activity with the "share_friend" string and
			// shown anchored to the bottom of the window.
			CustomShareBoard shareBoard = new CustomShareBoard(
					mainActivity, "share_friend");
			shareBoard.showAtLocation(getActivity().getWindow()
					.getDecorView(), Gravity.BOTTOM, 0, 0);
			break;
		case R.id.me_help_feedback:
			startActivity(new Intent(getActivity(),
					HelpAndFeedbackActivity.class));
			break;
		case R.id.me_about_us:
			startActivity(new Intent(getActivity(), AboutUsActivity.class));
			break;

		default:
			break;
		}
	}
}
