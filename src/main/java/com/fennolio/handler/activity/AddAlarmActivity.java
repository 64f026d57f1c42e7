/*
 * Lets the user create a new alarm or edit an existing one by picking an hour, a minute and days
 * of the week, then saving the whole alarm list. onCreate reads the stored list and, in edit mode,
 * picks the record at the index passed in the intent; otherwise it starts a fresh record. The
 * setup methods then fill the pickers and checkboxes from that record. The picker listeners keep
 * mSelectedHour and mSelectedMinute current, and the save handler writes time and days back into
 * the record. It then hands the full list to AppUtils before closing.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.bean.AlarmRecord;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.view.PickerView;

import java.util.ArrayList;
import java.util.List;

public class AddAlarmActivity extends Activity {
	private PickerView mHourPicker;
	private PickerView mMinutePicker;
	private CheckBox mDay1;
	private CheckBox mDay2;
	private CheckBox mDay3;
	private CheckBox mDay4;
	private CheckBox mDay5;
	private CheckBox mDay6;
	private CheckBox mDay7;
	private Button mCancelBtn;
	private Button mSaveBtn;
	private TextView mTitle;
	
	/**
	 * Comes from the "is_edit_alarm" intent extra. It decides whether mRecord is an existing list
	 * entry or a new one that must be appended on save.
	 */
	private boolean mIsEdit;
	/**
	 * Zero-padded two-digit strings, such as "07", taken from the picker text. Save joins them as
	 * "07:30".
	 */
	private String mSelectedHour;
	private String mSelectedMinute;
	
	private List<AlarmRecord> mAlarmRecords;
	private AlarmRecord mRecord;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_alarm);
		
		mIsEdit = getIntent().getBooleanExtra("is_edit_alarm", false);
		mAlarmRecords = AppUtils.readAlarms(this);
		if(mIsEdit){
			// The record is the list's own element, so the save handler changes it in place and
			// must not add it again.
			mRecord = mAlarmRecords.get(getIntent().getIntExtra("edit_alarm_index", 0));
		}else{
			mRecord = new AlarmRecord();
		}
		setupViews();
		setupTimePickers();
		setupCheckboxs();
		setupListeners();
	}

	private void setupViews() {
		mTitle = (TextView) findViewById(R.id.title);
		mCancelBtn = (Button) findViewById(R.id.back);
		mSaveBtn = (Button) findViewById(R.id.save);
		mHourPicker = (PickerView) findViewById(R.id.hour_picker);
		mMinutePicker = (PickerView) findViewById(R.id.minute_picker);
		
		mDay1 = (CheckBox) findViewById(R.id.day_1);
		mDay2 = (CheckBox) findViewById(R.id.day_2);
		mDay3 = (CheckBox) findViewById(R.id.day_3);
		mDay4 = (CheckBox) findViewById(R.id.day_4);
		mDay5 = (CheckBox) findViewById(R.id.day_5);
		mDay6 = (CheckBox) findViewById(R.id.day_6);
		mDay7 = (CheckBox) findViewById(R.id.day_7);
	}

	private void setupTimePickers() {
		mHourPicker.setMaxTextSize(AppUtils.sp2px(this, 24));
		mHourPicker.setMinTextSize(AppUtils.sp2px(this, 18));
		mMinutePicker.setMaxTextSize(AppUtils.sp2px(this, 24));
		mMinutePicker.setMinTextSize(AppUtils.sp2px(this, 18));
		List<String> hours = new ArrayList<String>();
		List<String> minutes = new ArrayList<String>();
		// The index of each entry equals its numeric value, 0-23 and 0-59, with values below 10
		// padded with a leading "0".
		int i = 0;
		for(i = 0;i < 24; i++){
			hours.add(i < 10 ? "0" + i : i + "");
		}
		for(i = 0;i < 60; i++){
			minutes.add(i < 10 ? "0" + i : i + "");
		}
		mHourPicker.setData(hours);
		mMinutePicker.setData(minutes);
		if(mIsEdit){
			// A stored "07:30" splits into "07" and "30". Integer.valueOf gives 7 and 30, which
			// are exactly the picker indexes of those strings.
			String []time = mRecord.getTime().split(":");
			mSelectedHour = time[0];
			mSelectedMinute = time[1];
			mHourPicker.setSelected(Integer.valueOf(mSelectedHour));
			mMinutePicker.setSelected(Integer.valueOf(mSelectedMinute));
		}else{
			mHourPicker.setSelected(0);
			mMinutePicker.setSelected(0);
			// These defaults match index 0, so saving without touching a picker stores "00:00".
			mSelectedHour = "00";
			mSelectedMinute = "00";
		}
	}
	private void setupCheckboxs(){
		if(mIsEdit){
			mTitle.setText(getResources().getString(R.string.edit_alarm));
			// A record with no days leaves every box unchecked.
			if(null == mRecord.getDay_in_week() || mRecord.getDay_in_week().length() <= 0){
				return;
			}
			// Day strings are comma-joined numbers 1-7, such as "1,3,5". Any other token is
			// ignored.
			String []days = mRecord.getDay_in_week().split(",");
			for(String day : days){
				if(day.equals("1")){
					mDay1.setChecked(true);
				}
				if(day.equals("2")){
					mDay2.setChecked(true);
				}
				if(day.equals("3")){
					mDay3.setChecked(true);
				}
				if(day.equals("4")){
					mDay4.setChecked(true);
				}
				if(day.equals("5")){
					mDay5.setChecked(true);
				}
				if(day.equals("6")){
					mDay6.setChecked(true);
				}
				if(day.equals("7")){
					mDay7.setChecked(true);
				}
			}
		}
	}
	private void setupListeners(){
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSaveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRecord.setTime(mSelectedHour + ":" + mSelectedMinute);
				// Saving always switches the alarm on, even if the edited record was off.
				mRecord.setOn(true);
				String day_in_week = "";
				if(mDay1.isChecked()){
					day_in_week += "1,";
				}
				if(mDay2.isChecked()){
					day_in_week += "2,";
				}
				if(mDay3.isChecked()){
					day_in_week += "3,";
				}
				if(mDay4.isChecked()){
					day_in_week += "4,";
				}
				if(mDay5.isChecked()){
					day_in_week += "5,";
				}
				if(mDay6.isChecked()){
					day_in_week += "6,";
				}
				if(mDay7.isChecked()){
					day_in_week += "7,";
				}
				// Removes the trailing comma: boxes 1, 3 and 5 give "1,3,5," and then "1,3,5".
				// With no box checked the string stays empty.
				if(day_in_week.length() > 1){
					day_in_week = day_in_week.substring(0, day_in_week.length() - 1);
				}
				mRecord.setDay_in_week(day_in_week);
				if(!mIsEdit){
					mAlarmRecords.add(mRecord);
				}
				// The whole list, not just this record, goes to both AppUtils calls. A new record
				// is appended first, so it is included.
				AppUtils.setAlarms(AddAlarmActivity.this, true, mAlarmRecords);
				AppUtils.saveAlarms(AddAlarmActivity.this, mAlarmRecords);
				finish();
			}
		});
		mHourPicker.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				mSelectedHour = text;
				
			}
		});
		mMinutePicker.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(String text) {
				mSelectedMinute = text;
			}
		});
	}
	

}
