package com.fennolio.handler.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.JumpActivity;
import com.fennolio.handler.activity.JumpCompetitionActivity;
import com.fennolio.handler.activity.JumpTypeIntroductionActivity;
import com.fennolio.handler.activity.MainActivity;

public class TrainFragment extends FragmentBase {

	private MainActivity mainActivity;
	private String mJumpMode;
	private static final String TAB_NAME = "TAB_TRAIN";

	public TrainFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_train, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		// Casts to MainActivity, so this fragment can only be attached to that activity.
		mainActivity = (MainActivity) activity;
		super.onAttach(activity);
		// Registered once here and unregistered in onDestroy: it must also hear the broadcast
		// sent while the device screen covers this one.
		IntentFilter jumpModeIntentFilter = new IntentFilter(
				"com.egergen.jump_mode");
		mainActivity.registerReceiver(jumpModeReceiver, jumpModeIntentFilter);
	}

	@Override
	public void onResume() {
		super.onResume();
		findViewById(R.id.train_message).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(),
								JumpTypeIntroductionActivity.class));
					}
				});
		findViewById(R.id.item_jump_train).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The mode is stored before starting so the broadcast receiver can retry
						// the same mode later.
						mJumpMode = "mode_jump_training";
						startJump(mJumpMode);
					}
				});
		findViewById(R.id.item_limit_time_jump).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mJumpMode = "mode_limit_time_jump";
						startJump(mJumpMode);
					}
				});
		findViewById(R.id.item_strong_heart_jump).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mJumpMode = "mode_strong_heart";
						startJump(mJumpMode);
					}
				});
		findViewById(R.id.item_jump_exam).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mJumpMode = "mode_jump_exam";
						startJump(mJumpMode);
					}
				});
		findViewById(R.id.item_jump_free).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mJumpMode = "mode_free_jump";
						startJump(mJumpMode);
					}
				});
	}

	// 显示考试项目性别及年级对话框
	private void showExaminationDialog() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_examination_item, null);

		final NumberPicker genderPicker = (NumberPicker) view
				.findViewById(R.id.gender_picker);
		final String[] genders = new String[2];
		genders[0] = getString(R.string.gender_male);
		genders[1] = getString(R.string.gender_female);
		genderPicker.setDisplayedValues(genders);
		// Gender indexes run 0 to 1; the selected value indexes genders directly.
		genderPicker.setMinValue(0);
		genderPicker.setMaxValue(genders.length - 1);
		genderPicker.setValue(0);

		final NumberPicker gradePicker = (NumberPicker) view
				.findViewById(R.id.grade_picker);
		// Six grade labels, indexes 0 to 5; the picker range is fixed to the array so getValue()
		// always indexes grades safely.
		final String[] grades = new String[6];
		grades[0] = getString(R.string.grade_1);
		grades[1] = getString(R.string.grade_2);
		grades[2] = getString(R.string.grade_3);
		grades[3] = getString(R.string.grade_4);
		grades[4] = getString(R.string.grade_5);
		grades[5] = getString(R.string.grade_6);
		gradePicker.setDisplayedValues(grades);
		gradePicker.setMinValue(0);
		gradePicker.setMaxValue(grades.length - 1);
		gradePicker.setValue(0);

		mBuilder.setView(view);
		mBuilder.setTitle(getString(R.string.choose_gender_grade));
		mBuilder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sends the displayed labels, not the indexes, to JumpActivity.
						String gender = genders[genderPicker.getValue()];
						String grade = grades[gradePicker.getValue()];
						Log.d("wjq", "gender=" + gender + ",grade=" + grade);
						Intent intent = new Intent(getActivity(),
								JumpActivity.class);
						intent.putExtra("jump_mode",
								"mode_jump_exam");
						intent.putExtra("gender", gender);
						intent.putExtra("grade", grade);
						startActivity(intent);
					}
				});
		mBuilder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		mBuilder.show();
	}

	private BroadcastReceiver jumpModeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Starts the stored mode only when the broadcast names this tab; a missing TAB_NAME
			// extra makes selectedFrag null and equals throws.
			String selectedFrag = intent.getStringExtra("TAB_NAME");
			if (selectedFrag.equals(TAB_NAME)) {
				startJump(mJumpMode);
			}
		}
	};

	// 决定开始什么跳绳模式
	private void startJump(String jumpMode) {
		// Auto-connect is stopped before checking the connection; only the competition mode
		// restarts it.
		mainActivity.stopAutoConnect();
		// Nothing starts unless the connection check for this tab passes; the receiver then
		// retries with the stored mode.
		if (mainActivity.checkBTConnectState(TAB_NAME)) {
			switch (jumpMode) {
			case "mode_free_jump":
				startJumpActivity("mode_free_jump");
				break;
			case "mode_jump_training":
				startJumpActivity("mode_jump_training");
				break;
			case "mode_limit_time_jump":
				startJumpActivity("mode_limit_time_jump");
				break;
			case "mode_jump_exam":
				// Exam mode first asks for gender and grade; the dialog then starts JumpActivity
				// itself.
				showExaminationDialog();
				break;
			case "mode_strong_heart":
				startJumpActivity("mode_strong_heart");
				break;
			case "mode_jump_competition":
				startActivity(new Intent(mainActivity,
						JumpCompetitionActivity.class));
				mainActivity.autoConnectDevice();
				break;
			default:
				break;
			}
		}
	}

	// 启动跳绳界面
	private void startJumpActivity(String jumpMode) {
		Intent intent = new Intent(mainActivity, JumpActivity.class);
		intent.putExtra("jump_mode", jumpMode);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mainActivity is null only if the fragment was never attached, in which case the receiver
		// was never registered.
		if (mainActivity != null) {
			mainActivity.unregisterReceiver(jumpModeReceiver);
		}
	}
}
