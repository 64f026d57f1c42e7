/*
 * Shows a national leaderboard for either jump speed or total jump count, chosen by the "speed"
 * argument, together with the current user's own placement. After the activity is created it reads
 * the shared preferences, builds the list, then requests the first page of rankings and the user's
 * placement. When the device is online, each response goes to a callback that parses it into the
 * shared list and refreshes the adapter; first-page responses are also written to preferences.
 * When offline, the same parsers read those stored strings instead, so the screen shows the last
 * first page fetched. Scrolling to the bottom while online asks for the next page and appends it.
 */
package com.fennolio.handler.fragment;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.adapter.MyTopRankAdapter;
import com.fennolio.handler.bean.TopUserInfo;
import com.fennolio.handler.bean.User;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.HttpPostAsyn;
import com.fennolio.handler.utils.ImageLoadOptions;
import com.fennolio.handler.utils.PreferencesUtils;
import com.fennolio.handler.utils.TimeUtil;
import com.fennolio.handler.utils.ToastUtils;
import com.fennolio.handler.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 国家的主页
 */
public class CountryFragment extends FragmentBase {
    /**
     * Assigned in onActivityCreated, so the preference helpers below must not run before that.
     */
    private SharedPreferences sp;

    private ImageView mIvHead;
    private TextView mTvWelcome;
    private TextView mTvDescribe;
    private TextView mTvDate;
    private ListView mLvRank;
    private MyTopRankAdapter mAdapter;
    /**
     * Backing list shared with the adapter; parsing appends to it, so every page accumulates here
     * until onDestroyView clears it.
     */
    List<TopUserInfo> mCountryRankInfos = new ArrayList<>();
    private ProgressDialog mProgressDialog;

    /**
     * Rows requested per page; pageNumber is 1-based and only ever increases while this view
     * exists.
     */
    private int pageSize = 15;
    private int pageNumber = 1;

    private static final String RANKING_SPEED_RESULT = "ranking_speed_result";
    private static final String RANKING_ENDURANCE_RESULT = "ranking_endurance_result";
    private static final String MY_SPEED_POSITION = "my_speed_position";
    private static final String MY_ENDURANCE_POSITION = "my_endurance_position";

    /**
     * True for the speed board (ordered by jumps_speed), false for the jump-count board (ordered
     * by jumps_num); it also picks which cache key and which score text are used.
     */
    private boolean isParentSpeed;

    /**
     * Each save uses commit(), which writes synchronously on the calling thread before returning.
     */
    private void saveMySpeedPosition(String position) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(MY_SPEED_POSITION, position);
        editor.commit();
    }

    private String getMySpeedPosition() {
        return sp.getString(MY_SPEED_POSITION, "");
    }

    private void saveMyEndurancePosition(String position) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(MY_ENDURANCE_POSITION, position);
        editor.commit();
    }

    private String getMyEndurancePosition() {
        return sp.getString(MY_ENDURANCE_POSITION, "");
    }

    private void saveRankingSpeed(String result) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(RANKING_SPEED_RESULT, result);
        editor.commit();
    }

    private String getRankingSpeed() {
        return sp.getString(RANKING_SPEED_RESULT, "");
    }

    private void saveRankingEndurance(String result) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(RANKING_ENDURANCE_RESULT, result);
        editor.commit();
    }

    private String getRankingEndurance() {
        return sp.getString(RANKING_ENDURANCE_RESULT, "");
    }

    /**
     * Appends one TopUserInfo per entry in data.sportsDesc when respCode is "0"; other codes add
     * nothing. A JSONException in the middle of the array keeps the entries already added and
     * skips the rest.
     */
    private void analyzeRankingResult(String result) {
        if (!result.equals("")) {
            try {
                JSONObject jObj = new JSONObject(result);
                String code = jObj.getString("respCode");
                if ("0".equals(code)) {
                    JSONObject data = jObj.getJSONObject("data");
                    JSONArray jArray = data.getJSONArray("sportsDesc");

                    String date1;

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject obj = jArray.getJSONObject(i);
                        TopUserInfo topUserInfo = new TopUserInfo();
                        topUserInfo.setHeadurl(obj.getString("head_img_url"));
                        topUserInfo.setNick_name(obj.getString("nick_name"));
                        String date = obj.getString("last_modify_Date");
                        if (date != null && !date.equals("") && !date.equals("null")) {
                            // Keeps the part before the first space, then what follows the year;
                            // for "2020-03-15 08:00:00" that gives "03-15", for an unpadded
                            // "2020-3-5" it gives "3-5".
                            date1 = date.split(" ")[0];
                            Log.e("yexiaoli", "date1=" + date1);
                            topUserInfo.setDate(date1
                                    .substring(5));
                        } else {
                            // With no usable date, today's date is used; substring(5, 10) keeps
                            // month and day, so a value shaped like "2020-03-15" gives "03-15". It
                            // needs at least ten characters.
                            String todayDate = TimeUtil.getTodayDate();
                            topUserInfo.setDate(todayDate.substring(5,
                                    10));
                        }
                        obj.getInt("jums_time");
                        int num = obj.getInt("jumps_num");
                        topUserInfo.setUpNum(num);
                        topUserInfo.setGreat(obj.getInt("totle_great"));
                        topUserInfo.setJumps_speed(obj.getInt("jumps_speed"));
                        mCountryRankInfos.add(topUserInfo);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CountryFragment"); //统计页面
        Log.d("crx", "CountryFragment onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CountryFragment");
        Log.d("crx", "CountryFragment onPause");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting the page and the list keeps a recreated view from appending onto rows and page
        // numbers left over from the previous one.
        pageNumber = 1;
        mCountryRankInfos.clear();
    }

    /**
     * A blank result, as returned by the getters when nothing was cached, leaves both text views
     * unchanged.
     */
    private void analyzeMyPositionResult(String result) {
        if (!result.equals("")) {
            double percent;
            int score = 0;
            int jumpsnum = 0;
            try {
                JSONObject jObj = new JSONObject(result);
                String code = jObj.getString("respCode");
                if ("0".equals(code)) {
                    JSONObject data = jObj.getJSONObject("data");
                    // A percentNum of 0 is treated as "no jump data" and shows a fixed message
                    // instead of a placement.
                    percent = data.getDouble("percentNum");
                    if (isParentSpeed) {
                        score = data.getInt("jumps_speed");
                    } else {
                        jumpsnum = data.getInt("jumps_num");
                    }
                    if (percent == 0) {
                        mTvWelcome.setText("您还没有跳绳数据，无法参与排行");
                    } else {
                        // The double is concatenated directly, so 12.5 becomes "12.5%" but 30
                        // becomes "30.0%".
                        mTvWelcome.setText(getString(R.string.rank_place)
                                + percent
                                + "%"
                                + getString(R.string.ming));
                    }

                    if (isParentSpeed) {
                        mTvDescribe.setText(getString(R.string.maximum_speed)
                                + score
                                + getString(R.string.speed_unit));
                    } else {
                        mTvDescribe.setText(getString(R.string.total_jump)
                                + jumpsnum
                                + getString(R.string.amount_unit));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null; a missing "speed" key defaults to the speed board.
        isParentSpeed = getArguments().getBoolean("speed", true);
        Log.i("yxl", "[CountryFragment] isFromSpeed = " + isParentSpeed);
        Log.d("crx", "CountryFragment onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d("crx", "CountryFragment onCreateView");
        return inflater.inflate(R.layout.fragment_country, container, false);

    }

    /**
     * Writes nothing into outState and does not call the superclass, so on recreation the board
     * type comes again from the arguments and the rows come from a new fetch or the cache.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Log.d("crx", "CountryFragment onActivityCreated");
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        initViews();
        // Both requests start here; their callbacks may finish in either order because each one
        // updates different views.
        getData(pageSize, pageNumber);
        initUserRank();
    }

    /**
     * Asks the server for the current user's placement under the same ordering key as the list;
     * offline, it parses the cached placement for the current board instead.
     */
    private void initUserRank() {
        Map<String, String> params = new HashMap<>();
        // PreferencesUtils.getInt supplies the stored uid, which is sent as a string.
        params.put("uid", String.valueOf(PreferencesUtils.getInt(getActivity(),
                "uid")));
        params.put("state", String.valueOf(1));
        if (isParentSpeed) {
            params.put("orderby", "jumps_speed");
        } else {
            params.put("orderby", "jumps_num");
        }
        if (Tool.isConnectInternet(getActivity())) {
            new HttpPostAsyn("http://203.0.113.10:8080/interface/user/getGroupMainUserInfo", params,
                    mUserRankCallBack, null).execute();
        } else {
            String myPositionStr;
            if (isParentSpeed) {
                myPositionStr = getMySpeedPosition();
            } else {
                myPositionStr = getMyEndurancePosition();
            }

            analyzeMyPositionResult(myPositionStr);
        }
    }

    /**
     * Online, it posts the page request and lets mCountryRankCallBack fill the list. Offline, it
     * appends the cached first page and refreshes at once; that path needs mAdapter, which
     * initViews must already have created.
     */
    private void getData(int pageSize, int pageNumber) {
        Map<String, String> params = new HashMap<>();
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageNumber", String.valueOf(pageNumber));
        if (isParentSpeed) {
            params.put("orderby", "jumps_speed");
        } else {
            params.put("orderby", "jumps_num");
        }
        if (Tool.isConnectInternet(getActivity())) {
            // The blocking progress dialog appears only for the first page; later pages load
            // silently while the user scrolls.
            if (pageNumber == 1) {
                mProgressDialog = ProgressDialog.show(getActivity(), null,
                        getString(R.string.loading_data));
                mProgressDialog.setCancelable(true);
            }
            new HttpPostAsyn("http://203.0.113.10:8080/interface/user/getAllCountryUserDesc",
                    params, mCountryRankCallBack, null).execute();
        } else {
            String rankingStr;
            if (isParentSpeed) {
                rankingStr = getRankingSpeed();
            } else {
                rankingStr = getRankingEndurance();
            }
            // Offline, only the stored first page is available, whatever pageNumber is.
            analyzeRankingResult(rankingStr);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        User mUser = AppUtils.getCurrentUser(getActivity());
        mIvHead = (ImageView) findViewById(R.id.iv_head);
        mTvWelcome = (TextView) findViewById(R.id.tv_welcome);
        mTvDescribe = (TextView) findViewById(R.id.tv_mydescribe);
        mTvDate = (TextView) findViewById(R.id.tv_date);
        mLvRank = (ListView) findViewById(R.id.lv_rank);
        mLvRank.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView v, int scrollState) {
                // Paging happens only while online, so offline the cached first page is never
                // appended twice from scrolling.
                if (Tool.isConnectInternet(getActivity())) {
                    switch (scrollState) {
                        case SCROLL_STATE_IDLE:
                            // True when the final row is visible as scrolling stops: with 15 rows,
                            // last visible index 14 equals count 14, so page 2 is requested. An
                            // empty list gives -1 on both sides and also asks for the next page.
                            if (v.getLastVisiblePosition() == v
                                    .getCount() - 1) {
                                pageNumber++;
                                getData(pageSize, pageNumber);
                                Log.d("crx", "addTime=");
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
        // Needs mIvHead, which was looked up above.
        setUserIcon(mUser);
        mAdapter = new MyTopRankAdapter(getActivity(), mCountryRankInfos,
                isParentSpeed);
        mLvRank.setAdapter(mAdapter);
    }

    private void setUserIcon(User mUser) {
        // An empty icon path falls back to a bundled avatar chosen by gender; otherwise the stored
        // path is appended to the server base address and loaded asynchronously.
        if (TextUtils.isEmpty(mUser.getIcon_path())) {
            if (mUser.isMale()) {
                Log.e("yexiaoli", "true");
                mIvHead.setImageResource(R.drawable.ic_avatar_male);
            } else {
                Log.e("yexiaoli", "false");
                mIvHead.setImageResource(R.drawable.ic_avatar_female);
            } 
        } else {
            ImageLoader.getInstance().displayImage(
                    "http://203.0.113.10:8080".concat(mUser.getIcon_path()),
                    mIvHead, ImageLoadOptions.getOptions());
            Log.e("yexiaoli", "have");
        }
    }

    /**
     * Handles every page response. The dialog is dismissed before the empty check, so a failed
     * first load does not leave it showing.
     */
    private HttpPostAsyn.HttpCallBack mCountryRankCallBack = new HttpPostAsyn.HttpCallBack() {
        @Override
        public void callBack(String result) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            if (TextUtils.isEmpty(result)) {
                return;
            }

            Log.i("yxl", "[CountryFragment] mCountryRankCallBack result:"
                    + result);
            // Only a first-page response is stored, so the offline cache always holds the top of
            // the board and never a later page.
            if (pageNumber == 1 && isParentSpeed) {
                saveRankingSpeed(result);
            } else if (pageNumber == 1 && !isParentSpeed) {
                saveRankingEndurance(result);
            }

            analyzeRankingResult(result);
            mAdapter.notifyDataSetChanged();

        }
    };

    /**
     * An empty response shows a load-failure toast and leaves the placement texts as they were; it
     * does not fall back to the cache.
     */
    private HttpPostAsyn.HttpCallBack mUserRankCallBack = new HttpPostAsyn.HttpCallBack() {
        @Override
        public void callBack(String result) {
            Log.d("crx", "rank result=" + result);

            if (TextUtils.isEmpty(result)) {
                ToastUtils.show(getActivity(),
                        getString(R.string.data_load_failure));
            } else {
                // The placement is cached only while pageNumber is still 1; if the user has
                // already scrolled to a later page before this response arrives, it is shown but
                // not stored.
                if (pageNumber == 1 && isParentSpeed) {
                    saveMySpeedPosition(result);
                } else if (pageNumber == 1 && !isParentSpeed) {
                    saveMyEndurancePosition(result);
                }
                
                analyzeMyPositionResult(result);
            }
        }
    };
}
