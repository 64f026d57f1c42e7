/*
 * Shows the signed-in user's activity for the current week, Monday through today, as a line chart
 * with a total and a daily average. Depending on `position`, it charts jump counts (0) or calories
 * (1). `onActivityCreated` finds today's weekday index and sizes the per-weekday list. `initData`
 * then sends one month request, or two when Monday fell in the previous month. Each reply passes
 * through `mRecordCallBack`, which sorts the records by month and calls `generateDataLine`. That
 * method writes each day's value into per-day lists, copies the week's slice into `records`, and
 * builds the chart data set from it.
 */
package com.fennolio.handler.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.bean.UserRecord;
import com.fennolio.handler.utils.HttpPostAsyn;
import com.fennolio.handler.utils.PreferencesUtils;
import com.fennolio.handler.utils.TimeUtil;
import com.fennolio.handler.utils.Tool;
import com.fennolio.handler.view.MyMarkerView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史记录  周界面
 *
 */
@SuppressLint("ValidFragment")
public class RecordWeekFragment extends FragmentBase {

    /**
     * Cached weekday labels, Monday first, built by `getWeeks()`; they are used both to find
     * today's index and as the chart's x-axis labels.
     */
    private ArrayList<String> mWeekText;
    private Typeface mTf;
    private ProgressDialog mLoadingDialog;
    private TextView mTvAverage;
    private TextView mTvTotle;
    private LineChart mLineChart;
    /**
     * Today's date as "yyyy-MM-dd", set in `initData` and later cut by fixed offsets: characters
     * 5-7 for the month and 8-10 for the day.
     */
    private String todaydate;
    private String todayWeek;
    /**
     * Index of today in the Monday-first week, from 0 to 6, so the week so far has `weekPosition +
     * 1` days.
     */
    private int weekPosition;
    /**
     * One value per weekday from Monday to today. It is sized once in `onActivityCreated`, and
     * `generateDataLine` overwrites it by index on each redraw.
     */
    private List<Integer> records = new ArrayList<>();
    /**
     * One slot per day of the current month up to today, indexed by day minus one.
     */
    private List<Integer> curMonthRecords = new ArrayList<>();
    /**
     * One slot per day of the previous month, filled only when the week started in that month.
     * Staying empty is what tells `generateDataLine` to read the whole week from the current
     * month.
     */
    private List<Integer> preMonthRecords = new ArrayList<>();
    /**
     * Parsed records whose month matches today's. These lists are not cleared between the two
     * replies, so the second redraw sees both months.
     */
    private List<UserRecord> userRecords = new ArrayList<>();
    private List<UserRecord> preMonthUserRecords = new ArrayList<>();
    private List<UserRecord> userRecordsTotal = new ArrayList<>();
    /**
     * Chart mode: 0 charts jump counts and 1 charts step plus jump calories; `generateDataLine`
     * switches on it.
     */
    private int position;

    public RecordWeekFragment() {

    }

    /**
     * Creating the fragment with this constructor skips the arguments Bundle; onSaveInstanceState
     * keeps position for the fragment the system recreates with the empty constructor. That is why
     * ValidFragment is suppressed.
     */
    public RecordWeekFragment(int position) {
        this.position = position;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The font is loaded on attach so it exists before `initLineChart` applies it to both
        // axes.
        mTf = Typeface.createFromAsset(activity.getAssets(), "OpenSans-Regular.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_record_week, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is paired: started in `onResume` and ended in `onPause` under the same
        // page name.
        MobclickAgent.onPageStart("RecordWeekFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RecordWeekFragment");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", position);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // When state was saved, the restored value wins; otherwise the value from the
            // constructor stays.
            position = savedInstanceState.getInt("position", position);
        }
        todayWeek = TimeUtil.getZhouWeek();
        todayWeek = todayWeek.substring(todayWeek.length() - 2, todayWeek.length());
        // Must run after `todayWeek` is trimmed, since it compares that two-character string with
        // each weekday label. When nothing matches, it returns 0 and the week is treated as Monday
        // only.
        weekPosition = getWeekPosition();
        records.clear();
        // `records` gets exactly one zero per day from Monday to today, e.g. 3 entries on a
        // Wednesday.
        for (int i = 0; i < weekPosition + 1; i++) {
            records.add(0);
        }
        initViews();
        initData();
    }

    private void initData() {
        userRecords.clear();
        curMonthRecords.clear();
        preMonthRecords.clear();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        todaydate = sdf.format(date);
        // The day of the month decides whether the week so far fits in this month. Example: on
        // Wednesday the 10th, weekPosition 2 <= 9, so one request is enough.
        int dayOfMonth = Integer.valueOf(todaydate.split("-")[2]);
        String dateTime;
        if (weekPosition <= (dayOfMonth - 1)) {
            // Cuts off the day part, so the request asks for the whole month "yyyy-MM".
            dateTime = todaydate.substring(0, todaydate.lastIndexOf("-"));
            for (int i = 0; i < dayOfMonth; i++) {
                curMonthRecords.add(0);
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", String.valueOf(PreferencesUtils.getInt(getActivity(),
                    "uid", 0)));
            params.put("datetime", dateTime);
            if (Tool.isConnectInternet(getActivity())){
                // The progress dialog is shown only when a request is actually sent; with no
                // connection, nothing is fetched and no dialog appears.
                new HttpPostAsyn("http://203.0.113.10:8080/interface/user_sprots/getUserSportsMonthByDate", params, mRecordCallBack, null).execute();
                mLoadingDialog = ProgressDialog
                        .show(getActivity(), null, getString(R.string.please_wait));
                // Being cancelable lets the user dismiss the dialog while the request is still
                // running; the callback checks for null before dismissing.
                mLoadingDialog.setCancelable(true);
            }
        } else {

            dateTime = todaydate.substring(0, todaydate.lastIndexOf("-"));
            for (int i = 0; i < dayOfMonth; i++) {
                curMonthRecords.add(0);
            }
            // This branch is taken when Monday is in the previous month, e.g. Wednesday the 2nd,
            // where weekPosition 2 > 1.
            String lastDate = TimeUtil.getLastDate(date);
            String endDate = TimeUtil.getEndDateOfMonth(lastDate);
            // The day part of the month-end date sets the number of slots, one per day of that
            // month, e.g. 31.
            int size = Integer.parseInt(endDate.substring(endDate.length() - 2));
            Log.i("yxl", "preMonthRecords sixe = " + size);
            for (int i = 0; i < size; i++) {
                preMonthRecords.add(0);
            }
            // the week spans two months: request last month and this month
            for (int j = 0; j < 2; j++) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", String.valueOf(PreferencesUtils.getInt(getActivity(),
                        "uid", 0)));
                if (j == 1) {
                    params.put("datetime", dateTime);
                } else {
                    // Cuts lastDate at the position of the last '-' in todaydate, giving its
                    // "yyyy-MM" when both strings share the same layout.
                    params
                            .put("datetime", lastDate.substring(0, todaydate.lastIndexOf("-")));
                }

                if (Tool.isConnectInternet(getActivity())){
                    new HttpPostAsyn("http://203.0.113.10:8080/interface/user_sprots/getUserSportsMonthByDate", params, mRecordCallBack,
                            null).execute();
                    // Both requests share one dialog, so the callback's dismiss closes the only
                    // dialog shown.
                    if (mLoadingDialog == null || !mLoadingDialog.isShowing()) {
                        mLoadingDialog = ProgressDialog
                                .show(getActivity(), null, getString(R.string.please_wait));
                        mLoadingDialog.setCancelable(true);
                    }
                }
            }

        }

    }

    private HttpPostAsyn.HttpCallBack mRecordCallBack = new HttpPostAsyn.HttpCallBack() {
        @Override
        public void callBack(String result) {
            // The dialog is dismissed before any check, so it closes even when the reply is empty
            // or cannot be parsed.
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
                Log.d("crx","week dismissed");
            }
            if (TextUtils.isEmpty(result))
                return;
            Log.i("yxl","week---------------------------------------------"+position);
            Log.i("yxl","[RecordWeekFragment] mRecordCallBack" + result);
            try {
                JSONObject jo = new JSONObject(result);
                String code = jo.getString("respCode");
                // Only a respCode of "0" adds records. Any other code still falls through to the
                // redraw, which uses the records already collected.
                if ("0".equals(code)) {
                    JSONArray ja = jo.getJSONArray("data");
                    for (int i = 0; i < ja.length(); i++) {
                        UserRecord userRecord = new UserRecord();
                        JSONObject subJo = ja.getJSONObject(i);
                        userRecord.setSteps(subJo.getInt("step"));
                        userRecord.setStepCal(subJo.getInt("step_ka"));
                        userRecord.setJumps(subJo.getInt("totlejumpsnum"));
                        userRecord.setJumpCal(subJo.getInt("totlejumpska"));
                        userRecord.setTargetJumps(subJo.getInt("target_jumps_num"));
                        String createTime = subJo.getString("create_time");
                        Log.d("crx","Create_Time="+createTime);
                        userRecord.setCreateTime(createTime);
                        // Records are split by the month digits of create_time (characters 5-6 of
                        // "yyyy-MM-dd..."). A record from today's month goes to userRecords and
                        // any other month goes to preMonthUserRecords, which is read as the previous
                        // month.
                        if (createTime.substring(5, 7).equals(todaydate.substring(5, 7))) {
                            userRecords.add(userRecord);
                        } else {
                            preMonthUserRecords.add(userRecord);
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse error stops the loop, but records added before it stay in the lists and
                // are still drawn below.
                e.printStackTrace();
            }
            // This callback can run twice when two months are requested. Each run redraws from
            // everything collected so far, so the chart is complete after the last reply. A page
            // already left draws nothing.
            if ((!userRecords.isEmpty() || !preMonthUserRecords.isEmpty()) && isAdded()) {
                // `isAdded()` guards `generateDataLine`, which reads string and color resources
                // that need an attached fragment.
                mLineChart.setData(generateDataLine());
                mLineChart.animateX(750);
            }
        }
    };

    /**
     * 图表初始化
     */

    private void initViews() {
        mTvAverage = (TextView) findViewById(R.id.tv_average_num);
        mTvTotle = (TextView) findViewById(R.id.tv_totle_num);
        mLineChart = (LineChart) findViewById(R.id.lc_records);
        initLineChart();
    }
    private void initLineChart() {
        mLineChart.setDescription("");
        mLineChart.setNoDataTextDescription("暂时还没有您的运动记录哦！");
        mLineChart.setDrawGridBackground(false);
        mLineChart.setHighlightEnabled(false);
        MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
        mLineChart.setMarkerView(mv);
        Legend l = mLineChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(mTf);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        YAxis leftAxis = mLineChart.getAxisLeft();
        leftAxis.setTypeface(mTf);
        leftAxis.setLabelCount(5);
        leftAxis.setDrawLimitLinesBehindData(true);
        YAxis rightAxis = mLineChart.getAxisRight();
        rightAxis.setEnabled(false);
    }

    private LineData generateDataLine() {

        LineDataSet d = null;
        // Today's day of the month, e.g. 2 on the 2nd. It tells how many days of the week fall in
        // the current month when the week crosses months.
        int today = Integer.parseInt(todaydate.substring(8, 10));
        int sum = 0;
        int a = 0;

        switch (position) {
        case 0:
            if (!preMonthUserRecords.isEmpty()) {
                for (int i = 0; i < preMonthUserRecords.size(); i++) {
                    String date = preMonthUserRecords.get(i).getCreateTime().substring(8, 10);
                    // Each record's day of month (characters 8-10 of create_time) picks its slot.
                    // A day's later record overwrites an earlier one, so repeated callbacks give
                    // the same result.
                    preMonthRecords.set(Integer.parseInt(date) - 1, preMonthUserRecords.get(i).getJumps());
                }
            }

            if (!userRecords.isEmpty()) {
                for (int i = 0; i < userRecords.size(); i++) {
                    String date = userRecords.get(i).getCreateTime().substring(8, 10);
                    // The list was sized to today's day of month, so a record dated later than
                    // today in this month is past its end and left out.
                    if (Integer.parseInt(date) <= curMonthRecords.size()) {
                        curMonthRecords.set(Integer.parseInt(date) - 1, userRecords.get(i).getJumps());
                    }
                }
            }


            // With no previous month, the week is the last weekPosition+1 days ending today.
            // Example: Wednesday the 10th gives i from 7 to 9, so days 8, 9 and 10.
            if (preMonthRecords.isEmpty()) {
                for (int i = curMonthRecords.size() - weekPosition - 1; i < curMonthRecords.size(); i++) {
                    records.set(a, curMonthRecords.get(i));
                    sum += curMonthRecords.get(i);
                    a++;
                }
            } else {

                // The previous month gives the week's first weekPosition+1-today days from its
                // end. Example: Wednesday the 2nd in a 31-day month starts at i = 31 - (3 - 2) =
                // 30, so day 31 (Monday), and the next loop adds days 1 and 2.
                for (int i = (preMonthRecords.size() - (weekPosition + 1 - today)); i < preMonthRecords.size(); i++) {
                    records.set(a, preMonthRecords.get(i));
                    sum += preMonthRecords.get(i);
                    a++;
                }


                // All of this month's days up to today complete the week, so in both branches `a`
                // ends at weekPosition+1.
                for (int i = 0; i < curMonthRecords.size(); i++) {
                    records.set(a, curMonthRecords.get(i));
                    sum += curMonthRecords.get(i);
                    a++;
                }
            }
            d = updateJumpData();
            mTvTotle.setText(String.valueOf(sum));
            // Integer division over the days from Monday to today, zero days included; e.g. a sum
            // of 250 over 3 days shows 83. `a` is at least 1, because every branch copies
            // weekPosition+1 days.
            int average2 = sum / a;
            mTvAverage.setText(String.valueOf(average2));
            break;
        case 1:
            if (!preMonthUserRecords.isEmpty()) {
                for (int i = 0; i < preMonthUserRecords.size(); i++) {
                    String date = preMonthUserRecords.get(i).getCreateTime().substring(8, 10);
                    // Calories for a day are the step calories plus the jump calories of that
                    // record.
                    preMonthRecords.set(Integer.parseInt(date) - 1, preMonthUserRecords.get(i).getStepCal() + preMonthUserRecords.get(i).getJumpCal());
                }
            }

            if (!userRecords.isEmpty()) {
                for (int i = 0; i < userRecords.size(); i++) {
                    String date = userRecords.get(i).getCreateTime().substring(8, 10);
                    if (Integer.parseInt(date) <= curMonthRecords.size()) {
                        curMonthRecords.set(Integer.parseInt(date) - 1, userRecords.get(i).getStepCal() + userRecords.get(i).getJumpCal());
                    }
                }
            }

            if (preMonthRecords.isEmpty()) {
                for (int i = curMonthRecords.size() - weekPosition - 1; i < curMonthRecords.size(); i++) {
                    records.set(a, curMonthRecords.get(i));
                    sum += curMonthRecords.get(i);
                    a++;
                    Log.e("sunlei", "sum1=" + sum);
                }
            } else {

                for (int i = (preMonthRecords.size() - (weekPosition + 1 - today)); i < preMonthRecords.size(); i++) {
                    records.set(a, preMonthRecords.get(i));
                    sum += preMonthRecords.get(i);
                    a++;
                }

                for (int i = 0; i < curMonthRecords.size(); i++) {
                    records.set(a, curMonthRecords.get(i));
                    sum += curMonthRecords.get(i);
                    a++;
                    Log.e("sunlei", "sum1=" + sum);
                }
            }

            mTvTotle.setText(String.valueOf(sum));
            int average1 = sum / a;
            mTvAverage.setText(String.valueOf(average1));
            d = updateCalData();
            break;
        }

        // The data set holds only `weekPosition + 1` points while the x-axis has seven labels, so
        // days after today are not plotted.
        ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
        sets.add(d);
        LineData cd = new LineData(getWeeks(), sets);
        return cd;
    }

    private LineDataSet updateJumpData(){
        // set data
        ArrayList<Entry> e3 = new ArrayList<Entry>();

        // Each entry pairs a day's value with its weekday index, which matches the label at that
        // index in `getWeeks()`.
        for (int i = 0; i < records.size(); i++) {
            e3.add(new Entry(records.get(i), i));
        }
        LineDataSet d3 = new LineDataSet(e3, getString(R.string.jump_nums));
        setDataSetParams(d3);
        return d3;
    }

    private LineDataSet updateCalData(){
        // set data
        ArrayList<Entry> e2 = new ArrayList<Entry>();

        for (int i = 0; i < records.size(); i++) {
            e2.add(new Entry(records.get(i), i));
        }

        // Differs from `updateJumpData` only in the legend label, the calorie string.
        LineDataSet d2 = new LineDataSet(e2, getString(R.string.calorie));
        setDataSetParams(d2);

        return d2;
    }

    private void  setDataSetParams(LineDataSet d){
        d.setLineWidth(1.75f);
        d.setCircleSize(3f);
        // 折线颜色
        if (isAdded()) {
            // Colors are read from resources, so they are set only while the fragment is attached;
            // otherwise the data set keeps its default colors.
            d.setColor(getResources().getColor(R.color.base_green));
            // 折线上点的颜色
            d.setCircleColor(getResources().getColor(R.color.base_dark_green));
            d.setFillColor(getResources().getColor(R.color.base_light_green));
        }

        d.setDrawFilled(true);
        d.setDrawCubic(true);
        d.setDrawValues(false);
    }

    /**
     * Builds a data set from `records` under the step label. It returns null when the fragment is
     * not attached.
     */
    private LineDataSet updateStepsData(){
        ArrayList<Entry> e1 = new ArrayList<Entry>();

        for (int i = 0; i < records.size(); i++) {
            e1.add(new Entry(records.get(i), i));
        }
        LineDataSet d1 = null;
        if (isAdded()) {
            d1 = new LineDataSet(e1, getString(R.string.step));
            setDataSetParams(d1);

        }
        return d1;
    }

    /**
     * Matches the trimmed `todayWeek` against the localized labels, so the week index is found
     * only if both use the same two-character weekday text.
     */
    private int getWeekPosition() {
        ArrayList<String> weeks = getWeeks();
        for (int i = 0; i < weeks.size(); i++) {
            if (todayWeek.equals(weeks.get(i))) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Builds the seven labels lazily, once per fragment instance, from string resources; this
     * requires an attached fragment on the first call.
     */
    private ArrayList<String> getWeeks() {
        if (mWeekText == null) {
            mWeekText = new ArrayList<String>();
            mWeekText.add(getString(R.string.monday));
            mWeekText.add(getString(R.string.tuesday));
            mWeekText.add(getString(R.string.wednesday));
            mWeekText.add(getString(R.string.thursday));
            mWeekText.add(getString(R.string.friday));
            mWeekText.add(getString(R.string.saturday));
            mWeekText.add(getString(R.string.sunday));
            }
        return mWeekText;
    }


}
