/*
 * Runs the last page of the guide flow. It checks the calorie, jump and step targets typed on this
 * page, stores them on the GuideActivity's guide user, then posts that user's profile to the
 * server. The request depends first on isLoginByQQ and then on the flag given to newInstance: the
 * isLoginByQQ path extends an existing account, a false flag adds a member to the current
 * account's group, and a true flag registers a new account and then logs in with the same username
 * and password. Each response callback treats respCode "0" as success. On success it stores the
 * uid preference, the sport plan and the user lists, then opens MainActivity and finishes the
 * guide activity. The request methods and the callbacks share mLoadingDialog, and each callback
 * dismisses whichever dialog is current.
 */
package com.fennolio.handler.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.FennolioApplication;
import com.fennolio.handler.activity.GuideActivity;
import com.fennolio.handler.activity.MainActivity;
import com.fennolio.handler.bean.User;
import com.fennolio.handler.sqlite.SQLiteHelper;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.HttpFilePostAsyn;
import com.fennolio.handler.utils.HttpPostAsyn;
import com.fennolio.handler.utils.PreferencesUtils;
import com.fennolio.handler.utils.ToastUtils;
import com.fennolio.handler.utils.Tool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetTargetFragment extends Fragment {

    /**
     * Host activity, whose guide user holds the profile built across the guide pages; this page
     * writes the three targets to it and reads everything else from it.
     */
    private GuideActivity mActivity;
    /**
     * Shown by uploadUserInfo while a request runs, and replaced by a new dialog when a successful
     * registration starts login; callbacks null-check it because it is never shown when the device
     * is offline.
     */
    private ProgressDialog mLoadingDialog;
    private FennolioApplication mApplication;

    private Button mPrevPage;
    private Button mComplete;
    private EditText mSteps, mCals, mJumps;
    private TextView mIcon;
    private View mStepDivider;
    private TextView mStepsContainer;
    /**
     * Argument key written by newInstance and read back in onCreateView.
     */
    private static final String ISREGISE = "regist";
    /**
     * True sends the profile to the registration endpoint and logs in afterwards; false adds the
     * profile as a group member, sending the stored uid and the group id as well.
     */
    private boolean isRegist;
    /**
     * Obtained in onActivityCreated; used only to announce that the saved user count changed after
     * a member is added.
     */
    private LocalBroadcastManager mLBM;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a GuideActivity and its application context a FennolioApplication;
        // either cast throws ClassCastException otherwise.
        this.mActivity = (GuideActivity) activity;
        this.mApplication = (FennolioApplication) activity.getApplicationContext();
    }

    /**
     * Only called from the registration branch of mTeamUploadCallBack, which shows mLoadingDialog
     * just before, so the offline branch can dismiss it without a null check; the server reply
     * goes to mLoginCallback.
     */
    private void login(String username, String password) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("username", username);
        hashMap.put("password", password);
        if (Tool.isConnectInternet(mActivity)) {
            HttpPostAsyn loginAsyn = new HttpPostAsyn("http://203.0.113.10:8080/interface/user/login", hashMap, mLoginCallback, null);
            loginAsyn.execute();
        } else {
            mLoadingDialog.dismiss();
            Toast.makeText(mActivity, "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On respCode "0", parses loginUser and then, unless that uid is already the stored one,
     * appends every familyUser entry and saves the list; it navigates to MainActivity in both
     * cases. A JSONException from any missing field is only printed, and the dialog is already
     * gone, so the page stays as it is.
     */
    HttpPostAsyn.HttpCallBack mLoginCallback = new HttpPostAsyn.HttpCallBack() {
        @Override
        public void callBack(String result) {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
            Log.e("yxl", "[mLoginCallback] result" + result);
            // A null or empty body means no usable reply, for example when the request itself
            // failed.
            if (TextUtils.isEmpty(result)) {
                Toast.makeText(mActivity, "", Toast.LENGTH_LONG).show();
            } else {
                try {
                    JSONObject response = new JSONObject(result);
                    String resC = response.getString("respCode");
                    if (resC.equals("0")) {
                        JSONObject object = response.getJSONObject("data");
                        // 登录的主用户
                        JSONObject loginobj = object.getJSONObject("loginUser");
                        // stop is true when the server's uid equals the stored "uid" preference;
                        // nothing is then saved and family members are skipped, but jumpToActivity
                        // below still runs.
                        boolean stop = analizeUser(loginobj, true);
                        if (!stop &&object.has("familyUser")) {
                            // 家庭成员
                            JSONArray familyArray = object.optJSONArray("familyUser");
                            if (familyArray != null) {
                                for (int i = 0; i < familyArray.length(); i++) {
                                    JSONObject familyUser = familyArray.getJSONObject(i);
                                    analizeUser(familyUser, false);
                                }
                                // Saves whatever the application's user list now holds, so entries
                                // that were in it before this response are saved along with the
                                // new ones.
                                AppUtils.saveUsers(mActivity, mApplication.getUsers());
                            }
                        }
                        jumpToActivity();
                        Toast.makeText(mActivity, getString(R.string.login_successful), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mActivity, getString(R.string.login_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Builds a User from one JSON object. Every getInt or getString throws JSONException on a
        // missing field, which aborts the whole callback. Weight is read as a double and
        // truncated, so 65.8 becomes 65. A sex of "0" means female and any other string means
        // male. It returns true only for the login user whose uid is already stored; in all other
        // cases it returns false.
        private boolean analizeUser(JSONObject loginobj, boolean isLoginUser) throws JSONException {
            User user = new User();

            int uid = loginobj.getInt("id");
            String sex = loginobj.getString("sex");
            int age = loginobj.getInt("age");
            int height = loginobj.getInt("height");
            int weight = (int) loginobj.getDouble("weight");
            int target_ka = loginobj.getInt("target_ka");
            int target_step = loginobj.getInt("target_step");
            int target_jumps = loginobj.getInt("target_jumps");
            String username = loginobj.getString("username");
            String nick_name = loginobj.getString("nick_name");
            String headurl = loginobj.getString("head_img_url");

            user.setUid(uid);
            user.setMale(!sex.equals("0"));
            user.setAge(age);
            user.setHeight(height);
            user.setWeight(weight);
            user.setTarget_steps(target_step);
            user.setTarget_jumps(target_jumps);
            user.setTarget_cals(target_ka);
            user.setAccount(username);
            user.setName(nick_name);
            user.setIcon_path(headurl);
            if (isLoginUser) {
                // Falls back to 0 when no uid is stored, so a server uid of 0 would also count as
                // already stored.
                int spUid = PreferencesUtils.getInt(mActivity, "uid", 0);
                if (spUid == uid) {
                    return true;
                }
                // For a new login user the uid preference is written first, then the sport plan
                // keyed by that uid as a string, then the login user record.
                PreferencesUtils.putInt(mActivity, "uid", uid);
                SQLiteHelper.updateSportPlan(getActivity(), String.valueOf(uid), target_jumps, target_step, target_ka);
                AppUtils.saveLoginUser(mActivity, user);
            } else {
                // 家庭成员
                mApplication.getUsers().add(user);
            }
            return false;
        }
    };

    /**
     * REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new one.
     * Finishing the guide activity keeps Back from returning to the guide.
     */
    private void jumpToActivity() {
        // 主帐号
        Intent intent = new Intent(mActivity, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("is_main_account", true);
        startActivity(intent);
        mActivity.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking for the analytics library; onPause ends the same page name.
        MobclickAgent.onPageStart("SetTargetFragment");
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SetTargetFragment");
    }

    /**
     * The flag goes into the arguments Bundle so it survives fragment recreation. onCreateView
     * reads it through getArguments, which is null for an instance built with the plain
     * constructor.
     */
    public static SetTargetFragment newInstance(boolean flag) {
        SetTargetFragment fragment = new SetTargetFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ISREGISE, flag);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isRegist = getArguments().getBoolean(ISREGISE);
        View view = inflater.inflate(R.layout.set_target, container, false);
        mIcon = (TextView) view.findViewById(R.id.icon);
        mSteps = (EditText) view.findViewById(R.id.steps);
        mCals = (EditText) view.findViewById(R.id.cals);
        mJumps = (EditText) view.findViewById(R.id.jumps);
        mPrevPage = (Button) view.findViewById(R.id.prev_step);
        mComplete = (Button) view.findViewById(R.id.complete);
        mStepsContainer = (TextView) view.findViewById(R.id.steps_text);
        mStepDivider = view.findViewById(R.id.divider_1);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLBM = LocalBroadcastManager.getInstance(mActivity);
        // The gender picked on an earlier guide page selects the drawable shown above the icon
        // text.
        if (mActivity.getGuideUser().isMale()) {
            mIcon.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.gender_male_full), null, null);
        } else {
            mIcon.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.gender_female_full), null, null);
        }
        mPrevPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back does not store the targets typed on this page on the guide user.
                mActivity.jumpToPrev();
            }
        });
        mComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Targets are checked in the order calories, jumps, steps, and the first invalid
                // one shows its toast and stops. Targets already accepted stay set: with cals
                // "300" and jumps "", target_cals becomes 300, the empty-goals toast shows, and
                // nothing is uploaded.
                String target_cals = mCals.getText().toString().trim();
                String target_jumps = mJumps.getText().toString().trim();
                String target_steps = mSteps.getText().toString().trim();
                if (isTargetOk(target_cals)) {
                    mActivity.getGuideUser().setTarget_cals(Integer.valueOf(target_cals));
                    if (isTargetOk(target_jumps)) {
                        mActivity.getGuideUser().setTarget_jumps(Integer.valueOf(target_jumps));
                        if (isTargetOk(target_steps)) {
                            mActivity.getGuideUser().setTarget_steps(Integer.valueOf(target_steps));
                            // The application's new user is cleared as soon as all three targets
                            // pass, before the network check and the upload.
                            mApplication.setNewUser(null);
                            uploadUserInfo();
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns true only for non-empty text whose parsed value is not zero, and shows a toast in
     * every other case: "007" passes as 7, "0" shows the zero-goals toast, and "" shows the
     * empty-goals toast.
     */
    private boolean isTargetOk(String target) {
        if (target.isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.empty_goals), Toast.LENGTH_SHORT).show();
        } else {
            // A number too long for an int counts as 0 and is refused below.
            int num = AppUtils.parseIntOrZero(target);
            if (num == 0) {
                Toast.makeText(getActivity(), getString(R.string.zero_goals), Toast.LENGTH_SHORT).show();
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the request fields from the guide user, adds the uid, the group id and the group type
     * only when adding a member, and then sends one of three requests. When offline it shows only
     * a toast; no dialog appears, and the user must tap complete again to retry.
     */
    private void uploadUserInfo() {
        Map<String, String> params = new HashMap<String, String>();

        // uid of the account stored by an earlier login; it becomes the owner of an added member
        // or the account being extended.
        int uid = PreferencesUtils.getInt(getActivity(), "uid");
        if (!isRegist) {
            // 添加用户 组的id
            params.put("uid", String.valueOf(uid));
            params.put("gid", String.valueOf(mActivity.GroupMainid()));
            params.put("group_main_type", "2");
        }

        params.put("username", mActivity.getGuideUser().getAccount());
        params.put("password", mActivity.getGuideUser().getPassword());
        params.put("nick_name", mActivity.getGuideUser().getName());
        params.put("age", String.valueOf(mActivity.getGuideUser().getAge()));
        params.put("height", String.valueOf(mActivity.getGuideUser().getHeight()));
        params.put("weight", String.valueOf(mActivity.getGuideUser().getWeight()));
        boolean male = mActivity.getGuideUser().isMale();
        // The server encodes sex as "1" for male and "0" for female, the same mapping the
        // callbacks read back.
        if (male) {
            params.put("sex", "1");
        } else {
            params.put("sex", "0");
        }
        params.put("target_ka", String.valueOf(mActivity.getGuideUser().getTarget_cals()));
        params.put("target_jumps", String.valueOf(mActivity.getGuideUser().getTarget_jumps()));
        params.put("target_step", String.valueOf(mActivity.getGuideUser().getTarget_steps()));
        params.put("userHeadImg", mActivity.getGuideUser().getIcon_path());
        if (Tool.isConnectInternet(getActivity())) {
            mLoadingDialog = ProgressDialog.show(getActivity(), null,
                    getActivity().getString(R.string.registering));
            // Touching outside hides the dialog only; the request keeps running and its callback
            // still fires.
            mLoadingDialog.setCanceledOnTouchOutside(true);
            // This check comes before isRegist, so it wins over both other paths. It sends a
            // smaller map without username, password or head image, and the params map built above
            // goes unused on this path.
            if (mActivity.isLoginByQQ()) {
                // QQ登录
                Map<String, String> param = new HashMap<String, String>();

                param.put("uid", String.valueOf(uid));
                param.put("nick_name", mActivity.getGuideUser().getName());
                param.put("age", String.valueOf(mActivity.getGuideUser().getAge()));
                param.put("height", String.valueOf(mActivity.getGuideUser().getHeight()));
                param.put("weight", String.valueOf(mActivity.getGuideUser().getWeight()));
                param.put("target_ka", String.valueOf(mActivity.getGuideUser().getTarget_cals()));
                param.put("target_jumps", String.valueOf(mActivity.getGuideUser().getTarget_jumps()));
                param.put("target_step", String.valueOf(mActivity.getGuideUser().getTarget_steps()));
                boolean isMale = mActivity.getGuideUser().isMale();
                if (isMale) {
                    param.put("sex", "1");
                } else {
                    param.put("sex", "0");
                }
                new HttpPostAsyn("http://203.0.113.10:8080/interface/user/addUserExt", param, mQQLoginCallBack, null).execute();
            } else if (!isRegist) {
                new HttpFilePostAsyn("http://203.0.113.10:8080/interface/user/addUser", params,
                        mTeamUploadCallBack).execute();
            } else {
                new HttpFilePostAsyn("http://203.0.113.10:8080/interface/user/reg", params, mTeamUploadCallBack)
                        .execute();
            }
        } else {
            ToastUtils.show(getActivity(),
                    getString(R.string.network_disconnected));
        }
    }

    /**
     * Handles the isLoginByQQ reply. An empty result shows a failure toast and closes the
     * activity. Success stores the uid, sport plan and login user, appends the user to the saved
     * list, and navigates. A non-zero respCode only shows a toast and leaves the page open. Unlike
     * analizeUser, it does not compare the uid with the stored one and does not set the account
     * name.
     */
    private HttpPostAsyn.HttpCallBack mQQLoginCallBack = new HttpPostAsyn.HttpCallBack() {

        @Override
        public void callBack(String result) {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
            if (TextUtils.isEmpty(result)) {
                ToastUtils.show(mActivity, getString(R.string.login_failed));
                getActivity().finish();
            } else {
                Log.i("yxl", "mQQLoginCallBack result=" + result);
                try {
                    JSONObject response = new JSONObject(result);
                    String resC = response.getString("respCode");
                    if (resC.equals("0")) {
                        JSONObject QQloginobj = response.getJSONObject("data");

                        User user = new User();

                        int uid = QQloginobj.getInt("id");
                        String nick_name = QQloginobj.getString("nick_name");
                        String sex = QQloginobj.getString("sex");
                        String headurl = QQloginobj.getString("head_img_url");
                        int age = QQloginobj.getInt("age");
                        int height = QQloginobj.getInt("height");
                        int weight = (int) QQloginobj.getDouble("weight");
                        int target_ka = QQloginobj.getInt("target_ka");
                        int target_step = QQloginobj.getInt("target_step");
                        int target_jumps = QQloginobj.getInt("target_jumps");

                        user.setUid(uid);
                        user.setMale(!sex.equals("0"));
                        user.setAge(age);
                        user.setHeight(height);
                        user.setWeight(weight);
                        user.setTarget_steps(target_step);
                        user.setTarget_jumps(target_jumps);
                        user.setTarget_cals(target_ka);
                        user.setName(nick_name);
                        user.setIcon_path(headurl);
                        PreferencesUtils.putInt(getActivity(), "uid", uid);
                        SQLiteHelper.updateSportPlan(getActivity(), String.valueOf(uid), target_jumps, target_step, target_ka);
                        AppUtils.saveLoginUser(getActivity(), user);
                        // The saved list is read from storage rather than from the application,
                        // appended to, and written back.
                        List<User> users = AppUtils.readUsers(getActivity());
                        users.add(user);
                        AppUtils.saveUsers(getActivity(), users);
                        jumpToActivity();
                    } else {
                        ToastUtils.show(mActivity,
                                getString(R.string.setting_failure));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(mActivity,
                            getString(R.string.register_failed));
                }
            }
        }
    };

    /**
     * Handles the reply to both addUser and reg. On success it either saves the new member or
     * starts login, then in both cases updates the sport plan from the guide user. On failure it
     * shows the server's data text.
     */
    private HttpFilePostAsyn.FileHttpCallBack mTeamUploadCallBack = new HttpFilePostAsyn.FileHttpCallBack() {

        @Override
        public void callBack(String result) {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
            if (TextUtils.isEmpty(result)) {
                ToastUtils.show(mActivity, getString(R.string.server_wrong));
            } else {
                Log.i("yxl", "result=" + result);
                try {
                    Log.e("yexiaoli", "loginresult2" + result);
                    JSONObject response = new JSONObject(result);
                    if (response.getString("respCode").equals("0")) {
                        JSONObject data = response.getJSONObject("data");
                        // Adding a member: the server id becomes the guide user's uid. A new list
                        // is built from the saved users, or from the login user alone when none
                        // are saved, so the main account comes first. The new member is appended
                        // and the list saved. A local broadcast tells listeners the count changed,
                        // then MainActivity starts without flags and this activity finishes.
                        if (!isRegist) {
                            int uid = data.getInt("id");
                            mActivity.getGuideUser().setUid(uid);
                            List<User> users = new ArrayList<User>();
                            Log.e("yexiaoli", "添加");
                            Toast.makeText(getActivity(), getString(R.string.add_successful), Toast.LENGTH_SHORT).show();
                            List<User> readUsers = AppUtils.readUsers(mActivity);
                            if (readUsers.isEmpty()) {
                                User loginUser = AppUtils.getLoginUser(mActivity);
                                users.add(loginUser);
                            } else {
                                users.addAll(readUsers);
                            }
                            users.add(mActivity.getGuideUser());
                            AppUtils.saveUsers(mActivity, users);
                            mLBM.sendBroadcast(new Intent("ACTION_USERS_NUM_CHANGE"));
                            Intent intent = new Intent(mActivity, MainActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        } else {
                            Log.e("yexiaoli", "注册");
                            Toast.makeText(getActivity(), getString(R.string.register_successful), Toast.LENGTH_SHORT).show();
                            // Registration: a fresh dialog replaces the one dismissed above, and
                            // mLoginCallback dismisses it once the login reply arrives.
                            mLoadingDialog = ProgressDialog.show(mActivity, null, getString(R.string.logining));
                            login(mActivity.getGuideUser().getAccount().toString(), mActivity.getGuideUser().getPassword().toString());
                        }
                        // Runs after either branch, even after finish() above, keyed by the guide
                        // user's uid. On the registration path that uid is not set from this
                        // response.
                        SQLiteHelper.updateSportPlan(mActivity, String.valueOf(mActivity.getGuideUser().getUid()), mActivity.getGuideUser().getTarget_jumps(), mActivity.getGuideUser().getTarget_steps(), mActivity.getGuideUser().getTarget_cals());
                    } else {
                        // On failure the data field holds a message string, which both branches
                        // show unchanged.
                        String data = response.getString("data");
                        if (!isRegist) {
                            Toast.makeText(getActivity(), data, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), data, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
