/*
 * Drives the login screen, which signs a user in either with an account and password or through a
 * SHARE_MEDIA.WEIXIN or SHARE_MEDIA.QQ authorization obtained via UMShareAPI. Password login posts
 * the credentials, and mLoginCallback parses the response, stores the main user and any family
 * users, then opens MainActivity. Social login chains three asynchronous steps that share
 * mMainUser and mLoadingDialog: umAuthListener, then umGetInformationListener, then uploadQQInfo,
 * whose response loginRegistCallback routes to GuideActivity for a new account or to MainActivity
 * for an existing one. On the first launch, onCreate also opens a four-page tutorial once.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.FennolioApplication;
import com.fennolio.handler.bean.User;
import com.fennolio.handler.sqlite.SQLiteHelper;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.HttpPostAsyn;
import com.fennolio.handler.utils.PreferencesUtils;
import com.fennolio.handler.utils.ToastUtils;
import com.fennolio.handler.utils.Tool;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.riggaroo.materialhelptutorial.TutorialItem;
import za.co.riggaroo.materialhelptutorial.tutorial.MaterialTutorialActivity;

public class LoginActivity extends Activity implements View.OnClickListener {
    /**
     * Preference key in the default shared preferences; a missing value reads as "has_not" and
     * means the tutorial has not been shown yet.
     */
    private final static String HAS_SHOW_TUTORIAL = "has_show_tutorial";
    /**
     * Request code used only to start the tutorial; onActivityResult has no branch for it and just
     * forwards the result to the share API.
     */
    private final static int REQUEST_CODE = 1234;
    /**
     * Result code onActivityResult checks to copy a returned user name and password into the input
     * fields.
     */
    public static final int REQUEST_CODE_FOR_REGISTER = 11;
    private TextView mTv_forget;
    private EditText mAccount, mPassword;
    private ImageView mIbPsdDelete, mIbNameDelete, mWeixinLogin, mQQLogin;
    /**
     * Progress dialog shared by every login flow; each flow replaces it with a fresh
     * ProgressDialog.show, and onDestroy dismisses whichever one is still showing.
     */
    private ProgressDialog mLoadingDialog;
    private UMShareAPI mShareAPI;
    /**
     * Social-login user built across the auth callbacks: umAuthListener creates it,
     * umGetInformationListener fills in profile fields, uploadQQInfo reads them, and
     * loginRegistCallback adds the server id and targets.
     */
    private User mMainUser;
    /**
     * Application object whose user list collects family users before AppUtils.saveUsers persists
     * it.
     */
    private FennolioApplication mApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        // Share API instance used to start authorization, fetch platform profiles and receive
        // activity results.
        mShareAPI = UMShareAPI.get(this);

        mApp = (FennolioApplication) getApplicationContext();

        mWeixinLogin = (ImageView) findViewById(R.id.iv_login_weixin) ;
        mWeixinLogin.setOnClickListener(this) ;
        mQQLogin = (ImageView) findViewById(R.id.iv_login_qq) ;
        mQQLogin.setOnClickListener(this) ;

        mTv_forget = (TextView) findViewById(R.id.tv_forget);
        mTv_forget.setOnClickListener(this);

        TextView register = (TextView) findViewById(R.id.register);
        register.setOnClickListener(this);
        TextView login = (TextView) findViewById(R.id.login);
        login.setOnClickListener(this);

        mIbNameDelete = (ImageView) findViewById(R.id.iv_name_delete);
        mIbNameDelete.setOnClickListener(this);
        mIbPsdDelete = (ImageView) findViewById(R.id.iv_psd_delete);
        mIbPsdDelete.setOnClickListener(this);

        mAccount = (EditText) findViewById(R.id.account);
        // Shows the clear button only while the field holds text; for example, typing "a" shows it
        // and deleting back to "" hides it. The password watcher below does the same for its own
        // button.
        mAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    mIbNameDelete.setVisibility(View.VISIBLE);
                } else if (s.length() == 0) {
                    mIbNameDelete.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mPassword = (EditText) findViewById(R.id.password);
        mPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    mIbPsdDelete.setVisibility(View.VISIBLE);
                } else if (s.length() == 0) {
                    mIbPsdDelete.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Marks the tutorial as shown right after launching it, so it appears at most once even if
        // the user leaves it early.
        String hasShow = PreferenceManager.getDefaultSharedPreferences(this).getString(HAS_SHOW_TUTORIAL, "has_not");
        if ("has_not".equals(hasShow)) {
            loadTutorial();
            setHasShownTutorial();
        }

    }

    /**
     * Posts the username and password asynchronously; the response is handled by mLoginCallback,
     * and the dialog shown here is dismissed there on failure or by onDestroy after a successful
     * jump.
     */
    private void login(final String account, final String password) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("username", account);
        hashMap.put("password", password);

        // check if internet is connected
        boolean isConn = Tool.isConnectInternet(this);
        // Connectivity is checked again here, even though onClick already checked it, and a toast
        // is shown when there is no connection.
        if (isConn) {
            HttpPostAsyn loginAsyn = new HttpPostAsyn("http://203.0.113.10:8080/interface/user/login", hashMap,
                    mLoginCallback, null);
            loginAsyn.execute();
            mLoadingDialog = ProgressDialog.show(this, null, getString(R.string.logining));
            mLoadingDialog.setCancelable(true);
        } else {
            Toast.makeText(this, getString(R.string.network_disconnected), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses a user from the server response. The login user is saved to
     * preferences unless it is already the stored user; family users are added
     * to the application's user list.
     *
     * @return true if the login user is already the stored user
     * @throws JSONException
     */
    private boolean analizeUser(JSONObject loginobj, boolean isMainAcount) throws JSONException {
        // Any missing or non-numeric field makes getInt or getString throw JSONException, which
        // ends the parse before anything is stored; the callbacks catch it.
        User user = new User();

        int uid = loginobj.getInt("id");
        String sex = loginobj.getString("extSex");

        user.setUid(uid);
        // Sex is female only for the exact string "0"; any other value, such as "1" or "", becomes
        // male.
        user.setMale(!sex.equals("0"));
        user.setAge(loginobj.getInt("age"));
        user.setHeight(loginobj.getInt("height"));
        user.setWeight(loginobj.getInt("weight"));
        user.setTarget_steps(loginobj.getInt("target_step"));
        user.setTarget_jumps(loginobj.getInt("target_jumps"));
        user.setTarget_cals(loginobj.getInt("target_ka"));
        user.setAccount(loginobj.getString("username"));
        user.setName(loginobj.getString("nick_name"));
        user.setIcon_path(loginobj.getString("head_img_url"));
        user.setCity(loginobj.getString("city"));
        user.setQq(loginobj.getString("QQ"));
        user.setWeixin(loginobj.getString("WeChat"));
        user.setDiscribe(loginobj.getString("autograph"));
        user.setEmail(loginobj.getString("email"));
        user.setMobile(loginobj.getString("mobile"));
        user.setMainAccount(isMainAcount);
        // update sport_plan DB table
        SQLiteHelper.updateSportPlan(this, String.valueOf(uid), user.getTarget_jumps(), user.getTarget_steps(),
                user.getTarget_cals());

        // The sport plan row has already been updated at this point, so even a returning main user
        // gets fresh targets before the early return.
        if (isMainAcount) {
            // The stored uid defaults to 0 when none is saved; for example, stored 57 and server
            // id 57 returns true and saves nothing, while stored 0 and id 57 saves uid 57 and the
            // user, then returns false.
            int spUid = PreferencesUtils.getInt(this, "uid", 0);
            if (spUid == uid) {
                return true;
            }
            PreferencesUtils.putInt(this, "uid", uid);
            AppUtils.saveLoginUser(this, user);
        } else {
            // Family users are appended only to the in-memory list, and the caller persists the
            // whole list afterward.
            mApp.getUsers().add(user);
        }
        Log.d("子账户", user.toString());

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking for analytics; onPageStart and onPause's onPageEnd must stay paired under
        // the same page name.
        MobclickAgent.onPageStart("LoginActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("LoginActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Validates the account first and checks the password only if the account passes, so at most
     * one field gets an error per call.
     */
    private boolean isDataValid() {
        boolean valid = false;

        String account = mAccount.getText().toString();
        // mAccount is empty
        if (account != null && (account.length() == 0 || account.trim().length() == 0)) {
            mAccount.requestFocus();
            mAccount.setError(getString(R.string.account_empty));
        } else {
            String password = mPassword.getText().toString();
            if (password != null && (password.length() == 0 || password.trim().length() == 0)) {
                mPassword.requestFocus();
                mPassword.setError(getString(R.string.password_empty));
            } else {
                // Both errors are cleared only once both fields pass validation.
                mAccount.setError(null);
                mPassword.setError(null);
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Handles the password-login response; an empty result is ignored, and respCode "0" is the
     * only value treated as success.
     */
    HttpPostAsyn.HttpCallBack mLoginCallback = new HttpPostAsyn.HttpCallBack() {
        @Override
        public void callBack(String result) {
            Log.e("yxl", "[mLoginCallback] result" + result);
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject response = new JSONObject(result);
                    String resC = response.getString("respCode");
                    Log.d("crx", "login response=" + resC);
                    if (resC.equals("0")) {
                        // login succeed
                        JSONObject object = response.getJSONObject("data");
                        JSONObject loginobj = object.getJSONObject("loginUser");
                        // A true result means the server's main user matches the stored uid, so
                        // family users are not reloaded or saved again.
                        boolean stop = analizeUser(loginobj, true);
                        // not the stored user yet, load the family users
                        if (!stop) {
                            if (object.has("familyUser")) {
                                // familyUser is optional; if it is present but not an array,
                                // optJSONArray returns null and the loop is skipped.
                                JSONArray familyArray = object.optJSONArray("familyUser");
                                if (familyArray != null) {
                                    for (int i = 0; i < familyArray.length(); i++) {
                                        JSONObject familyUser = familyArray.getJSONObject(i);
                                        analizeUser(familyUser, false);
                                    }
                                    // Saves the complete list once, after every family user has
                                    // been appended.
                                    AppUtils.saveUsers(LoginActivity.this, mApp.getUsers());
                                }
                            }
                        }

                        // On success the dialog is not dismissed here; finish() leads to
                        // onDestroy, which dismisses it.
                        jumpToActivity();
                        Toast.makeText(LoginActivity.this, getString(R.string.login_successful), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        mLoadingDialog.dismiss();
                        Toast.makeText(LoginActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT)
                                .show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }
    };

    /**
     * Handles the register response sent by uploadQQInfo. The data object holds either a loginUser
     * entry for an existing account or, for a new account, just the id and head image URL at its
     * own top level.
     */
    private HttpPostAsyn.HttpCallBack loginRegistCallback = new HttpPostAsyn.HttpCallBack() {

        @Override
        public void callBack(String result) {
            if (TextUtils.isEmpty(result)) {
                mLoadingDialog.dismiss();
                ToastUtils.show(LoginActivity.this, getString(R.string.upload_userinfo_failed));
            } else {
                Log.i("yxl", "loginRegistCallback result:" + result);
                try {
                    JSONObject response = new JSONObject(result);
                    String resC = response.getString("respCode");
                    if (resC.equals("0")) {
                        // login succeed
                        JSONObject loginobj = response.getJSONObject("data");
                        int uid;
                        String headurl;
                        Log.i("yxl", "has before");
                        // The presence of loginUser decides every later branch, including which
                        // activity opens.
                        boolean has = loginobj.has("loginUser");
                        if (has) {
                            // existing user
                            JSONObject jsonObject = loginobj.getJSONObject("loginUser");
                            uid = jsonObject.getInt("id");
                            Log.d("crx", "qqUid=" + uid);
                            int age = jsonObject.getInt("age");
                            headurl = jsonObject.getString("head_img_url");
                            int height = jsonObject.getInt("height");
                            // Weight is read as a double and truncated, so 65.7 becomes 65.
                            int weight = (int) jsonObject.getDouble("weight");
                            int target_ka = jsonObject.getInt("target_ka");
                            int target_step = jsonObject.getInt("target_step");
                            int target_jumps = jsonObject.getInt("target_jumps");
                            String username = jsonObject.getString("username");
                            String nick_name = jsonObject.getString("nick_name");

                            // Avatar, uid, openid and the platform profile fields from the earlier
                            // callbacks are kept; only the body data and targets come from the
                            // server here.
                            mMainUser.setAge(age);
                            mMainUser.setHeight(height);
                            mMainUser.setWeight(weight);
                            mMainUser.setTarget_cals(target_ka);
                            mMainUser.setTarget_steps(target_step);
                            mMainUser.setTarget_jumps(target_jumps);
                            mMainUser.setAccount(username);
                            mMainUser.setName(nick_name);
                            // Writes the main user's targets to the sport plan table directly,
                            // because this path does not go through analizeUser for the main user.
                            SQLiteHelper.updateSportPlan(LoginActivity.this, String.valueOf(uid), target_jumps,
                                    target_step, target_ka);
                            // Each family user goes through analizeUser with false, which also
                            // writes its sport plan row before adding it to the list.
                            if (loginobj.has("familyUser")) {
                                JSONArray familyArray = loginobj.optJSONArray("familyUser");
                                if (familyArray != null) {
                                    for (int i = 0; i < familyArray.length(); i++) {
                                        JSONObject familyUser = familyArray.getJSONObject(i);
                                        analizeUser(familyUser, false);
                                    }
                                    AppUtils.saveUsers(LoginActivity.this, mApp.getUsers());
                                }
                            }
                        } else {
                            // new user
                            uid = loginobj.getInt("id");
                            headurl = loginobj.getString("head_img_url");
                        }

                        // The uid is stored for both new and existing accounts, so a later
                        // password login by the same account is recognized by analizeUser.
                        PreferencesUtils.putInt(LoginActivity.this, "uid", uid);
                        mMainUser.setIcon_path(headurl);
                        mMainUser.setUid(uid);

                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        intent.putExtra("is_main_account", true);

                        // A new account is handed to the application and finishes its profile in
                        // GuideActivity; an existing one is saved as the login user and goes
                        // straight to MainActivity.
                        if (!has) {
                            mApp.setNewUser(mMainUser);
                            intent.setClass(LoginActivity.this, GuideActivity.class);
                            startActivity(intent);
                        } else {
                            AppUtils.saveLoginUser(LoginActivity.this, mMainUser);
                            intent.setClass(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                        }
                        // finish() runs after startActivity so this screen leaves the back stack;
                        // onDestroy then dismisses the dialog.
                        LoginActivity.this.finish();
                        Toast.makeText(LoginActivity.this, getString(R.string.login_successful), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // register failed
                        mLoadingDialog.dismiss();
                        Toast.makeText(LoginActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT)
                                .show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mLoadingDialog.dismiss();
                    Toast.makeText(LoginActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * First step of social login: on success it starts the profile request, whose result goes to
     * umGetInformationListener.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // A new User is created for each authorization, so fields from an earlier attempt do
            // not carry over.
            mMainUser = new User();
            String openid = data.get("openid");
            mMainUser.setOpenid(openid);
            mShareAPI.getPlatformInfo(LoginActivity.this, platform, umGetInformationListener);
            // Closes the authorization dialog; umGetInformationListener shows its own
            // platform-specific dialog afterward.
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "取消授权", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Second step of social login: it copies the platform profile into mMainUser and then always
     * calls uploadQQInfo for both platforms.
     */
    private UMAuthListener umGetInformationListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            String icon_url = null;
            // For WEIXIN the fields are read by fixed keys; a missing key makes data.get return
            // null, and toString then throws.
            if (data != null && platform.equals(SHARE_MEDIA.WEIXIN)) {
                if (mMainUser == null) {
                    mMainUser = new User();
                }
                mMainUser.setOpenid(data.get("openid").toString());
                mMainUser.setCity(data.get("city").toString());
                mMainUser.setProvince(data.get("province").toString());
                mMainUser.setName(data.get("nickname").toString());
                mMainUser.setIcon_path(data.get("headimgurl").toString());
                mMainUser.setUnionId(data.get("unionid").toString());
                mMainUser.setType(2);
                // WEIXIN sex "0" becomes female and any other value becomes male; uploadQQInfo
                // later maps male to 1 and female to 0.
                if ("0".equals(data.get("sex").toString())) {
                    mMainUser.setMale(false);
                } else {
                    mMainUser.setMale(true);
                }
                // The dialog is shown only while the activity is still alive, because showing it
                // on a finishing activity would fail.
                if (!isFinishing()) {
                    mLoadingDialog = ProgressDialog.show(LoginActivity.this, null, getString(R.string.login_wechat));
                }
            } else if (data != null && platform.equals(SHARE_MEDIA.QQ)) {
                // For QQ every returned key is visited; sb only collects key=value lines for the
                // log, and a fixed set of keys fills the user.
                StringBuilder sb = new StringBuilder();
                Set<String> keys = data.keySet();
                Log.i("yxl", "[QQLogin] onComplete info = " + data);
                mMainUser.setMainAccount(true);

                for (String key : keys) {
                    String value = data.get(key).toString();

                    sb.append(key + "=" + value + "\r\n");

                    if (key.equals("profile_image_url")) {
                        icon_url = value;
                        icon_url.split("/");
                    } else if (key.equals("gender")) {
                        // Male is set only when the gender value equals the fixed literal; any
                        // other value becomes female.
                        mMainUser.setMale(value.equals("男"));
                    } else if (key.equals("screen_name")) {
                        mMainUser.setName(value);
                    } else if (key.equals("province")) {
                        mMainUser.setProvince(value);
                    } else if (key.equals("city")) {
                        mMainUser.setCity(value);
                    }

                    // The type is set inside the loop, but the result is the same as setting it
                    // once: 1 for QQ, while the WEIXIN branch uses 2.
                    mMainUser.setType(1);
                }

                Log.d("yxl", sb.toString());
                mMainUser.setIcon_path(icon_url);

                if (!isFinishing()) {
                    mLoadingDialog = ProgressDialog.show(LoginActivity.this, null, getString(R.string.login_qq));
                }
            }
            // Runs for both platforms and also when data is null, posting whatever mMainUser
            // currently holds.
            uploadQQInfo();
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {

        }
    };

    /**
     * Builds the register request from mMainUser and posts it; loginRegistCallback handles the
     * reply.
     */
    private void uploadQQInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", String.valueOf(mMainUser.getType()));
        params.put("headimgurl", mMainUser.getIcon_path());
        params.put("open_id", mMainUser.getOpenid());
        params.put("open_id_app", mMainUser.getOpenid());
        // jpush_id and country are sent as fixed literal strings, not as values taken from the
        // user.
        params.put("jpush_id", "jpushid");
        params.put("unionid", mMainUser.getUnionId());
        params.put("nick_name", mMainUser.getName());
        boolean male = mMainUser.isMale();
        // Sex is encoded as 1 for male and 0 otherwise.
        int sex = 0;
        if (male) {
            sex = 1;
        }
        params.put("sex", String.valueOf(sex));
        params.put("country", "country");
        params.put("province", mMainUser.getProvince());
        params.put("city", mMainUser.getCity());

        // Without a connection, the dialog shown by umGetInformationListener is dismissed here
        // because no callback will arrive to close it.
        boolean isConn = Tool.isConnectInternet(this);
        if (isConn) {
            HttpPostAsyn userInfo = new HttpPostAsyn("http://203.0.113.10:8080/interface/user/register", params,
                    loginRegistCallback, null);
            userInfo.execute();
        } else {
            mLoadingDialog.dismiss();
            ToastUtils.show(this, getString(R.string.network_disconnected));
        }
    }

    /**
     * Shows a cancelable dialog while the platform authorizes; the result comes back through
     * umAuthListener.
     */
    private void loginByQQorWeixin(SHARE_MEDIA platform) {
        mLoadingDialog = ProgressDialog.show(LoginActivity.this, null, "正在获取授权...");
        mLoadingDialog.setCancelable(true);
        mShareAPI.doOauthVerify(LoginActivity.this, platform, umAuthListener);
    }

    /**
     * Opens MainActivity for the main account and finishes this screen after a successful password
     * login.
     */
    private void jumpToActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // REORDER_TO_FRONT brings an existing MainActivity instance forward instead of stacking a
        // new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("is_main_account", true);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for this code fills the fields; the data Intent is read without a null
        // check in that case.
        if (requestCode == REQUEST_CODE_FOR_REGISTER) {
            if (resultCode == RESULT_OK) {
                String user_name = data.getStringExtra("user_name");
                String password = data.getStringExtra("password");
                mAccount.setText(user_name);
                mPassword.setText(password);
            }
        }

        // Every result, including the register one, is forwarded so the share API can finish
        // authorizations started by doOauthVerify.
        mShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Dispatches every clickable view, since the activity registers itself as the listener for
        // all of them.
        switch (v.getId()) {
            case R.id.iv_name_delete:
                // Clearing the field also triggers the text watcher, which sets the button to
                // INVISIBLE after it has been set to GONE here.
                mIbNameDelete.setVisibility(View.GONE);
                mAccount.setText("");
                break;
            case R.id.iv_psd_delete:
                mIbPsdDelete.setVisibility(View.GONE);
                mPassword.setText("");
                break;
            case R.id.login:
                // Connectivity is checked before validation, so with no network the empty-field
                // errors are not shown.
                boolean isConn = Tool.isConnectInternet(this);

                if (isConn) {
                    if (isDataValid()) {
                        String account = mAccount.getText().toString();
                        String password = mPassword.getText().toString();
                        Log.d("账户和密码", "account=" + account);
                        login(account, password);
                    }
                } else {
                    Toast.makeText(this, getString(R.string.network_disconnected), Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.register:
                Intent intent1 = new Intent(this, RegisterVerify.class);

                startActivity(intent1);
                break;
            case R.id.tv_forget:
                Intent intent2 = new Intent(this, ForgetPasswordActivity.class);
                startActivity(intent2);
                break;
            case R.id.iv_login_weixin:
                loginByQQorWeixin(SHARE_MEDIA.WEIXIN);
                break;

            // The QQ case falls through into default, which only breaks.
            case R.id.iv_login_qq:
                loginByQQorWeixin(SHARE_MEDIA.QQ);
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers the success paths that finish without dismissing, and also the case where the
        // screen is destroyed mid-request.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Launches the tutorial with the pages from getTutorialItems; its result returns under
     * REQUEST_CODE.
     */
    public void loadTutorial() {
        Intent mainAct = new Intent(this, MaterialTutorialActivity.class);
        mainAct.putParcelableArrayListExtra("tutorial_items",
                getTutorialItems(this));
        startActivityForResult(mainAct, REQUEST_CODE);
    }

    /**
     * Builds four pages with no title or summary text, each with the theme green color and its own
     * image; the context argument is not used.
     */
    private ArrayList<TutorialItem> getTutorialItems(Context context) {

        TutorialItem tutorialItem1 = new TutorialItem(null, null, R.color.app_theme_green, R.drawable.tutorial_1);

        TutorialItem tutorialItem2 = new TutorialItem(null, null, R.color.app_theme_green, R.drawable.tutorial_2);

        TutorialItem tutorialItem3 = new TutorialItem(null, null, R.color.app_theme_green, R.drawable.tutorial_3);

        TutorialItem tutorialItem4 = new TutorialItem(null, null, R.color.app_theme_green, R.drawable.tutorial_4);

        ArrayList<TutorialItem> tutorialItems = new ArrayList<TutorialItem>();
        tutorialItems.add(tutorialItem1);
        tutorialItems.add(tutorialItem2);
        tutorialItems.add(tutorialItem3);
        tutorialItems.add(tutorialItem4);

        return tutorialItems;
    }

    /**
     * commit() writes synchronously, so the flag is on disk before onCreate returns.
     */
    private void setHasShownTutorial() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(HAS_SHOW_TUTORIAL, "has");
        editor.commit();
    }
}
