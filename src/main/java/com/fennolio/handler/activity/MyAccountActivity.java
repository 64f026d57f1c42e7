/*
 * Shows the signed-in user's profile in editable fields, lets the user replace the avatar with a
 * camera shot or a cropped gallery image, and posts the edits to the server. onCreate finds the
 * views and fills them from the stored user. A tap on the head area opens a chooser whose result
 * comes back through onActivityResult to mCropHandler, which records the cropped file in path. A
 * tap on edit shows a progress dialog and calls uploadUserInfo, whose reply reaches mEditCallBack;
 * on success the callback rewrites the stored user list, broadcasts a refresh and closes the
 * screen.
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
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.bean.User;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.HttpFilePostAsyn;
import com.fennolio.handler.utils.ImageLoadOptions;
import com.fennolio.handler.utils.PreferencesUtils;
import com.fennolio.handler.utils.ToastUtils;
import com.fennolio.handler.utils.Tool;
import com.fennolio.handler.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.hybridsquad.android.library.CropHandler;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountActivity extends Activity implements View.OnClickListener {
	/**
	 * One instance is shared by the chooser dialog, which sets a new target uri on every open, and
	 * by mCropHandler.getCropParams, so capture and crop use the same settings.
	 */
	private CropParams mCropParams = new CropParams();
	private TextView mAccount;
	private User mUser;
	private CircleImageView mIvHead;
	private EditText mTvName;
	private EditText mTvDiscribe;
	private EditText mTVMobile;
	private EditText mTvQQ;
	private EditText mTvWeixin;
	private EditText mTvEmail;
	private EditText mTvCity;
	private ImageView mIv_account_back;
	private TextView mTvEdit;
	private ProgressDialog mPd;
	/**
	 * Local path of the most recently cropped avatar; it stays null until a crop succeeds and is
	 * sent as the userHeadImg form field.
	 */
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_account);
		initViews();
		// Must run after initViews, because it writes into the fields that initViews looks up.
		initAccount();
	}

	protected void onResume() {
		super.onResume();
		// Page timing for analytics, which must be paired with onPageEnd and onPause in onPause.
		MobclickAgent.onPageStart("MyAccountActivity");
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyAccountActivity");
		MobclickAgent.onPause(this);
	}

	private void initAccount() {
		mUser = AppUtils.getCurrentUser(this);
		// With no stored icon path a default avatar is picked by gender; otherwise the stored path
		// is treated as relative to the server base and loaded from there.
		if (TextUtils.isEmpty(mUser.getIcon_path())) {
			if (mUser.isMale()) {
				mIvHead.setImageResource(R.drawable.ic_avatar_male);
			} else {
				mIvHead.setImageResource(R.drawable.ic_avatar_female);
			}
		} else {
			ImageLoader.getInstance().displayImage("http://203.0.113.10:8080" + mUser.getIcon_path(), mIvHead,
					ImageLoadOptions.getOptions());
		}
		mTvName.setText(mUser.getName());
		mTvDiscribe.setText(mUser.getDiscribe());
		mTVMobile.setText(mUser.getMobile());
		mTvEmail.setText(mUser.getEmail());
		mTvQQ.setText(mUser.getQq());
		mTvWeixin.setText(mUser.getWeixin());
		mTvCity.setText(mUser.getCity());
		mAccount.setText(mUser.getAccount());
	}

	private void initViews() {
		initTitle();
		findViewById(R.id.layout_user_head).setOnClickListener(this);
		mIvHead = (CircleImageView) findViewById(R.id.civ_user_head);
		mTvName = (EditText) findViewById(R.id.tv_name);
		mTvDiscribe = (EditText) findViewById(R.id.tv_discribe);
		mTVMobile = (EditText) findViewById(R.id.tv_mobile);
		mTvEmail = (EditText) findViewById(R.id.tv_email);
		mTvQQ = (EditText) findViewById(R.id.tv_qq);
		mTvWeixin = (EditText) findViewById(R.id.tv_weixin);
		mTvCity = (EditText) findViewById(R.id.tv_city);
		mAccount = (TextView) findViewById(R.id.et_account);

	}

	private void initTitle() {
		mIv_account_back = (ImageView) findViewById(R.id.iv_account_back);
		mIv_account_back.setOnClickListener(this);
		mTvEdit = (TextView) findViewById(R.id.tv_account_edit);
		mTvEdit.setOnClickListener(this);
	}

	/**
	 * Called by CropHelper.handleResult from onActivityResult once the camera or gallery flow
	 * finishes; failure and cancel are only logged.
	 */
	private CropHandler mCropHandler = new CropHandler() {
		@Override
		public void onPhotoCropped(Uri uri) {
			// Recording the path here is what makes the next upload include the new avatar. The
			// local path is also put on mUser, but a successful upload replaces it with the
			// server's URL.
			path = uri.getPath();
			Log.d("yxl", "Crop Uri in path: " + path);
			mIvHead.setImageBitmap(CropHelper.decodeUriAsBitmap(MyAccountActivity.this, uri));
			mUser.setIcon_path(path);
		}

		@Override
		public void onCropFailed(String message) {
			Log.d("yxl", "onCropFailed = " + message);
		}

		@Override
		public void onCropCancel() {
			Log.d("yxl", "onCropCancel");
		}

		@Override
		public CropParams getCropParams() {
			return mCropParams;
		}

		@Override
		public Activity getContext() {
			return MyAccountActivity.this;
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is passed to CropHelper, which uses the request code to decide whether to
		// call mCropHandler.
		CropHelper.handleResult(mCropHandler, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_account_back:
			finish();
			break;
		case R.id.tv_account_edit:
			// The dialog can be cancelled, so mEditCallBack dismisses it only if it is still
			// referenced.
			mPd = ProgressDialog.show(this, null, "请稍候……");
			mPd.setCancelable(true);
			uploadUserInfo();
			break;
		case R.id.layout_user_head:
			showSelectDialog();
			break;
		default:
			break;
		}
	}

	private void showSelectDialog() {
		// A new uri name taken from the current time in milliseconds gives each capture its own
		// target file.
		mCropParams.setUri(String.valueOf(Calendar.getInstance().getTimeInMillis()));
		String[] selections = new String[] { getString(R.string.choose_from_photo),
				getString(R.string.choose_from_gallery) };
		Dialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.select_capture_type))
				.setSingleChoiceItems(selections, 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent;
						// Choice 0 is the camera capture (REQUEST_CAMERA). Any other choice is the
						// gallery crop (REQUEST_CROP). The dialog acts on the first tap and then
						// closes.
						if (which == 0) {
							intent = CropHelper.buildCaptureIntent(mCropParams.uri);
							startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
						} else {
							intent = CropHelper.buildCropFromGalleryIntent(mCropParams);
							startActivityForResult(intent, CropHelper.REQUEST_CROP);
						}
						dialog.dismiss();
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Posts the edited profile fields and the cropped avatar file to the server.
	 */
	private void uploadUserInfo() {
		// Text fields are trimmed before they are sent. The uid comes from preferences, not from
		// mUser.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(PreferencesUtils.getInt(this, "uid")));
		params.put("userHeadImg", path);
		params.put("nick_name", mTvName.getText().toString().trim());
		params.put("autograph ", mTvDiscribe.getText().toString().trim());
		params.put("QQ", mTvQQ.getText().toString().trim());
		params.put("WeChat", mTvWeixin.getText().toString().trim());
		params.put("email", mTvEmail.getText().toString().trim());
		params.put("mobile", mTVMobile.getText().toString().trim());
		params.put("city", mTvCity.getText().toString().trim());
		// When there is no connection no request is made and only a toast is shown.
		if (Tool.isConnectInternet(this)) {
			new HttpFilePostAsyn(
					"http://203.0.113.10:8080/interface/user/updateUser", params,
					mEditCallBack).execute();
		} else {
			ToastUtils.show(this, "请检查您的网络");
		}
	}

	/**
	 * An empty reply counts as failure. Otherwise the JSON respCode decides the outcome, and only
	 * "0" means success.
	 */
	private HttpFilePostAsyn.FileHttpCallBack mEditCallBack = new HttpFilePostAsyn.FileHttpCallBack() {

		@Override
		public void callBack(String result) {
			if (mPd != null) {
				mPd.dismiss();
			}
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(MyAccountActivity.this, "编辑失败");
			} else {
				Log.i("crx", "MyAccountActivity mEditCallBack result:" + result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("respCode");
					Log.d("crx", "respCode=" + code);
					if ("0".equals(code)) {
						// The server returns the stored avatar URL, which replaces any local crop
						// path on mUser.
						String url = jsonObject.getJSONObject("data").getString("head_img_url");
						Log.d("crx", "head_img_url=" + url);

						mUser.setIcon_path(url);
						mUser.setName(mTvName.getText().toString().trim());
						mUser.setDiscribe(mTvDiscribe.getText().toString().trim());
						mUser.setMobile(mTVMobile.getText().toString().trim());
						mUser.setQq(mTvQQ.getText().toString().trim());
						mUser.setWeixin(mTvWeixin.getText().toString().trim());
						mUser.setEmail(mTvEmail.getText().toString().trim());
						mUser.setCity(mTvCity.getText().toString().trim());

						// Finds the saved entry with the same uid. If several match, the last one
						// wins.
						User theUser = null;
						List<User> users = AppUtils.readUsers(MyAccountActivity.this);
						for(User user : users) {
							if(user.getUid()==mUser.getUid()) {
								theUser = user;
							}
						}
						users.remove(theUser);
						
						// The user is put back at the slot saved under "index" (default 0). For
						// example, index 2 in a list of 4 becomes a list of 3 after the removal,
						// then 4 again with the user at 2. The index must not exceed the list size
						// after removal, or add throws.
						int thePosition = PreferencesUtils.getInt(MyAccountActivity.this, "index", 0);
						Log.d("crx", "thePosition="+thePosition);
						users.add(thePosition, mUser);
						AppUtils.saveUsers(MyAccountActivity.this, users);
						
						ToastUtils.show(MyAccountActivity.this, "编辑成功");
						// Tells local receivers registered for "refresh_data" to reload, before
						// this screen closes.
						LocalBroadcastManager.getInstance(MyAccountActivity.this)
								.sendBroadcast(new Intent("refresh_data"));
						finish();
					} else {
						ToastUtils.show(MyAccountActivity.this, "编辑失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};

}
