/*
 * Shows one month of jump statistics per day and lets the user pick another month or share a
 * snapshot of the screen. onCreate formats the current month as yyyy-MM and posts it with the
 * stored uid. The response callback keeps only days with jumps, fills a SimpleAdapter list, and
 * computes three totals: days with records, days of 300 or more jumps, and all jumps. The date
 * dialog's NumberPickers write the chosen month into currentMonth through onValueChange, and its
 * OK button builds a new yyyy-MM string and requests that month. Sharing captures the record
 * layout as a bitmap, waits for the user's avatar to load, then saves a watermarked image and
 * opens a share board.
 */
package com.fennolio.handler.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.bean.JumpRecordMonth;
import com.fennolio.handler.bean.User;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.HttpPostAsyn;
import com.fennolio.handler.utils.PreferencesUtils;
import com.fennolio.handler.utils.TimeUtil;
import com.fennolio.handler.utils.ToastUtils;
import com.fennolio.handler.utils.Tool;
import com.fennolio.handler.view.CustomShareBoard;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JumpRecordActivity extends FragmentActivity implements
		View.OnClickListener, NumberPicker.OnValueChangeListener, NumberPicker.OnScrollListener, NumberPicker.Formatter {


	/**
	 * Holds the days with a nonzero jump count from the latest successful response. It is replaced
	 * on every successful load and read by initListData.
	 */
	private List<JumpRecordMonth> jumpRecordMonths;
	private ImageView backButton, datePicker, shareButton;
	private TextView headTitle, monthJumpDays, monthJumpCounts, monthDoneDays;

	private ListView jumpRecordList;
	private int lastVisibleItem = 0;
	private SimpleAdapter simpleAdapter;
	private List<Map<String, String>> itemData;
	private LinearLayout jumpRecordLayout;
	private RelativeLayout monthCountLayout;
	private String userId;
	private ProgressDialog mLoadingDialog;
	/**
	 * currentMonth follows the month picker through onValueChange. currentYear is set once in
	 * onCreate and caps the year picker.
	 */
	private int currentMonth, currentYear;
	private NumberPicker yearPicker, monthPicker;
	private User mUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jump_record);
		mUser = AppUtils.getCurrentUser(this);
		backButton = (ImageView) findViewById(R.id.sport_record_backbutton);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		datePicker = (ImageView) findViewById(R.id.date_picker);
		datePicker.setOnClickListener(this);
		shareButton = (ImageView) findViewById(R.id.share_button);
		shareButton.setOnClickListener(this);
		headTitle = (TextView) findViewById(R.id.sport_record_head_title);
		jumpRecordList = (ListView) findViewById(R.id.jump_record_list);
		monthCountLayout = (RelativeLayout) findViewById(R.id.month_count_layout);
		monthJumpDays = (TextView) findViewById(R.id.month_jump_day);
		monthJumpCounts = (TextView) findViewById(R.id.month_jump_count);
		monthDoneDays = (TextView) findViewById(R.id.month_done_day);
		jumpRecordLayout = (LinearLayout) findViewById(R.id.jump_record_layout);
		// Falls back to 0 when no uid has been stored.
		userId=String.valueOf(PreferencesUtils.getInt(this, "uid", 0));
		//获取今天的日期
		SimpleDateFormat sdf   =   new   SimpleDateFormat( "yyyy-MM" );
		// The yyyy-MM text splits into a four-digit year before the dash and a month after it, so
		// a month text of 07 parses to 7.
		String todaydate = sdf.format(new Date());
		currentYear = Integer.valueOf(todaydate.substring(0, 4));
		currentMonth = Integer.valueOf(todaydate.substring(5));
		getDataFromService(userId, todaydate);
		headTitle.setText(getMonth(currentMonth) );
	}
	
	/**
	 * Builds the header title by adding the localized month name in parentheses to detail_record.
	 * Any value outside 1 to 12 gives an empty string.
	 */
	private String getMonth(int num){
		String s="";
		switch (num) {
		case 1:
			s = getString(R.string.detail_record) + "("+ getString(R.string.january)+")";
			break;
		case 2:
			s = getString(R.string.detail_record) + "("+ getString(R.string.february)+")";
			break;
		case 3:
			s = getString(R.string.detail_record) + "("+ getString(R.string.march)+")";
			break;
		case 4:
			s = getString(R.string.detail_record) + "("+ getString(R.string.april)+")";
			break;
		case 5:
			s = getString(R.string.detail_record) + "("+ getString(R.string.may)+")";
			break;
        case 6:
        	s = getString(R.string.detail_record) + "("+ getString(R.string.june)+")";
			break;
        case 7:
        	s = getString(R.string.detail_record) + "("+ getString(R.string.july)+")";
			break;
        case 8:
        	s = getString(R.string.detail_record) + "("+ getString(R.string.august)+")";
			break;
        case 9:
        	s = getString(R.string.detail_record) + "("+ getString(R.string.september)+")";
			break;
        case 10:
        	s = getString(R.string.detail_record) + "("+ getString(R.string.october)+")";
			break;
        case 11:
        	s = getString(R.string.detail_record) + "("+ getString(R.string.november)+")";
			break;
        case 12:
        	s = getString(R.string.detail_record) + "("+ getString(R.string.december)+")";
			break;                                                                                                          
		default:
			break;
		}
		return s;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("JumpRecordActivity"); 
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("JumpRecordActivity"); 
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * The keys date, jumps and time must match the from-array given to the SimpleAdapter, or those
	 * columns stay blank.
	 */
	private List<Map<String, String>> initListData() {
		itemData = new ArrayList<Map<String, String>>();
		for (int i = 0; i < jumpRecordMonths.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("date", jumpRecordMonths.get(i).getDate());
			map.put("jumps", String.valueOf(jumpRecordMonths.get(i).getJumps()));
			map.put("time", String.valueOf(jumpRecordMonths.get(i).getTotalTime()));
			itemData.add(map);
		}
		return itemData;
	}
	
	/**
	 * formatDate must be in yyyy-MM form, as produced by onCreate and by the date dialog.
	 */
	private void getDataFromService(String userId, String formatDate) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", userId);
		params.put("datetime", formatDate);
		
		if(Tool.isConnectInternet(this)){
			new HttpPostAsyn("http://203.0.113.1:8080/interface/user_sprots/getUserSportsMonthByDate", params,
					mRecordCallBack, null).execute();
			// The dialog only opens once a request has been sent, and mRecordCallBack dismisses
			// it. A tap outside also closes it.
			mLoadingDialog=ProgressDialog.show(this, null, getString(R.string.please_wait));
		    mLoadingDialog.setCanceledOnTouchOutside(true);
		}else{
			ToastUtils.show(this, getString(R.string.network_disconnected));
		}
	}

	// 获取一个月的运动统计信息
	private HttpPostAsyn.HttpCallBack mRecordCallBack = new HttpPostAsyn.HttpCallBack() {

		@Override
		public void callBack(String result) {
			// The dialog is closed before anything else, so it closes even on empty or unparsable
			// responses.
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(JumpRecordActivity.this, getString(R.string.data_load_failure));
			} else {
				Log.i("xiaoqiang", "[RecordMonthRecord] mRecordCallBack"
						+ result);
				try {
					JSONObject jo = new JSONObject(result);
					String code = jo.getString("respCode");
					Log.d("crx", "result=" + code);

					int jumpCounts = 0;
					int doneDays = 0;
					// For any code other than "0", the previous month's list and totals stay on
					// screen.
					if ("0".equals(code)) {
						jumpRecordMonths = new ArrayList<JumpRecordMonth>();
						JSONObject subJo;
						JSONArray ja = jo.getJSONArray("data");
						int time;
						for (int i = 0; i < ja.length(); i++) {
							JumpRecordMonth jumpRecords = new JumpRecordMonth();
							subJo = ja.getJSONObject(i);
							// Drops the first five characters of sports_date, so the row shows
							// only the part after the year prefix.
							jumpRecords.setDate(subJo.getString("sports_date")
									.substring(5));
							int jumps = Integer.valueOf(subJo
									.getString("totlejumpsnum"));
							// Days with 0 jumps are skipped completely. They add no row and count
							// toward no total.
							if (jumps != 0) {
								jumpRecords.setJumps(jumps);
								jumpCounts += jumps;
								// For days of 0, 250 and 400 jumps, the result is two rows, 650
								// jumps in total and one done day.
								if (jumps >= 300) {
									++doneDays;
								}
								// totlejumpstime is parsed as an int and shown in TimeUtil's
								// formatted form.
								time = Integer.valueOf(subJo
										.getString("totlejumpstime"));
								jumpRecords.setTotalTime(TimeUtil
										.getFormatTime(time));
								// step is parsed and logged but not stored in the record.
								int step = Integer.valueOf(subJo
										.getString("step"));
								Log.d("crx", "step="+step);
								jumpRecordMonths.add(jumpRecords);
							}

						}
						// A new adapter is built over a freshly rebuilt itemData on each
						// successful load rather than updating the old one.
						simpleAdapter = new SimpleAdapter(
								JumpRecordActivity.this, initListData(),
								R.layout.item_sport_list_record, new String[] {
										"date", "jumps", "time" }, new int[] {
										R.id.item_record_date,
										R.id.item_record_jumps,
										R.id.item_record_time });
						jumpRecordList.setAdapter(simpleAdapter);
						// The share snapshot target, also found in onCreate so sharing before a
						// successful response shows the screen as it is.
						jumpRecordLayout = (LinearLayout) findViewById(R.id.jump_record_layout);
						// The number of days with records equals the adapter's row count, which
						// holds only the nonzero days kept above.
						monthJumpDays.setText(simpleAdapter.getCount() + "天");
						monthDoneDays.setText(doneDays + "天");
						monthJumpCounts.setText(String.valueOf(jumpCounts));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_button:
			// The snapshot is taken at the moment of the tap, before the avatar arrives, so it
			// shows the screen as it was then.
			final Bitmap viewBitmap = AppUtils.turnViewToBitmap(jumpRecordLayout);
			// The avatar is loaded off the main thread; the board opens once it has arrived or
			// failed.
			ImageLoader.getInstance().loadImage(
					"http://203.0.113.1:8080"+mUser.getIcon_path(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// A failed avatar load is treated as a completed one with no icon, so the
					// share board still opens.
					onLoadingComplete(imageUri, view, null);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap iconBitmap) {
					// The screen may have been closed while the avatar loaded.
					if (isFinishing()) {
						return;
					}
					// Combines the screen snapshot, the avatar (which may be null), the user's
					// name and the theme green into one image.
					Bitmap bitmap = AppUtils.createWaterMaskImage(JumpRecordActivity.this, viewBitmap, iconBitmap, mUser.getName(), getResources().getColor(R.color.app_theme_green));
					String path = null;
					try {
						path = AppUtils.saveFile(bitmap);

					} catch (IOException e) {
						e.printStackTrace();

					}
					// If saving threw, path stays null and no share board opens.
					if (path != null) {
						CustomShareBoard shareBoard = new CustomShareBoard(JumpRecordActivity.this,
								bitmap, path);
						shareBoard.showAtLocation(getWindow().getDecorView(),
								Gravity.BOTTOM, 0, 0);
					}
				}
			});
			break;
		case R.id.date_picker:
			// Falls through into default, which only breaks.
			datePickerClick();
		default:
			break;
		}

	}

	/**
	 * Year range is 2015 to the current year.
	 */
	private void datePickerClick() {
		// Shows a dialog with a year picker from 2015 to the current year and a 1 to 12 month
		// picker. The pickers are kept in fields so the OK handler can read their values.
		final AlertDialog.Builder abuilder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View pickerView = inflater.inflate(R.layout.item_date_picker, null);
		yearPicker = (NumberPicker) pickerView.findViewById(R.id.year_pick);
		monthPicker = (NumberPicker) pickerView.findViewById(R.id.month_pick);
		yearPicker.setOnValueChangedListener(this);
		yearPicker.setOnScrollListener(this);
		yearPicker.setMinValue(2015);
		yearPicker.setMaxValue(currentYear);
		yearPicker.setValue(currentYear);
		// The formatter pads single-digit months to two digits in the picker display.
		monthPicker.setFormatter(this);
		monthPicker.setOnValueChangedListener(this);
		monthPicker.setOnScrollListener(this);
		monthPicker.setMinValue(1);
		monthPicker.setMaxValue(12);
		// Both pickers send value changes to onValueChange, and that is how currentMonth follows
		// the month picker.
		monthPicker.setValue(currentMonth);

		abuilder.setTitle(getString(R.string.choose_date));
		abuilder.setView(pickerView);
		abuilder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int year = yearPicker.getValue();
						int month = monthPicker.getValue();
						Log.d("crx", "month="+month);
						String date;
						// Pads the month so the request uses the same yyyy-MM form as onCreate.
						// Year y with month 3 gives y-03.
						if (month<10) {
							date=year+"-0"+month;
						} else {
							date=year+"-"+month;
						}
						getDataFromService(userId,date);
						// currentMonth already holds the picked month through onValueChange, so
						// the title matches the requested month.
						headTitle.setText(getMonth(currentMonth));
						
					}
				});

		abuilder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		abuilder.show();
	}

	@Override
	public void onScrollStateChange(NumberPicker view, int scrollState) {
	}

	/**
	 * Pads values below 10 with a leading zero, so 3 shows as 03 and 11 stays 11.
	 */
	@Override
	public String format(int value) {
		String tmpStr = String.valueOf(value);
		if (value < 10) {
			tmpStr = "0" + tmpStr;
		}
		return tmpStr;

	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		if (picker.getId()==R.id.month_pick) {
			// Only month changes are kept. This value also stays after Cancel, so the next dialog
			// opens on it.
			this.currentMonth = newVal;
		}
		Log.d("crx", "currentValue="+newVal);
		
	}


}
