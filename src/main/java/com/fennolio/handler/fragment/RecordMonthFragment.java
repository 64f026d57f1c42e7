/*
 * Shows the current month's daily jump counts or calories on a line chart, together with a total
 * and a per-row average. onActivityCreated restores position, binds the views and styles the
 * chart, posts a request for the user's month, and fills records with one zero for each day up to
 * today. The callback parses the JSON rows into userRecords. When there is at least one row and
 * the page is attached, generateDataLine writes each row's value into records at its day index,
 * fills the two text views, and builds the chart data. A progress dialog is shown while the
 * request is running.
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
public class RecordMonthFragment extends FragmentBase {

	private TextView mTvAverage;
	private TextView mTvTotle;
	private LineChart lcRecrds;
	private Typeface mTf;
	private ProgressDialog mLoadingDialog;
	/**
	 * One value per day of the current month up to today, where the index is the day minus one.
	 */
	private List<Integer> records = new ArrayList<Integer>();
	/**
	 * Rows parsed from the server reply; initData clears this list before each request.
	 */
	private List<UserRecord> userRecords = new ArrayList<UserRecord>();
	/**
	 * Picks the metric: 0 plots jumps and 1 plots calories.
	 */
	private int position;
	private int maxCal;
	private int maxStep;
	private int maxJump;
	private int mPosition;

	public RecordMonthFragment() {
		super();
	}

	public RecordMonthFragment(int position) {
		super();
		this.position = position;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Loaded here because initLineChart, called from onActivityCreated, applies it to the axis
		// labels.
		mTf = Typeface.createFromAsset(activity.getAssets(),
				"OpenSans-Regular.ttf");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_record_month,
				container, false);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RecordMonthFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RecordMonthFragment");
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
			position = savedInstanceState.getInt("position", position);
		}
		initViews();
		initData();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// Takes the day of month from characters 8 and 9 of "yyyy-MM-dd"; on the 15th this gives
		// "15", so records gets 15 zeros.
		String today = formatter.format(new Date()).substring(8, 10);
		int numToday = Integer.parseInt(today);
		// Clearing first keeps records at exactly today's count when the page is built again.
		records.clear();
		for (int i = 0; i < numToday; i++) {
			records.add(0);
		}
	}
	
	private void initData() {
		userRecords.clear();
		// The month is sent as "yyyy-MM", along with the stored uid, which defaults to 0.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		String todaydate = sdf.format(new Date());
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(PreferencesUtils.getInt(getActivity(), "uid", 0)));
		params.put("datetime", todaydate);
		// When there is no connection, no request or dialog is made and the chart keeps its
		// no-data text.
		if (Tool.isConnectInternet(getActivity())) {
			new HttpPostAsyn("http://203.0.113.1:8080/interface/user_sprots/getUserSportsMonthByDate", params,
					mRecordCallBack, null).execute();
			mLoadingDialog = ProgressDialog.show(getActivity(), null, getString(R.string.please_wait));
			// Cancelable, so the back key can close the dialog before the reply comes.
			mLoadingDialog.setCancelable(true);
		}
	}

	private void initViews() {
		mTvAverage = (TextView) findViewById(R.id.tv_average_num);
		mTvTotle = (TextView) findViewById(R.id.tv_totle_num);
		lcRecrds = (LineChart) findViewById(R.id.lc_records);
		initLineChart();
	}

	private void initLineChart() {
		lcRecrds.setDescription("");
		lcRecrds.setNoDataTextDescription("暂时还没有您的运动记录哦！");

		lcRecrds.setDrawGridBackground(false);
		lcRecrds.setHighlightEnabled(false);

		// create a custom MarkerView (extend MarkerView) and specify the layout
		// to use for it
		MyMarkerView mv = new MyMarkerView(getActivity(),
				R.layout.custom_marker_view);
		lcRecrds.setMarkerView(mv);

		Legend l = lcRecrds.getLegend();
		l.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);

		XAxis xAxis = lcRecrds.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setTypeface(mTf);
		xAxis.setDrawGridLines(false);
		xAxis.setDrawAxisLine(true);

		YAxis leftAxis = lcRecrds.getAxisLeft();
		leftAxis.setTypeface(mTf);
		leftAxis.setLabelCount(5);

		YAxis rightAxis = lcRecrds.getAxisRight();
		rightAxis.setTypeface(mTf);
		rightAxis.setLabelCount(5);
		// Only the left axis draws grid lines; both axes show five labels.
		rightAxis.setDrawGridLines(false);
	}

	/**
	 * Maps the parsed rows onto records by day, sets the total and average text, and wraps the
	 * selected metric in a LineData labelled 1 to 31.
	 */
	private LineData generateDataLine() {
		LineDataSet mLineDataSet = null;
		switch (position) {
		case 0:
			int sum = 0;
			for (int i = 0; i < userRecords.size(); i++) {
				// Reads the day of month from create_time, which must start "yyyy-MM-dd"; day 15
				// writes to index 14; days later than today fall outside records and are not plotted.
				String date = userRecords.get(i).getCreateTime().substring(8, 10);
				if (Integer.parseInt(date) <= records.size()) {
					records.set(Integer.parseInt(date) - 1,
							userRecords.get(i).getJumps());
				}
				// The total counts every row, including those whose day lies beyond records.
				sum += userRecords.get(i).getJumps();
			}
			mLineDataSet = updateJumpData();
			mTvTotle.setText("" + sum);
			// Integer division over the number of rows, not days; for example, 1000 jumps over 3
			// rows shows 333.
			int average = sum / userRecords.size();
			mTvAverage.setText("" + average);
			break;
		case 1:
			sum = 0;
			for (int i = 0; i < userRecords.size(); i++) {
				String date = userRecords.get(i).getCreateTime().substring(8, 10);
				if (Integer.parseInt(date) <= records.size()) {
					records.set(Integer.parseInt(date) - 1,
							userRecords.get(i).getJumpCal());
				}
				sum += userRecords.get(i).getJumpCal();
			}
			mLineDataSet = updateCalData();
			mTvTotle.setText("" + sum);
			average = sum / userRecords.size();
			mTvAverage.setText("" + average);
			break;
		}
		// The x labels always run from 1 to 31, whatever the month's length; entries exist only up
		// to today.
		String[] strMonth = new String[31];
		for (int i = 0; i < 31; i++) {
			strMonth[i] = String.valueOf(i + 1);
		}

		ArrayList<LineDataSet> sets = new ArrayList<LineDataSet>();
		sets.add(mLineDataSet);
		LineData chartData = new LineData(strMonth, sets);

		return chartData;
	}

	private LineDataSet updateJumpData() {
		ArrayList<Entry> e1 = new ArrayList<Entry>();
		for (int i = 0; i < records.size(); i++) {
			// Each entry uses the value as y and the day index as x, so day 1 sits at x 0.
			e1.add(new Entry(records.get(i), i));
		}
		LineDataSet mLineDataSet = null;
		if(isAdded()){
			mLineDataSet = new LineDataSet(e1,getString(R.string.jump_nums));
		}
		// The callback draws only while attached, so the data set is set here.
		setDataSetParams(mLineDataSet);
		return mLineDataSet;
	}

	private LineDataSet updateCalData() {
		ArrayList<Entry> e1 = new ArrayList<Entry>();
		for (int i = 0; i < records.size(); i++) {
			e1.add(new Entry(records.get(i), i));
		}
		LineDataSet mLineDataSet = new LineDataSet(e1, getString(R.string.calorie));
		setDataSetParams(mLineDataSet);
		return mLineDataSet;
	}

	/**
	 * Styling shared by every metric: a filled cubic line with its value labels hidden.
	 */
	private void setDataSetParams(LineDataSet mLineDataSet) {
		mLineDataSet.setLineWidth(1.75f);
		mLineDataSet.setCircleSize(3f);
		mLineDataSet.setColor(getResources().getColor(R.color.base_green));
		mLineDataSet.setCircleColor(getResources().getColor(
				R.color.base_dark_green));
		mLineDataSet.setFillColor(getResources().getColor(R.color.base_light_green));

		mLineDataSet.setDrawFilled(true);
		mLineDataSet.setDrawCubic(true);

		mLineDataSet.setDrawValues(false);
	}

	/**
	 * Builds the same per-day entries under the step label, and styles them only while attached.
	 */
	private LineDataSet updateStepsData() {
		ArrayList<Entry> e1 = new ArrayList<Entry>();
		for (int i = 0; i < records.size(); i++) {
			e1.add(new Entry(records.get(i), i));
		}
		LineDataSet mLineDataSet = null;
		if(isAdded()){
			mLineDataSet = new LineDataSet(e1,getString(R.string.step_unit));
			setDataSetParams(mLineDataSet);
		}
		return mLineDataSet;
	}

	private HttpPostAsyn.HttpCallBack mRecordCallBack = new HttpPostAsyn.HttpCallBack() {

		@Override
		public void callBack(String result) {
			// Dismissed first, so the dialog closes even when the reply is empty or fails to
			// parse.
			if (mLoadingDialog != null){
				mLoadingDialog.dismiss();
				Log.d("crx", "month dismissed");
			}
			UserRecord userRecord;
			// An empty reply leaves the chart and text views as they were.
			if (!TextUtils.isEmpty(result)) {
				Log.i("yxl","----------------------------------------------"+mPosition);
				Log.i("yxl","[RecordMonthFragment] mRecordCallBack"+result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("respCode");
					// Rows are read only when respCode is "0"; any other code adds nothing.
					if ("0".equals(code)) {
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						// A row without one of the six keys throws JSONException, which ends the
						// loop and keeps the rows already added.
						for (int i = 0; i < jsonArray.length(); i++) {
							userRecord = new UserRecord();
							JSONObject subJsonObject = jsonArray
									.getJSONObject(i);
							userRecord.setSteps(subJsonObject.getInt("step"));
							userRecord.setStepCal(subJsonObject
									.getInt("step_ka"));
							userRecord
									.setJumps(subJsonObject
											.getInt("totlejumpsnum"));
							userRecord.setJumpCal(subJsonObject
									.getInt("totlejumpska"));
							userRecord.setTargetJumps(subJsonObject.getInt("target_jumps_num"));
							// generateDataLine reads the day from characters 8 and 9 of this
							// string.
							userRecord.setCreateTime(subJsonObject.getString("create_time"));
							userRecords.add(userRecord);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The chart is only updated when rows exist, which keeps the average division from
				// dividing by zero, and while the page is attached.
				if(userRecords.size() > 0 && isAdded()){
					lcRecrds.setData(generateDataLine());
					// Animates the line in along x over 750 ms.
					lcRecrds.animateX(750);
				}
			}

		}
	};


}
