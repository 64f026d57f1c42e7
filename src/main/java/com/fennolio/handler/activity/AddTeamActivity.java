/*
 * Collects a new group's name, location, introduction and an optional cropped head image, then
 * sends them through HttpFilePostAsyn. A tap on the head row opens a choice between camera and
 * gallery. The result comes back through onActivityResult to CropHelper, which calls mCropHandler
 * to store the image path and show a preview. Tapping finish validates the fields and posts them
 * with that path, and mTeamUploadCallBack closes the screen when the server answers respCode "0".
 * The isFamily extra decides whether the group is sent as the family type.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.utils.HttpFilePostAsyn;
import com.fennolio.handler.utils.PreferencesUtils;
import com.fennolio.handler.utils.ToastUtils;
import com.fennolio.handler.utils.Tool;
import com.fennolio.handler.view.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;
import org.json.JSONException;
import org.json.JSONObject;

public class AddTeamActivity extends Activity implements View.OnClickListener {
	private EditText mEtName;
	private EditText mEtLocation;
	private EditText mEtIntroduction;
	private TextView mIv_addteam_finish;
	/**
	 * Shared between showSelectDialog, which sets its URI, and mCropHandler, which hands the same
	 * object back through getCropParams.
	 */
	private CropParams mCropParams = new CropParams();
	private CircleImageView mCivHead;
	private ImageView mIv_add_back;
	private ProgressDialog mLoadingDialog;
	/**
	 * File path of the last cropped image, or null if none has been cropped; it is sent as
	 * groupHeadImg.
	 */
	private String path;
	/**
	 * True only when the launching intent carries isFamily as true, as the create-family-group
	 * dialog in AccountManagerActivity does.
	 */
	private boolean isTypeFamily;

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AddTeamActivity"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_team);
		isTypeFamily = getIntent().getBooleanExtra("isFamily", false);
		Log.e("jiangdaxin", "oncreatisTypeFamily=" + isTypeFamily);
		initUi();
	}

	private void initUi() {
		initHeadLayout();
		findViewById(R.id.layout_team_head).setOnClickListener(this);
		mCivHead = (CircleImageView) findViewById(R.id.civ_team_head);
		mEtName = (EditText) findViewById(R.id.et_team_name);
		mEtLocation = (EditText) findViewById(R.id.et_team_location);
		mEtIntroduction = (EditText) findViewById(R.id.et_team_introduction);
	}

	private void initHeadLayout() {
		mIv_addteam_finish = (TextView) findViewById(R.id.image_addteam_finish);
		mIv_addteam_finish.setOnClickListener(this);
		mIv_add_back = (ImageView) findViewById(R.id.iv_add_back);
		mIv_add_back.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// CropHelper.handleResult runs before super and dispatches camera and crop results to
		// mCropHandler.
		CropHelper.handleResult(mCropHandler, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	private CropHandler mCropHandler = new CropHandler() {

		@Override
		public void onPhotoCropped(Uri uri) {
			// Only the URI's path is kept for the upload, while the preview decodes the bitmap
			// from the same URI.
			path = uri.getPath();
			Log.d("jdx", "Crop Uri in path: " + path);
			mCivHead.setImageBitmap(CropHelper.decodeUriAsBitmap(AddTeamActivity.this, uri));
		}

		@Override
		public void onCropFailed(String message) {
			Log.d("jdx", "onCropFailed = " + message);
		}

		@Override
		public void onCropCancel() {
			Log.d("jdx", "onCropCancel");
		}

		@Override
		public CropParams getCropParams() {
			return mCropParams;
		}

		@Override
		public Activity getContext() {
			return AddTeamActivity.this;
		}
	};

	private void showSelectDialog() {
		// Set from the current time in milliseconds before either intent is built, so each chooser
		// session uses a new value. The camera branch passes this value as the capture URI.
		mCropParams.setUri(String.valueOf(Calendar.getInstance().getTimeInMillis()));
		String[] selections = { getString(R.string.take_photo), getString(R.string.choose_photo) };
		Dialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.get_photo))
				.setSingleChoiceItems(selections, 0, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is the take-photo entry and goes to the camera with
						// REQUEST_CAMERA; the other entry builds a gallery crop intent with
						// REQUEST_CROP. The preselected 0 only marks the row, and nothing starts
						// until a tap.
						if (which == 0) {
							Intent intent = CropHelper.buildCaptureIntent(mCropParams.uri);
							startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
						} else {
							Intent intent = CropHelper.buildCropFromGalleryIntent(mCropParams);
							startActivityForResult(intent, CropHelper.REQUEST_CROP);
						}
						dialog.dismiss();
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add_back:
			finish();
			break;
		case R.id.layout_team_head:
			showSelectDialog();
			break;
		case R.id.image_addteam_finish:
			finishTeam();
			break;
		}

	}

	private void finishTeam() {
		// The loading dialog is shown before validation, so the empty-field branch has to dismiss
		// it.
		mLoadingDialog = ProgressDialog.show(this, null, getString(R.string.please_wait));
		mLoadingDialog.setCancelable(true);
		String name = mEtName.getText().toString().trim();
		Log.d("wpl", "teamName=" + name);
		String location = mEtLocation.getText().toString().trim();
		// Formats today as year-month-day joined by dashes; this is sent as create_date.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());
		String introduction = mEtIntroduction.getText().toString().trim();
		// All four values must be non-empty after trimming, so a field holding only spaces counts
		// as empty.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(location) || TextUtils.isEmpty(date)
				|| TextUtils.isEmpty(introduction)) {
			mLoadingDialog.dismiss();
			ToastUtils.show(this, getString(R.string.complete_info));
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", String.valueOf(PreferencesUtils.getInt(this, "uid")));
			params.put("name", name);
			params.put("location", location);
			// The member cap is fixed at 300 for every group created here.
			params.put("max_person", String.valueOf(300));
			params.put("introduce", introduction);
			params.put("create_date", date);
			params.put("groupHeadImg", path);
			if (isTypeFamily) {
				Log.e("jiangdaxin", "ifisTypeFamily=" + isTypeFamily);
				params.put("group_main_type", "2"); // 1、其他 2、家庭
			} else {
				Log.e("jiangdaxin", "elseisTypeFamily=" + isTypeFamily);
				params.put("group_main_type", "1"); // 1、其他 2、家庭
			}

			// The upload runs only when online; otherwise a toast is shown.
			if (Tool.isConnectInternet(this)) {
				new HttpFilePostAsyn("http://203.0.113.10:8080/interface/group_main/addGroupMain", params,
						mTeamUploadCallBack).execute();
			} else {
				ToastUtils.show(this, getString(R.string.network_disconnected));
			}
		}
	}

	/**
	 * Dismisses the loading dialog first, then an empty reply does nothing more. respCode "0"
	 * shows success and closes the screen, any other code shows a failure toast and keeps the form
	 * for another try, and a JSON error is only printed.
	 */
	private HttpFilePostAsyn.FileHttpCallBack mTeamUploadCallBack = new HttpFilePostAsyn.FileHttpCallBack() {

		@Override
		public void callBack(String result) {
			mLoadingDialog.dismiss();
			if (!TextUtils.isEmpty(result)) {
				Log.i("jdx", "result=" + result);
				String code = "";
				try {
					JSONObject jObj = new JSONObject(result);
					code = jObj.getString("respCode");
					if ("0".equals(code)) {
						ToastUtils.show(AddTeamActivity.this, getString(R.string.create_successful));
						finish();
					} else {
						ToastUtils.show(AddTeamActivity.this, getString(R.string.create_failure));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AddTeamActivity");
		MobclickAgent.onPause(this);
	}
}
