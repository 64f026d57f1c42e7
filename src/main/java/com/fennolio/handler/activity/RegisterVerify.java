/*
 * Verifies a phone number with an SMS code before registration continues. Sending posts the
 * number, and the callback stores the code from the reply's "data" field. The entered code is then
 * compared with that stored value on the device. Each reply starts a Handler-driven countdown that
 * disables the send button for about 60 seconds. When the number in the field still equals the one
 * the code was sent for and the codes match, GuideActivity opens with that account.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.HttpPostAsyn;
import com.fennolio.handler.utils.ToastUtils;
import com.fennolio.handler.utils.Tool;

import java.util.HashMap;

import org.json.JSONObject;

public class RegisterVerify extends Activity implements View.OnClickListener {

    private TextView phoneSendButton;
    private TextView phoneVerifyButton;
    private EditText phoneNumber_ET;
    private EditText phoneVerify_ET;
    /**
     * The phone number of the last request that was started; set only when the request actually
     * goes out.
     */
    private String account = "";
    /**
     * The code returned by the server, which verifyPhoneCode compares with the user's input.
     */
    private String verifyCode = "";

    /**
     * Static, so the value from resources set in onCreate is shared by every instance.
     */
    private static String MODEL_NAME = "注册验证";

    private HttpPostAsyn.HttpCallBack mGetSMCodeCallback = new HttpPostAsyn.HttpCallBack() {

        @Override
        public void callBack(String result) {
            // The countdown starts on every reply, including empty or unparseable ones.
            handler.post(runnable);
            // The button stays unclickable until the countdown reaches zero and re-enables it.
            phoneSendButton.setClickable(false);
            Log.d("ijump_sms", "result=" + result);
            try {
                // Any exception, including a null result or a missing "data" key, is swallowed,
                // and verifyCode keeps its previous value.
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject != null) {
                    verifyCode = jsonObject.getString("data");
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Starts at 61 because run() decrements before displaying, so the first tick shows 60 and the
     * last shows 0, about 60 seconds in all.
     */
    private int time = 61;
    /**
     * Created during construction on the main thread, so the runnable posted to it runs on the UI
     * thread and may update the button.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // handler自带方法实现定时器
            time--;
            phoneSendButton.setText("已发送" + time + "s...");
            if (time == 0) {
                time = 61;
                // Drops any pending tick and resets the counter, so the next code request starts a
                // fresh countdown.
                handler.removeCallbacks(runnable);
                phoneSendButton.setClickable(true);
                phoneSendButton.setText("获取验证码");
            } else {
                // Reschedules itself once a second until time reaches 0.
                handler.postDelayed(runnable, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_vertify);
        MODEL_NAME = getString(R.string.register_verify);
        initViews();
    }

    /**
     * 初始化组建
     */
    private void initViews() {
        //head view
        findViewById(R.id.head_view_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RegisterVerify.this.onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.head_view_title)).setText("注册验证");

        phoneNumber_ET = (EditText) findViewById(R.id.phone_edit_text);
        phoneSendButton = (TextView) findViewById(R.id.phone_send_button);
        phoneSendButton.setOnClickListener(this);

        phoneVerify_ET = (EditText) findViewById(R.id.phone_verify_edit_text);
        phoneVerifyButton = (TextView) findViewById(R.id.phone_verify_button);
        phoneVerifyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone_send_button:
                // The number is trimmed before validation and before being stored as account.
                sendPhoneCode(phoneNumber_ET.getText().toString().trim());
                break;
            case R.id.phone_verify_button:
                // Passes the stored server code together with the trimmed input.
                verifyPhoneCode(verifyCode, phoneVerify_ET.getText().toString().trim());
                break;
            default:
                break;
        }
    }

    /**
     * 获取手机验证码
     * @param phoneNumber
     */
    private void sendPhoneCode(String phoneNumber) {

        if (!AppUtils.isPhoneNumeric(phoneNumber)) {
            Toast.makeText(RegisterVerify.this, "手机号码出错", Toast.LENGTH_SHORT).show();
            return;
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", phoneNumber);
        Log.d("ijump_sms", "phoneNumber=" + phoneNumber);
        if (Tool.isConnectInternet(this)) {
            // Recorded only when online, so a failed send leaves the earlier number in place.
            account = phoneNumber;
            new HttpPostAsyn("http://203.0.113.10:8080/interface/user/sendMsgForReg", params, mGetSMCodeCallback, null).execute();
        } else {
            ToastUtils.show(RegisterVerify.this, "请检查您的网络");
        }

    }


    /**
     * 校验手机验证码
     * @param messageCode
     * @param inputCode
     */
    private void verifyPhoneCode(String messageCode, String inputCode) {

        if (TextUtils.isEmpty(inputCode)) {
            Toast.makeText(RegisterVerify.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // 判断输入的手机号和发送的手机号是否是一个手机号
        if (!account.equals(phoneNumber_ET.getText().toString())) {
            Toast.makeText(RegisterVerify.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (inputCode.equals(messageCode)) {
            JumpToSetNameActivity(account);
        } else {
            Toast.makeText(RegisterVerify.this, "验证码错误", Toast.LENGTH_SHORT).show();

        }
    }

    private void JumpToSetNameActivity(String aacount){
        // No navigation happens when no number has been recorded.
        if(!aacount.equals("")){
            Intent register_intent = new Intent(RegisterVerify.this, GuideActivity.class);
            register_intent.putExtra("regist", true);
            register_intent.putExtra("account", aacount);
            // Uses LoginActivity's register request code and passes the verified number as
            // "account" with the "regist" flag.
            startActivityForResult(register_intent, LoginActivity.REQUEST_CODE_FOR_REGISTER);
        }
    }

}
