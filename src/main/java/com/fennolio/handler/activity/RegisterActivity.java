/*
 * Registers an account in two network steps and then signs the user in. The account and two
 * password fields are checked locally, then a registration request is posted. When it returns
 * respCode "0", a login request is posted with the same values. The login reply is turned into
 * User objects: the logged-in user is written to preferences and AppUtils unless its uid equals
 * the stored one, and any family users are added to the application's user list and saved.
 * mLoadingDialog is shared by both steps: it is shown before each request and dismissed in its
 * callback or offline branch.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.FennolioApplication;
import com.fennolio.handler.bean.User;
import com.fennolio.handler.sqlite.SQLiteHelper;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.HttpPostAsyn;
import com.fennolio.handler.utils.HttpResponseHandler;
import com.fennolio.handler.utils.HttpUtil;
import com.fennolio.handler.utils.PreferencesUtils;
import com.fennolio.handler.utils.Tool;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
	/**
	 * Application object, used here only for its shared user list, which collects family users
	 * parsed from the login reply.
	 */
	private FennolioApplication mApp;
	private EditText mAccount;
	private EditText mPassword_1;
	private EditText mPassword_2;
	/**
	 * Replaced before each network step, so callbacks always dismiss the dialog for the step in
	 * progress.
	 */
	private ProgressDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register);

		// The cast succeeds only when the manifest's application class is FennolioApplication; any
		// other class throws ClassCastException here.
		mApp = (FennolioApplication) getApplicationContext();
		TextView back = (TextView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		mAccount = (EditText) findViewById(R.id.account);
		mPassword_1 = (EditText) findViewById(R.id.password);
		mPassword_2 = (EditText) findViewById(R.id.password_2);

		Button register = (Button) findViewById(R.id.register);
		register.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				if (isDataValid()) {
					// The dialog must exist before regist() runs, because regist() dismisses it
					// directly on the offline path.
					mLoadingDialog = ProgressDialog.show(RegisterActivity.this, null, getString(R.string.registering));
					regist();
				}
			}
		});
	}

	private void regist() {
		// Only the first password is sent; the second field is used only by isDataValid.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("username", mAccount.getText().toString());
		hashMap.put("password", mPassword_1.getText().toString());
		// When offline no request starts, so the dialog from the click handler is dismissed here
		// instead of in a callback.
		if (Tool.isConnectInternet(this)) {

			new HttpPostAsyn("http://203.0.113.10:8080/interface/user/reg", hashMap, mRegistCallback, null).execute();
		} else {
			mLoadingDialog.dismiss();
			Toast.makeText(RegisterActivity.this, "", Toast.LENGTH_SHORT).show();
		}

	}

	// On successful registration, logs in with the same credentials
	HttpPostAsyn.HttpCallBack mRegistCallback = new HttpPostAsyn.HttpCallBack() {

		@Override
		public void callBack(String result) {
			// Dismissed first so every branch below, including a JSON failure, leaves no dialog on
			// screen.
			mLoadingDialog.dismiss();
			Log.e("ijump_dev", "registresult1" + result);
			// TextUtils.isEmpty covers both null and "", so either counts as a failed request.
			if (TextUtils.isEmpty(result))
				Toast.makeText(RegisterActivity.this, "", Toast.LENGTH_LONG).show();
			else {
				JSONObject result_json;
				try {
					Log.e("ijump_dev", "registresult=" + result);
					result_json = new JSONObject(result);
					// Only the string "0" counts as success; a missing respCode makes getString
					// throw, which the catch below only prints.
					if (result_json.getString("respCode").equals("0")) {
						// A new dialog is shown because login's offline branch and mLoginCallback
						// both dismiss it.
						mLoadingDialog = ProgressDialog.show(RegisterActivity.this, null, getString(R.string.logging));
						login(mAccount.getText().toString(), mPassword_1.getText().toString());
					} else {
						Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					// The dialog was already dismissed at the top, so a parse failure only leaves
					// a stack trace.
					e.printStackTrace();

				}
			}

		}

	};

	@Override
	protected void onResume(){
		super.onResume();
		// Starts page tracking for this screen; onPause ends it, so the two calls stay paired.
		MobclickAgent.onPageStart("RegisterActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("RegisterActivity");
		MobclickAgent.onPause(this);
	}

	private void login(String username, String password) {

		// Sends the same field names as the registration request, but to the login endpoint.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("username", username);
		hashMap.put("password", password);
		if (Tool.isConnectInternet(this)) {

			new HttpPostAsyn("http://203.0.113.10:8080/interface/user/login", hashMap, mLoginCallback, null).execute();
		} else {
			mLoadingDialog.dismiss();
			Toast.makeText(RegisterActivity.this, "", Toast.LENGTH_SHORT).show();
		}
	}

	HttpPostAsyn.HttpCallBack mLoginCallback = new HttpPostAsyn.HttpCallBack() {

		@Override
		public void callBack(String result) {
			// Unlike the registration callback, this checks for null before dismissing the dialog.
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			Log.e("ijump_log", "[mLoginCallback] result" + result);
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(RegisterActivity.this, "", Toast.LENGTH_LONG).show();
			} else {
				JSONObject result_json;

				try {
					result_json = new JSONObject(result);
					// On success, data.loginUser must be present; getJSONObject throws when it is
					// missing, and the catch skips the jump to MainActivity.
					if (result_json.getString("respCode").equals("0")) {
						JSONObject object = result_json.getJSONObject("data");
						JSONObject loginobj = object.getJSONObject("loginUser");
						// When stop is true, for example stored uid 42 and returned id 42, family
						// users are skipped and nothing is saved, but MainActivity still opens.
						boolean stop = analizeUser(loginobj, true);
						if (!stop && object.has("familyUser")) {
							// optJSONArray returns null when familyUser is not an array, which the
							// null check below handles.
							JSONArray familyArray = object.optJSONArray("familyUser");

							if (familyArray != null) {
								for (int i = 0; i < familyArray.length(); i++) {
									JSONObject familyUser = familyArray.getJSONObject(i);
									// Each family member is appended to the application's list,
									// which is not cleared here.
									analizeUser(familyUser, false);
								}

								// Saved once after the loop, and only when a family array was
								// present.
								AppUtils.saveUsers(RegisterActivity.this, mApp.getUsers());
							}

						}

						// Runs for every respCode "0" reply, whether the login user was new or
						// already stored.
						jumpToActivity();
						Toast.makeText(RegisterActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(RegisterActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		// Returns true when the login user is already the stored one
		private boolean analizeUser(JSONObject loginobj, boolean isLoginUser) throws JSONException {
			// Every key read below must be present with a usable type; otherwise JSONException
			// leaves this method and is caught by callBack's catch.
			User user = new User();
			int uid = loginobj.getInt("id");
			String sex = loginobj.getString("sex");
			int age = loginobj.getInt("age");
			int height = loginobj.getInt("height");
			// Weight is read as a double and truncated, so 65.8 becomes 65.
			int weight = (int) loginobj.getDouble("weight");
			int target_ka = loginobj.getInt("target_ka");
			int target_step = loginobj.getInt("target_step");
			int target_jumps = loginobj.getInt("target_jumps");
			String username = loginobj.getString("username");
			String nick_name = loginobj.getString("nick_name");
			String headurl = loginobj.getString("head_img_url");
			user.setUid(uid);
			// Only "0" maps to female; any other value, including an unexpected one, sets male.
			user.setMale(sex.equals("0") ? false : true);
			user.setAge(age);
			user.setHeight(height);
			user.setWeight(weight);
			user.setTarget_steps(target_step);
			user.setTarget_jumps(target_jumps);
			user.setTarget_cals(target_ka);
			user.setAccount(username);
			user.setName(nick_name);
			user.setIcon_path(headurl);
			// The sport plan is written for every parsed user before the uid check, so it is
			// updated even when this method returns true.
			SQLiteHelper.updateSportPlan(RegisterActivity.this, String.valueOf(uid), target_jumps, target_step, target_ka);

			if (isLoginUser) {
				// Defaults to 0 when no uid has been stored, so the first login always proceeds
				// unless the server returns id 0.
				int spUid=PreferencesUtils.getInt(RegisterActivity.this, "uid", 0);
				if(spUid==uid){
					return true;
				}
				// The new uid is stored before the user record, so later reads of "uid" refer to
				// this account.
				PreferencesUtils.putInt(RegisterActivity.this, "uid", uid);

				AppUtils.saveLoginUser(RegisterActivity.this,user);
			} else {
				mApp.getUsers().add(user);
			}
			return false;
		}

	};

	/**
	 * Opens MainActivity as the main account and finishes this screen, so Back does not return to
	 * registration.
	 */
	private void jumpToActivity() {
		Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
		// REORDER_TO_FRONT brings an existing MainActivity instance forward instead of stacking a
		// new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("is_main_account", true);
		startActivity(intent);
		finish();
	}

	/**
	 * Checks the fields in order and stops at the first failure, focusing that field and showing
	 * an error on it.
	 */
	private boolean isDataValid() {

		String account = mAccount.getText().toString();
		// A value made only of whitespace counts as empty.
		if (account != null && (account.length() == 0 || account.trim().length() == 0)) {
			mAccount.requestFocus();
			mAccount.setError(getString(R.string.account_not_empty));
			return false;
		}

		String password_1 = mPassword_1.getText().toString();
		if (password_1 != null && (password_1.length() == 0 || password_1.trim().length() == 0)) {
			mPassword_1.requestFocus();
			mPassword_1.setError(getString(R.string.password_not_empty));
			return false;
		}
		// Length is measured after trimming: "  abc12 " trims to 5 characters and is rejected, but
		// the untrimmed text is what gets sent.
		if (password_1.trim().length() < 6) {
			mPassword_1.requestFocus();
			mPassword_1.setError(getString(R.string.password_too_short));
			return false;
		}

		String password_2 = mPassword_2.getText().toString();
		if (password_2 != null && (password_2.length() == 0 || password_2.trim().length() == 0)) {
			mPassword_2.requestFocus();
			mPassword_2.setError(getString(R.string.password_not_empty));
			return false;
		}
		// The comparison uses the raw strings, so whitespace differences count, and the error
		// appears on the first password field.
		if (!password_2.equals(password_1)) {
			mPassword_1.requestFocus();
			mPassword_1.setError(getString(R.string.password_diff));
			return false;
		}

		// Clears errors left over from earlier failed attempts once everything passes.
		mAccount.setError(null);
		mPassword_1.setError(null);
		mPassword_2.setError(null);

		return true;
	}

	private void register(String user_name, String password, HttpResponseHandler callback) {
		String url = "http://203.0.113.10/app/test_api.php";
		String data = "api=usr_register&usr_name=" + user_name + "&passowrd=" + password;
		HttpUtil.SendHttpPostRequest(url, data, callback);

	}

}
