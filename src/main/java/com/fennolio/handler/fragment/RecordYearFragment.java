/*
 * Shows the current year's jump count or jump calories for each month as a line chart, with a
 * total and an average. After the activity is created, the views and chart are set up. A request
 * for the year's records is then sent with the stored user id, and a loading dialog is shown when
 * the device is online. The callback parses each returned row into userRecords. generateDataLine
 * then writes each row into a twelve-slot month list, fills the total and average labels, and
 * hands one styled data set to the chart.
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

@SuppressLint("ValidFragment")
public class RecordYearFragment extends FragmentBase {
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The metric index is saved so onActivityCreated can restore it after the fragment is
		// rebuilt through the empty constructor.
		outState.putInt("position", position);
	}

	private LineChart mLineChart;
	private TextView mTvAverage, mTvTotle;
	/**
	 * One value per month, with Jan at index 0; generateDataLine writes into it with set, so it
	 * must already hold 12 entries.
	 */
	private List<Integer> records = new ArrayList<Integer>();
	/**
	 * Parsed server rows for the current year, cleared before each request and read by
	 * generateDataLine.
	 */
	private List<UserRecord> userRecords = new ArrayList<UserRecord>();
	// 0:jumps,1:calorie
	private int position;
	private Typeface mTf;
	/**
	 * Exists only once a request has been sent; the callback dismisses it only if it is non-null.
	 */
	private ProgressDialog mLoadingDialog;

	public RecordYearFragment() {
		super();
	}

	/**
	 * The chosen metric comes through this constructor; onSaveInstanceState keeps it for a
	 * recreated fragment, which the system builds with the empty constructor.
	 */
	public RecordYearFragment(int position) {
		this.position = position;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Font for both chart axes, loaded here because onActivityCreated, which configures the
		// chart, runs after attach.
		mTf = Typeface.createFromAsset(activity.getAssets(),
				"OpenSans-Regular.ttf");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_record_year, container,
				false);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RecordYearFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RecordYearFragment");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A saved index wins over the one passed to the constructor, and the current value is the
		// fallback when the key is missing.
		if (savedInstanceState != null) {
			position = savedInstanceState.getInt("position", position);
		}
		initViews();
		initData();
		// The twelve zero slots are filled after the request is started; the callback relies on
		// them so that months with no row stay at zero.
		records.clear();
		for (int i = 0; i < 12; i++) {
			records.add(0);
		}
	}

	private void initData() {
		userRecords.clear();
		// Only the four-digit year is sent, so the server is asked for the whole current year.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		String todaydate = sdf.format(new Date());
		Map<String, String> params = new HashMap<String, String>();
		// A missing uid preference is sent as "0".
		params.put("uid",
				String.valueOf(PreferencesUtils.getInt(getActivity(), "uid", 0)));
		params.put("datetime", todaydate);
		// When offline, no request or dialog is made and the chart keeps its no-data text.
		if (Tool.isConnectInternet(getActivity())) {
			new HttpPostAsyn("http://203.0.113.10:8080/interface/user_sprots/getUserSportsYearByDate", params,
					mRecordCallBack, null).execute();
			mLoadingDialog = ProgressDialog.show(getActivity(), null,
					getString(R.string.please_wait));
			// Lets the user close the dialog with back while the request is pending.
			mLoadingDialog.setCancelable(true);
		}
	}

	private HttpPostAsyn.HttpCallBack mRecordCallBack = new HttpPostAsyn.HttpCallBack() {
		@Override
		public void callBack(String result) {
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
				Log.d("crx", "year dismissed");
			}
			// An empty or null reply leaves the chart and labels unchanged.
			if (!TextUtils.isEmpty(result)) {
				Log.i("yxl", "[RecordYearFragment] mRecordCallBack" + result);
				try {
					JSONObject jo = new JSONObject(result);
					String code = jo.getString("respCode");
					// Any respCode other than "0" adds no rows, so nothing is drawn.
					if ("0".equals(code)) {
						JSONArray ja = jo.getJSONArray("data");
						// Every key is read with a throwing getter, so a row missing any field
						// raises JSONException and ends the loop there.
						for (int i = 0; i < ja.length(); i++) {
							UserRecord userRecord = new UserRecord();
							JSONObject subJo = ja.getJSONObject(i);
							userRecord.setSteps(subJo
									.getInt("step"));
							userRecord.setStepCal(subJo
									.getInt("step_ka"));
							userRecord.setJumps(subJo
									.getInt("totlejumpsnum"));
							userRecord.setJumpCal(subJo
									.getInt("totlejumpska"));
							userRecord
									.setTargetJumps(subJo
											.getInt("target_jumps_num"));
							userRecord
									.setCreateTime(subJo
											.getString("create_time"));
							userRecords.add(userRecord);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Records are added even if parsing fails part way, so whatever was read before
				// the error is still charted; a page already left draws nothing.
				if (userRecords.size() > 0 && isAdded()) {
					mLineChart.setData(generateDataLine());
					mLineChart.animateX(750);
				}
			}
		}
	};

	private void initViews() {
		mTvAverage = (TextView) findViewById(R.id.tv_average_num);
		mTvTotle = (TextView) findViewById(R.id.tv_totle_num);
		mLineChart = (LineChart) findViewById(R.id.lc_records);
		initLineChart();
	}

	private void initLineChart() {
		// Empty description; the no-data text stays visible until generateDataLine supplies data.
		mLineChart.setDescription("");
		mLineChart.setNoDataTextDescription("暂时还没有您的运动记录哦！");
		mLineChart.setDrawGridBackground(false);
		mLineChart.setScaleEnabled(true);
		mLineChart.setHighlightEnabled(false);

		MyMarkerView markerView = new MyMarkerView(getActivity(),
				R.layout.custom_marker_view);
		mLineChart.setMarkerView(markerView);

		Legend legend = mLineChart.getLegend();
		legend.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);

		XAxis xAxis = mLineChart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTypeface(mTf);
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(true);

		YAxis leftAxis = mLineChart.getAxisLeft();
		leftAxis.setTypeface(mTf);
		// Both axes show five labels, and only the left axis draws horizontal grid lines.
		leftAxis.setLabelCount(5);

		YAxis rightAxis = mLineChart.getAxisRight();
		rightAxis.setTypeface(mTf);
		rightAxis.setLabelCount(5);
		rightAxis.setDrawGridLines(false);
	}

	private LineData generateDataLine() {
		LineDataSet dataSet = null;
		// Position picks the field that fills the months: jumps for 0, jump calories for 1.
		switch (position) {
		case 0:
			int jumpSum = 0;
			for (int i = 0; i < userRecords.size(); i++) {
				// Characters 5–6 of create_time are taken as the month, so a value laid out as
				// yyyy-MM… with "03" lands in slot 2 (Mar); a shorter or differently shaped string
				// throws.
				String date = userRecords.get(i).getCreateTime()
						.substring(5, 7);
				// A second row for the same month overwrites that slot but is still added to the
				// sum.
				records.set(Integer.parseInt(date) - 1, userRecords.get(i)
						.getJumps());
				jumpSum += userRecords.get(i).getJumps();
			}
			dataSet = updateJumpData();
			mTvTotle.setText("" + jumpSum);
			// Integer average over the rows returned, not over twelve months: three rows totalling
			// 1000 give 333. The caller's size check keeps the divisor above zero.
			int jumpAverage = jumpSum / userRecords.size();
			mTvAverage.setText("" + jumpAverage);
			break;
		case 1:
			int calSum = 0;
			for (int i = 0; i < userRecords.size(); i++) {
				String date = userRecords.get(i).getCreateTime()
						.substring(5, 7);
				// Same month mapping as case 0, but using jump calories.
				records.set(Integer.parseInt(date) - 1, userRecords.get(i)
						.getJumpCal());
				calSum += userRecords.get(i).getJumpCal();
			}
			dataSet = updateCalData();
			mTvTotle.setText("" + calSum);
			int calAverage = calSum / userRecords.size();
			mTvAverage.setText("" + calAverage);
			break;
		}
		ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
		sets.add(dataSet);
		// The twelve month labels line up with entry indexes 0–11.
		return new LineData(getMonths(), sets);
	}

	private LineDataSet updateJumpData() {
		ArrayList<Entry> entries = new ArrayList<Entry>();
		// Each entry's x index is its month slot, and its y is that month's value.
		for (int i = 0; i < records.size(); i++) {
			entries.add(new Entry(records.get(i), i));
		}
		LineDataSet dataSet = new LineDataSet(entries,
				getString(R.string.jump_nums));
		setDataSetParams(dataSet);
		return dataSet;
	}

	private LineDataSet updateCalData() {
		ArrayList<Entry> entries = new ArrayList<Entry>();
		for (int i = 0; i < records.size(); i++) {
			entries.add(new Entry(records.get(i), i));
		}
		LineDataSet dataSet = new LineDataSet(entries,
				getString(R.string.calorie));
		setDataSetParams(dataSet);
		return dataSet;
	}

	private void setDataSetParams(LineDataSet dataSet) {
		dataSet.setLineWidth(1.75f);
		dataSet.setCircleSize(3f);
		// Colors come from resources only while the fragment is attached; otherwise the data set
		// keeps the library's default colors.
		if (isAdded()) {
			dataSet.setColor(getResources().getColor(R.color.base_green));
			dataSet.setCircleColor(getResources()
					.getColor(R.color.base_dark_green));
			dataSet.setFillColor(getResources()
					.getColor(R.color.base_light_green));
		}
		dataSet.setDrawFilled(true);
		// Draws a smoothed, filled line with no value labels on the points.
		dataSet.setDrawCubic(true);
		dataSet.setDrawValues(false);
	}

	// TODO 计步暂时不显示
	private LineDataSet updateStepsData() {
		ArrayList<Entry> entries = new ArrayList<Entry>();
		for (int i = 0; i < records.size(); i++) {
			entries.add(new Entry(records.get(i), i));
		}
		LineDataSet dataSet = new LineDataSet(entries,
				getString(R.string.step_unit));
		setDataSetParams(dataSet);
		return dataSet;
	}

	/**
	 * Fixed English labels, whatever the locale.
	 */
	private ArrayList<String> getMonths() {
		ArrayList<String> m = new ArrayList<String>();
		m.add("Jan");
		m.add("Feb");
		m.add("Mar");
		m.add("Apr");
		m.add("May");
		m.add("Jun");
		m.add("Jul");
		m.add("Aug");
		m.add("Sep");
		m.add("Oct");
		m.add("Nov");
		m.add("Dec");
		return m;
	}

}
