/*
 * Lets the user pick a daily goal for steps, rope jumps or calories and saves it. The "item"
 * intent extra chooses the goal, onCreate reads its current value from the current user, and
 * initViews fills a vertical wheel with either a numeric range or four preset jump plans,
 * preselecting the current value where it can. The confirm handler writes the choice to the user
 * object, the stored login user and the SQLite sport plan, then doUploadTask sends step and
 * calorie goals to the server. The upload callback toasts, broadcasts "refresh_target" and
 * finishes. A fourth, custom jump row opens a dialog whose total is a group count times a
 * per-group count.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.bean.User;
import com.fennolio.handler.sqlite.SQLiteHelper;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.HttpPostAsyn;
import com.fennolio.handler.utils.PreferencesUtils;
import com.fennolio.handler.utils.ToastUtils;
import com.fennolio.handler.utils.Tool;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WheelSetActivity extends Activity implements View.OnClickListener,
        OnWheelChangedListener {
    private WheelVerticalView mWheelView;

    private AbstractWheelTextAdapter mViewAdapter;

    private TextView mTvTitle, mTvSure, mTvUnit;

    private ImageView mItemIcon;

    /**
     * Values of the "item" extra. They also index mIcon and the title and unit arrays, so the
     * arrays must keep this order, and any other value makes initHead throw
     * ArrayIndexOutOfBoundsException.
     */
    public static final int STEP = 0, JUMP = 1, CALORIE = 2;

    private int[] mIcon = { R.drawable.exercise_daily_steps,
            R.drawable.exercise_rope_jumping, R.drawable.exercise_daily_calorie };

    /**
     * mCurItem is the goal being edited. mTarget holds the current goal on entry and the newly
     * chosen one after confirm, which is the value doUploadTask sends.
     */
    private int mCurItem, mTarget;

    /**
     * Text of the selected numeric wheel row, parsed into mTarget on confirm.
     */
    private CharSequence mNewGoal;
    private int mGroupNum;
    private User loginUser;
    /**
     * Created again each time the custom dialog is built, and read by its positive button.
     */
    private NumberPicker zuPicker;
    private NumberPicker geshuPicker;
    /**
     * Set only when an upload starts, so it stays null if no request was sent.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wheel_set);
        // The log lines below dereference the user straight away, so a current user must exist
        // before this screen opens.
        loginUser = AppUtils.getCurrentUser(this);
        Log.d("crx", "getCurrentUser.id=" + loginUser.getUid());
        Log.d("crx", "getLoginUser.id=" + AppUtils.getLoginUser(this).getUid());
        Log.d("crx", "WheelSetActivity longUser=" + loginUser);
        Log.d("crx", "WheelSetActivity targetJumps=" + loginUser.getTarget_jumps());
        // A missing extra falls back to STEP. A value outside the three constants leaves mTarget
        // at 0.
        mCurItem = getIntent().getIntExtra("item", STEP);
        switch (mCurItem) {
            case STEP:
                mTarget = loginUser.getTarget_steps();
                break;
            case JUMP:
                mTarget = loginUser.getTarget_jumps();
                break;
            case CALORIE:
                mTarget = loginUser.getTarget_cals();
                break;
        }
        initViews();

    }

    /**
     * initHead goes first and, like the rest, reads mCurItem, so onCreate must set mCurItem before
     * this call.
     */
    private void initViews() {
        initHead();
        mItemIcon = (ImageView) findViewById(R.id.iv_wheel_icon);
        mItemIcon.setImageResource(mIcon[mCurItem]);

        mWheelView = (WheelVerticalView) findViewById(R.id.wheel_vertical);
        // Three rows are visible at a time. The interpolator makes scrolls run slightly back and
        // then overshoot before settling.
        mWheelView.setVisibleItems(3);
        mWheelView.addChangingListener(this);
        mWheelView.setInterpolator(new AnticipateOvershootInterpolator());

        // Stays 0 when the current goal is not in the wheel's range, so a 500-step goal or any
        // JUMP goal starts on the first row.
        int subCurItem = 0;
        if (mCurItem == STEP) {
            // The adapter steps by 1 between 1000 and 30000, so the value i + 1000 sits at index i.
            mViewAdapter = new NumericWheelAdapter(this, 1000, 30000);

            // 默认选中当前步数，计算偏移量
            for (int i = 0; i < mViewAdapter.getItemsCount(); i++) {
                // Linear scan for the current goal, e.g. a target of 8000 matches at i = 7000.
                if (mTarget == i + 1000) {
                    subCurItem = i;
                    break;
                }
            }
        } else if (mCurItem == CALORIE) {
            // The adapter counts up by 1 from 800, so the value i + 800 sits at index i.
            mViewAdapter = new NumericWheelAdapter(this, 800, 10000);

            // 默认选中当前卡路里，计算偏移量
            for (int i = 0; i < mViewAdapter.getItemsCount(); i++) {
                // e.g. a target of 2000 matches at i = 1200. Values above 10000 leave row 0
                // selected.
                if (mTarget == i + 800) {
                    subCurItem = i;
                    break;
                }
            }
        } else
            mViewAdapter = new CountryAdapter(this);

        mWheelView.setViewAdapter(mViewAdapter);
        // Must follow setViewAdapter, because the index refers to the new adapter's rows.
        mWheelView.setCurrentItem(subCurItem);

        mTvUnit = (TextView) findViewById(R.id.tv_wheel_unit);

        // Unit strings are ordered STEP, JUMP, CALORIE to match mCurItem.
        String[] mUnit = { getString(R.string.step_unit),
                getString(R.string.jump_unit), getString(R.string.calorie_unit) };
        mTvUnit.setText(mUnit[mCurItem]);
    }

    private void initHead() {
        // Titles follow the same STEP, JUMP, CALORIE order as the icon and unit arrays.
        String[] mGoalItem = { getString(R.string.step_target),
                getString(R.string.jump_target),
                getString(R.string.calorie_target) };

        findViewById(R.id.iv_wheel_back).setOnClickListener(this);
        mTvTitle = (TextView) findViewById(R.id.tv_wheel_tile);
        mTvTitle.setText(mGoalItem[mCurItem]);
        mTvSure = (TextView) findViewById(R.id.tv_wheel_sure);
        mTvSure.setOnClickListener(this);
    }

    /**
     * Maps a preset jump row to {total jumps, group count}: 0 gives {300, 3}, 1 gives {1500, 5}, 2
     * gives {3000, 6}, and any other index returns {0, 0}. onClick calls it only for rows 0 to 2,
     * because row 3 goes to the custom dialog.
     */
    private int[] getJumpTarget(int index) {
        int[] target = new int[2];
        switch (index) {
            case 0:
                target[0] = 300;
                target[1] = 3;
                break;
            case 1:
                target[0] = 1500;
                target[1] = 5;
                break;
            case 2:
                target[0] = 3000;
                target[1] = 6;
                break;
            default:
                break;
        }
        return target;
    }

    @Override
    public void onClick(View v) {
        // The back icon breaks out to the final onBackPressed. Every branch for the confirm button
        // returns on its own, and other views do nothing.
        switch (v.getId()) {
            case R.id.iv_wheel_back:
                break;
            case R.id.tv_wheel_sure:
                switch (mCurItem) {
                    case STEP:
                        // getItemText returns the row's number as text, e.g. row 7000 gives
                        // "8000", which is parsed back to an int.
                        mNewGoal = ((NumericWheelAdapter) mViewAdapter)
                                .getItemText(mWheelView.getCurrentItem());
                        mTarget = Integer.valueOf(mNewGoal.toString());
                        Log.d("crx", "mTarget=" + mTarget);
                        loginUser.setTarget_steps(mTarget);
                        AppUtils.saveLoginUser(this, loginUser);
                        // The new goal goes in the second int slot here. Jump calls use the first
                        // slot and calorie calls use the third, with 0 in the others.
                        SQLiteHelper.updateSportPlan(this,
                                String.valueOf(loginUser.getUid()), 0,
                                mTarget, 0);
                        // The request runs asynchronously, and onBackPressed then closes the
                        // screen at once. onDestroy dismisses the progress dialog.
                        doUploadTask();
                        onBackPressed();
                        return;
                    case JUMP:
                        int index = mWheelView.getCurrentItem();
                        Log.d("crx", "index=" + index);
                        // Row 3 is the user-defined row. It opens the picker dialog and leaves
                        // this screen open until that dialog is confirmed.
                        if (index == 3) {
                            customizeJumpTarget();
                            Log.d("crx", "选择了自定义");
                            return;
                        } else {
                            int[] targets = getJumpTarget(index);
                            this.mTarget = targets[0];
                            Log.d("crx", "jumpTarget=" + mTarget);
                            loginUser.setTarget_jumps(mTarget);
                            SQLiteHelper.updateSportPlan(this,
                                    String.valueOf(loginUser.getUid()),
                                    mTarget, 0, 0);
                            AppUtils.saveLoginUser(this, loginUser);
                            // The "groupNum" preference holds the group count, e.g. 5 for the
                            // 1500-jump preset.
                            PreferencesUtils.putInt(this, "groupNum",
                                    targets[1]);
                            Log.d("crx",
                                    "getLoginUserAgain="
                                            + AppUtils
                                            .getLoginUser(this));
                            // For JUMP this only broadcasts, toasts and finishes, with no server
                            // call.
                            doUploadTask();
                        }
                        onBackPressed();
                        return;
                    case CALORIE:
                        mNewGoal = ((NumericWheelAdapter) mViewAdapter)
                                .getItemText(mWheelView.getCurrentItem());
                        mTarget = Integer.valueOf(mNewGoal.toString());
                        loginUser.setTarget_cals(mTarget);
                        SQLiteHelper.updateSportPlan(this,
                                String.valueOf(loginUser.getUid()), 0, 0,
                                mTarget);
                        AppUtils.saveLoginUser(this, loginUser);
                        doUploadTask();
                        onBackPressed();
                        return;
                    default:
                        onBackPressed();
                        return;
                }
            default:
                return;
        }
        onBackPressed();
    }

    /**
     * Supplies the four JUMP rows. Each row inflates country_item, puts the name in country_name
     * and the detail of the same index in tv_goal_detail. Both arrays are parallel, and index 3
     * must stay the custom entry that onClick tests for.
     */
    private class CountryAdapter extends AbstractWheelTextAdapter {
        // Goal names
        private String[] countries = {
                getString(R.string.new_300),
                getString(R.string.hobbyist_1500),
                getString(R.string.fancier_3000),
                getString(R.string.user_defined) };
        // Goal details
        private String[] flags = {
                getString(R.string.jump100_3),
                getString(R.string.jump300_5),
                getString(R.string.jump500_6),
                getString(R.string.jumpuser_defined)};

        protected CountryAdapter(Context context) {
            // No text view id is passed here, so setItemTextResource then names the view that
            // receives getItemText.
            super(context, R.layout.country_item, 0);
            setItemTextResource(R.id.country_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // The superclass inflates or reuses the row and fills its name, and only the detail
            // line is set here.
            View view = super.getItem(index, cachedView, parent);
            TextView detail = (TextView) view.findViewById(R.id.tv_goal_detail);
            detail.setText(flags[index]);
            return view;
        }

        @Override
        public int getItemsCount() {
            return countries.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return countries[index];
        }

        public String getItemGroup(int index) {
            return flags[index];
        }
    }

    /**
     * Builds a dialog with a group picker (1 to 10) and a per-group picker drawn from a fixed
     * list. The goal is their product, e.g. 3 groups of 500 gives 1500 jumps.
     */
    private void customizeJumpTarget() {
        final AlertDialog.Builder abuilder = new AlertDialog.Builder(this);
        LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View pickerView = factory.inflate(R.layout.item_jumptarget_picker, null);
        this.zuPicker = (NumberPicker) pickerView.findViewById(R.id.zu_picker);
        this.geshuPicker = (NumberPicker) pickerView.findViewById(R.id.geshu_picker);
        this.zuPicker.setMinValue(1);
        this.zuPicker.setMaxValue(10);
        this.zuPicker.setValue(1);
        final String[] geShus = {"100", "200", "300", "400", "500", "600", "700", "800", "900", "1000", "1500", "2000", "2500", "3000", "5000", "10000"};
        // The picker's value is an index from 0 to 15 into geShus. The labels are set before the
        // range is limited to that array's length.
        this.geshuPicker.setDisplayedValues(geShus);
        this.geshuPicker.setMinValue(0);
        this.geshuPicker.setMaxValue(geShus.length - 1);
        this.geshuPicker.setValue(0);
        abuilder.setTitle(getString(R.string.user_defined_goal));
        abuilder.setView(pickerView);
        abuilder.setPositiveButton(getString(R.string.ok), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        int zuShu = zuPicker.getValue();
                        // Turns the selected index back into its number, e.g. index 4 gives 500.
                        int geShu = Integer.valueOf(geShus[geshuPicker.getValue()]);
                        Log.d("crx", "geShu=" + geShu);
                        loginUser.setTarget_jumps(zuShu * geShu);
                        PreferencesUtils.putInt(WheelSetActivity.this, "groupNum", zuShu);
                        AppUtils.saveLoginUser(WheelSetActivity.this, loginUser);
                        // This path saves locally only, with no upload. It broadcasts
                        // "refresh_target" and closes the screen itself.
                        SQLiteHelper.updateSportPlan(WheelSetActivity.this,
                                String.valueOf(loginUser.getUid()),
                                (zuShu * geShu), 0, 0);
                        Log.d("crx", "geshu=" + geShu + "\nzhushu=" + zuShu);
                        LocalBroadcastManager.getInstance(WheelSetActivity.this)
                                .sendBroadcast(new Intent("refresh_target"));
                        finish();
                    }
                });
        // Cancel only closes the dialog, so the wheel screen stays open.
        abuilder.setNegativeButton(getString(R.string.cancel), new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        abuilder.show();
    }

    /**
     * Handles the server reply. An empty result shows a failure toast and keeps the screen open.
     * Otherwise respCode "0" means success and any other code means failure. A JSON error is only
     * printed, but every non-empty reply still broadcasts and finishes.
     */
    private HttpPostAsyn.HttpCallBack mUploadCallBack = new HttpPostAsyn.HttpCallBack() {

        @Override
        public void callBack(String result) {
            if (TextUtils.isEmpty(result)) {
                ToastUtils.show(WheelSetActivity.this, getString(R.string
                        .upload_failure));
            } else {
                try {
                    JSONObject joJsonObj = new JSONObject(result);
                    // A missing respCode throws JSONException, so no toast is shown, but the
                    // broadcast and finish below still run.
                    String resCode = joJsonObj.getString("respCode");
                    if ("0".equals(resCode)) {
                        ToastUtils.show(WheelSetActivity.this,
                                getString(R.string.setting_successful));
                    } else {
                        ToastUtils.show(WheelSetActivity.this,
                                getString(R.string.setting_failure));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LocalBroadcastManager.getInstance(WheelSetActivity.this).sendBroadcast(new Intent
                        ("refresh_target"));
                finish();
                Log.i("设置回传结果", "[WheelSetActivity] mUploadCallBack result=" + result);
            }
        }
    };

    /**
     * For JUMP this only broadcasts, shows success and finishes, since no request matches JUMP.
     */
    private void doUploadTask() {
        // JUMP has no server request, so the refresh broadcast and success toast are sent here at
        // once.
        if (this.mCurItem == JUMP) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("refresh_target"));
            Log.d("crx", "已发送广播");
            ToastUtils.show(this, getString(R.string.setting_successful));
            finish();
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        // The uid is read from preferences, not from loginUser.
        int uid = PreferencesUtils.getInt(this, "uid");
        params.put("uid", "" + uid);
        if (mCurItem == STEP) {
            params.put("target_step", "" + mTarget);
        } else if (mCurItem == CALORIE) {
            params.put("target_ka", "" + mTarget);
        }
        // When offline, only a toast is shown. The local changes already made stay saved and the
        // caller still closes the screen.
        if (Tool.isConnectInternet(this)) {
            // Kept so that onDestroy dismisses it when the screen closes.
            mProgressDialog = ProgressDialog.show(this, "", getString(R.string.settinging));
            if (mCurItem == STEP) {
                // Steps and calories use separate endpoints. Both share mUploadCallBack and the
                // uid parameter.
                new HttpPostAsyn("http://203.0.113.10:8080/interface/user/editUserTargetStep", params,
                        mUploadCallBack, null).execute();
            } else if (mCurItem == CALORIE) {
                new HttpPostAsyn("http://203.0.113.10:8080/interface/user/editUserTargetKa", params,
                        mUploadCallBack, null).execute();
            }
        } else {
            ToastUtils.show(this, getString(R.string.network_disconnected));
        }
    }

    @Override
    public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
        Log.i("yxl", "onChanged oldValue = " + oldValue + ", newvalue="
                + newValue);
        // Any change on the vertical wheel makes the confirm button visible if it was GONE.
        // Changes from any other wheel type only record the new index in mGroupNum.
        if (wheel instanceof WheelVerticalView) {
            if (mTvSure.getVisibility() == View.GONE) {
                mTvSure.setVisibility(View.VISIBLE);
            }
        } else {
            mGroupNum = newValue;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing for analytics, paired with the calls in onPause.
        MobclickAgent.onPageStart("WheelSetActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WheelSetActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Null when no upload was started, e.g. for JUMP or when offline.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
