/*
 * Screen for adding a user. On each onStart it posts the stored uid to an endpoint that reports
 * whether the user belongs to a family group, and the callback keeps the answer in isJoin and
 * group_main_id. Tapping the add-user image reads those fields. With isJoin 0 it offers a dialog
 * leading to AddTeamActivity; otherwise it opens GuideActivity with the group id and finishes the
 * host activity. The progress dialog shown in onStart is closed by the callback, and page views go
 * to MobclickAgent in onResume and onPause.
 */
package com.fennolio.handler.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.AddTeamActivity;
import com.fennolio.handler.activity.GuideActivity;
import com.fennolio.handler.utils.HttpPostAsyn;
import com.fennolio.handler.utils.PreferencesUtils;
import com.fennolio.handler.utils.ToastUtils;
import com.fennolio.handler.utils.Tool;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddUserPageFragment extends Fragment {

	private ImageButton mPrev;
	private ImageView mAddUser;
	private ProgressDialog progressDialog;
	/**
	 * Both this field and isJoin stay 0 until a reply sets them, so a tap before the reply takes
	 * the dialog path.
	 */
	private int group_main_id;
	private int isJoin;

	public AddUserPageFragment() {
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	@Override
	public void onStart() {
		super.onStart();
		if (Tool.isConnectInternet(getActivity())) {
			// Shown only when connected, which is also the only case in which a request is sent.
			// It is cancelable, so the user can close it without waiting.
			progressDialog = ProgressDialog.show(getActivity(), "", "数据加载中……");
			progressDialog.setCancelable(true);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid",
				String.valueOf(PreferencesUtils.getInt(getActivity(), "uid")));
		if (Tool.isConnectInternet(getActivity())) {
			new HttpPostAsyn("http://203.0.113.10:8080/interface/group_main/getIsFamilyGroupMain", params,
					mAccountCallBack, null).execute();
		} else {
			ToastUtils.show(getActivity(), "请检查您的网络");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AddUserPageFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AddUserPageFragment");
	}

	private HttpPostAsyn.HttpCallBack mAccountCallBack = new HttpPostAsyn.HttpCallBack() {

		public void callBack(String result) {
			// Dismissed before any parsing, so the dialog closes even when the reply is empty or
			// malformed.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// An empty or null result leaves isJoin and group_main_id as they were.
			if (!TextUtils.isEmpty(result)) {
				Log.i("dev_y", "[mAccountCallBack] mAccountCallBack result:"
						+ result);
				JSONObject jObj;
				try {
					jObj = new JSONObject(result);
					String code = jObj.getString("respCode");
					if ("0".equals(code)) {
						JSONObject object = jObj.getJSONObject("data");
						isJoin = object.getInt("isJoin");
						// groupMain is read only when isJoin is nonzero; with isJoin 0,
						// group_main_id keeps its previous value.
						if (isJoin != 0) {
							JSONObject groupMain = object
									.getJSONObject("groupMain");
							group_main_id = groupMain.getInt("group_main_id");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.add_user, container, false);
		ImageButton next_page_btn = (ImageButton) view
				.findViewById(R.id.next_page);
		// The next-page button is always disabled on this screen.
		next_page_btn.setEnabled(false);
		mPrev = (ImageButton) view.findViewById(R.id.prev_page);
		mAddUser = (ImageView) view.findViewById(R.id.add_user);
		return view;
	}

	/**
	 * Listeners are attached here because mPrev and mAddUser were assigned in onCreateView, which
	 * runs first.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		mAddUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isJoin == 0) {
					showDialog();
				} else {
					Intent intent = new Intent(getActivity(),
							GuideActivity.class);
					Log.i("dev_y", "group_main_id=" + group_main_id);
					intent.putExtra("group_main_id", group_main_id);
					intent.putExtra("is_main_account", false);
					startActivity(intent);
					// Finishing the host activity after starting GuideActivity means Back does not
					// return to this screen.
					getActivity().finish();
				}
			}
		});
	}

	/**
	 * Only the yes button starts AddTeamActivity, with isFamily set to true. The no button or a
	 * tap outside just closes the dialog, and since isJoin is unchanged, the next tap asks again.
	 */
	private void showDialog() {
		Dialog dialog = new AlertDialog.Builder(getActivity())
				.setMessage("要先有家庭群组才能添加新账户哦，是否现在创建家庭群组")
				.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(getActivity(),
										AddTeamActivity.class);
								intent.putExtra("isFamily", true);
								startActivity(intent);
							}
						})
				.setNegativeButton(getString(R.string.no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
