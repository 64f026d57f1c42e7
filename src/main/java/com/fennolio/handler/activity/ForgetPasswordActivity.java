/*
 * Lets a user reset a forgotten password in two server round trips. The phone number is checked
 * and posted to request a verification code, and the response callback stores the returned code
 * and uid while a one-second countdown disables the request button. On confirm, the two password
 * fields must match after trimming, the password must have at least six characters, and the typed
 * code must equal the stored one; only then is the new password posted with the stored uid. A
 * successful reset shows a dialog whose button finishes the activity.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.HttpPostAsyn;
import com.fennolio.handler.utils.HttpPostAsyn.HttpCallBack;
import com.fennolio.handler.utils.ToastUtils;
import com.fennolio.handler.utils.Tool;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity implements OnClickListener{

	private EditText phoneText;
	private ImageView deletePhone;
	private EditText verifyText;
	private TextView getVerifyCode;
	private EditText newPassword;
	private ImageView deletePassword;
	private EditText repeatPassword;
	private ImageView deleteRepeat;
	private TextView confirmButton;
	/**
	 * Filled only by the code-request callback when respCode is "0". While it is still empty,
	 * isVerifyCodeOk fails for any input because empty input is rejected first, so no reset can be
	 * posted before a successful code response.
	 */
	private String verifyCode = "";
	/**
	 * Set from the same response as verifyCode and sent as the account key in resetPassword.
	 */
	private String uid = "";
	private String password = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		initViews();
	}
	
	private void initViews(){
		findViewById(R.id.head_view_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView)findViewById(R.id.head_view_title)).setText("重置密码");
		
		phoneText = (EditText) findViewById(R.id.fp_phone);
		// deletePhone is only assigned below. The watcher reads the field when text changes, which
		// happens after initViews has returned, so the assignment is already in place by then.
		phoneText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() > 0)
					deletePhone.setVisibility(View.VISIBLE);
				else
					deletePhone.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		deletePhone = (ImageView) findViewById(R.id.fp_phone_delete);
		deletePhone.setOnClickListener(this);
		verifyText = (EditText) findViewById(R.id.fp_verify_code);
		getVerifyCode = (TextView) findViewById(R.id.fp_get_verify_code);
		getVerifyCode.setOnClickListener(this);
		newPassword = (EditText) findViewById(R.id.fp_new_password);
		newPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() > 0)
					deletePassword.setVisibility(View.VISIBLE);
				else
					deletePassword.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		deletePassword = (ImageView) findViewById(R.id.fp_password_delete);
		deletePassword.setOnClickListener(this);
		repeatPassword = (EditText) findViewById(R.id.fp_repeat_password);
		repeatPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Unlike the other two clear icons, this one uses GONE, so it also gives up its
				// layout space while the field is empty.
				if(s.length() > 0)
					deleteRepeat.setVisibility(View.VISIBLE);
				else
					deleteRepeat.setVisibility(View.GONE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		deleteRepeat = (ImageView) findViewById(R.id.fp_repeat_delete);
		deleteRepeat.setOnClickListener(this);
		confirmButton = (TextView) findViewById(R.id.fp_ok_button);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.fp_phone_delete:
			phoneText.setText("");
			break;
		case R.id.fp_get_verify_code:
			// The empty check uses the untrimmed text, so a number made only of spaces passes it
			// and is then judged by isPhoneNumeric on the trimmed value.
			String phone = phoneText.getText().toString();
			if(TextUtils.isEmpty(phone))
				Toast.makeText(this, "请先输入手机号码", Toast.LENGTH_SHORT).show();
			else if(!AppUtils.isPhoneNumeric(phone.trim()))
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
			else
				getVerifyCode(phone.trim());
			break;
		case R.id.fp_password_delete:
			newPassword.setText("");
			break;
		case R.id.fp_repeat_delete:
			repeatPassword.setText("");
			break;
		case R.id.fp_ok_button:
			// The checks run in order and stop at the first failure, so at most one toast shows:
			// matching fields first, then length, then the verification code.
			if(isPasswordTheSame(newPassword.getText().toString(), repeatPassword.getText().toString())){
				password = newPassword.getText().toString().trim();
				if(isPasswordOk(password) && isVerifyCodeOk(verifyText.getText().toString()))
					resetPassword(uid, password);
			}
			break;
		}
	}
	
	/**
	 * Makes an exact, case-sensitive comparison against the code from the last successful request.
	 * The input is not trimmed, so surrounding spaces make it fail.
	 */
	private boolean isVerifyCodeOk(String inputCode){
		boolean result = false;
		if(TextUtils.isEmpty(inputCode))
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
		else if(!verifyCode.equals(inputCode))
			Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
		else
			result = true;
		return result;
	}
	
	/**
	 * If either field is empty, it returns false and shows a toast. Otherwise both values are
	 * compared after trimming, so "abc123 " and "abc123" count as equal.
	 */
	private boolean isPasswordTheSame(String pass1, String pass2){
		boolean result = false;
		if(TextUtils.isEmpty(pass1) || TextUtils.isEmpty(pass2))
			Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
		else {
			if(pass1.trim().equals(pass2.trim()))
				result = true;
			else
				Toast.makeText(this, "密码不一致", Toast.LENGTH_SHORT).show();
		}
		return result;
	}
	
	/**
	 * Receives the already trimmed password; a length of 6 passes and a length of 5 fails.
	 */
	private boolean isPasswordOk(String password){
		boolean result = false;
		if(password.length() < 6)
			Toast.makeText(this, "密码必须大于6位", Toast.LENGTH_SHORT).show();
		else
			result = true;
		return result;
	}
	
	/**
	 * Runs with the raw response body. An empty body counts as failure and leaves the button
	 * clickable.
	 */
	private HttpCallBack mGetVerifyCodeCallback = new HttpCallBack() {
		
		@Override
		public void callBack(String result) {
			if(TextUtils.isEmpty(result))
				ToastUtils.show(ForgetPasswordActivity.this, "获取验证码失败");
			else {
				// The countdown starts for any non-empty response, before respCode is read, so it
				// also runs when the server answers with another code.
				getVerifyCode.setClickable(false);
				handler.post(runnable);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("respCode");
					Log.d("crx", "respCode="+code);
					if("0".equals(code)){
						String data = jsonObject.getString("data");
						// data is read as comma-separated key:value pairs, with the code first and
						// the uid second; for data "code:1234,uid:77", verifyCode becomes "1234"
						// and uid becomes "77".
						verifyCode = data.split(",")[0].split(":")[1];
						uid = data.split(",")[1].split(":")[1];
						Log.d("crx", "uid="+uid);
					}
					else if("40".equals(code)){
						ToastUtils.show(ForgetPasswordActivity.this, "手机号码无效");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Starts one above the first shown value. The first run decrements it to 60, so the label
	 * counts from 60 down to 1, and at 0 the label is replaced at once.
	 */
	private int time = 61;
	private Handler handler = new Handler();
	/**
	 * Each run reposts itself after 1000 ms until time reaches 0. It then restores 61, makes the
	 * button clickable and restores its label, so a later request can restart the count.
	 */
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			time--;
			getVerifyCode.setText("已发送"+time+"s...");
			if(time == 0){
				time = 61;
				handler.removeCallbacks(runnable);
				getVerifyCode.setClickable(true);
				getVerifyCode.setText("获取验证码");
			} else
				handler.postDelayed(runnable, 1000);
		}
	};
	
	/**
	 * Sends only the mobile field. With no network, a toast is shown and neither a request nor a
	 * countdown starts.
	 */
	private void getVerifyCode(String phoneNumber){
		HashMap<String, String>params = new HashMap<String, String>();
		params.put("mobile", phoneNumber);
		Log.d("crx", "phoneNumber="+phoneNumber);
		if(Tool.isConnectInternet(this)){
			HttpPostAsyn httpPostAsyn = new HttpPostAsyn("http://203.0.113.10:8080/interface/user/sendMsgForRestPass", params, mGetVerifyCodeCallback, null);
			httpPostAsyn.execute();
		}else
			ToastUtils.show(this, "请检查您的网络");
	}
	
	/**
	 * Posts the uid taken from the code response together with the new password;
	 * mResetPasswordCallback handles the answer.
	 */
	private void resetPassword(String uid,String password){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		params.put("newUserPass", password);
		if(Tool.isConnectInternet(this)){
			HttpPostAsyn httpPostAsyn = new HttpPostAsyn("http://203.0.113.10:8080/interface/user/setNewPass", params, mResetPasswordCallback, null);
			httpPostAsyn.execute();
		} else
			ToastUtils.show(this, "请检查您的网络");
	}
	
	/**
	 * Only respCode "0" counts as success. Any other code shows a failure toast, and a body that
	 * cannot be parsed shows nothing.
	 */
	private HttpCallBack mResetPasswordCallback = new HttpCallBack() {
		
		@Override
		public void callBack(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String respCode = jsonObject.getString("respCode");
				Log.d("crx", "reset password result="+result);
				if("0".equals(respCode)){
					AlertDialog.Builder builder = new AlertDialog.Builder(ForgetPasswordActivity.this);
					builder.setTitle("重置密码");
					builder.setMessage("重置密码成功，请重新登陆。");
					builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The reset screen closes only after the user confirms the success
							// dialog.
							finish();
						}
					});
					builder.show();
				} else
					Toast.makeText(ForgetPasswordActivity.this, "重置密码失败", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
			}
		}
	};
}
