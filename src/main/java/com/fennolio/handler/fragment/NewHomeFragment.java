/*
 * Shows today's jump-rope and step totals on the home screen, converts them into calories and
 * bowls of rice, and starts jump sessions, the board screen or a watermarked screenshot share.
 * Receivers are registered in onAttach and removed in onDestroy: the global one turns a mode
 * broadcast into a free jump, and the local one reloads the user or redraws the step figures. Each
 * onResume runs InitTodayData on a background thread to read today's counts and targets, then
 * redraws. handleStepUI combines mJumpCals with step calories and is called both from onResume and
 * from that task, so the first totals shown may use the previous jump calories.
 */
package com.fennolio.handler.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.BoardActivity;
import com.fennolio.handler.activity.JumpActivity;
import com.fennolio.handler.activity.JumpCompetitionActivity;
import com.fennolio.handler.activity.MainActivity;
import com.fennolio.handler.bean.User;
import com.fennolio.handler.sqlite.SQLiteHelper;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.Preferences;
import com.fennolio.handler.utils.PreferencesUtils;
import com.fennolio.handler.view.CustomShareBoard;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.util.Calendar;

public class NewHomeFragment extends Fragment implements View.OnClickListener {
	/**
	 * The preference key and the only value that marks the guide as seen; any other value,
	 * including the empty default, makes the start button show the guide instead of starting a
	 * jump.
	 */
	private static final String IF_HAS_SHOW_GUIDE_PAGE="if_has_show_guide_page";
	private static final String HAS_SHOW_GUIDE_PAGE = "has_show_guide_page";
	private static final String TAB_NAME = "TAB_HOME";
	private ImageView scoreBoardIcon;
	private ImageView shareIcon;
	private TextView mJumpCountsText;
	private TextView jumpCalsText;
	private TextView mStepCountText;
	private TextView mStepCalsText;
	private TextView mTotalCalsText;
	private TextView mRiceBowlCountsText;
	private TextView startJumpText;
	private Context mContext;

	/**
	 * Mode used by the start button; nothing in this class reassigns it, so the button always
	 * starts a free jump.
	 */
	private String mJumpMode = "mode_free_jump";

	/**
	 * Weight of the current user, refreshed in onResume before handleStepUI so that step calories
	 * use the selected user.
	 */
	private float mBodyWeight;

	/**
	 * Jump calories taken from todayData[2]; this stays 0 until the first InitTodayData completes.
	 */
	private int mJumpCals;
	private RelativeLayout mRootView;
	
	// 获取当天的跳绳数据：0-跳绳次数，2-跳绳热量
	private int[] todayData = new int[4];
	/**
	 * Replaced wholesale by the array that SQLiteHelper returns; only targets[0] is read, and only
	 * for logging.
	 */
	private int[] targets = new int[3];
	private LocalBroadcastManager mLocalBR;
	private User mUser;

	@Override
	public void onAttach(Activity context) {
		super.onAttach(context);
		mContext = context;
		mUser = AppUtils.getCurrentUser(mContext);
		Log.d("crx", "mContext=" + mContext);
		// Registered once here and unregistered in onDestroy, since the mode switch arrives while
		// the device screen covers this one. jumpModeReceiver is a global receiver tied to
		// mContext, while mCHReceiver is local to the app.
		IntentFilter jumpModeIntentFilter = new IntentFilter(
				"com.egergen.jump_mode");
		mContext.registerReceiver(jumpModeReceiver, jumpModeIntentFilter);
		mLocalBR = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refresh_target");
		intentFilter.addAction("refresh_data");
		intentFilter.addAction("com.fennolio.handler.step.counter");
		mLocalBR.registerReceiver(mCHReceiver, intentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_new_home, container,
				false);
		initViews(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Started before the user and weight are reloaded; its onPostExecute runs later on the
		// main thread and calls handleStepUI again with fresh jump calories.
		new InitTodayData().execute();
		
		// 获取用户手动更改的当前用户
		mUser = AppUtils.getCurrentUser(getActivity());
		mBodyWeight = mUser.getWeight();
		// 刷新界面上步数和热量消耗信息
		handleStepUI();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receivers registered in onAttach.
		if (mContext != null) {
			mContext.unregisterReceiver(jumpModeReceiver);
		}
		if (mLocalBR != null) {
			mLocalBR.unregisterReceiver(mCHReceiver);
		}
	}

	private void initViews(View parentView) {
		scoreBoardIcon = (ImageView) parentView.findViewById(R.id.score_board);
		shareIcon = (ImageView) parentView.findViewById(R.id.share);
		mJumpCountsText = (TextView) parentView
				.findViewById(R.id.jump_time_number);
		mTotalCalsText = (TextView) parentView.findViewById(R.id.total_cals);

		jumpCalsText = (TextView) parentView
				.findViewById(R.id.jump_calorie_counts);
		mStepCountText = (TextView) parentView.findViewById(R.id.step_counts);
		mStepCalsText = (TextView) parentView
				.findViewById(R.id.step_calorie_counts);
		mRiceBowlCountsText = (TextView) parentView
				.findViewById(R.id.energy_consumed);
		startJumpText = (TextView) parentView.findViewById(R.id.home_start_jump);

		shareIcon.setOnClickListener(this);
		scoreBoardIcon.setOnClickListener(this);
		startJumpText.setOnClickListener(this);
		
		mRootView=(RelativeLayout) parentView.findViewById(R.id.root_view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share:// 以图片的方式分享全屏截屏结果
			// Captured before the asynchronous avatar load, so the share image shows the screen as
			// it was when tapped.
			final Bitmap screenBitmap=AppUtils.turnViewToBitmap(mRootView);
			// The avatar is loaded off the main thread; the board opens once it has arrived or failed.
			ImageLoader.getInstance().loadImage("http://203.0.113.10:8080"+mUser.getIcon_path(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// A failed load takes the same path with a null icon, so a share is still
					// offered without the avatar.
					onLoadingComplete(imageUri, view, null);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap iconBitmap) {
					// The home screen may have been closed while the avatar loaded.
					if (getActivity() == null) {
						return;
					}
					Bitmap bitmap = AppUtils.createWaterMaskImage(getActivity(), screenBitmap, iconBitmap, mUser.getName(), Color.WHITE);
					String path = null;
					try {
						// A failed save leaves path null, so no share board is shown and the
						// exception is only printed.
						path = AppUtils.saveFile(bitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (path != null) {
						CustomShareBoard shareBoard = new CustomShareBoard(
								getActivity(), bitmap, path);
						shareBoard.showAtLocation(getActivity().getWindow()
								.getDecorView(), Gravity.BOTTOM, 0, 0);
					}
				}
			});
			break;
		case R.id.score_board:// 跳转到看板界面
			startActivity(new Intent(getActivity(), BoardActivity.class));
			break;
		case R.id.home_start_jump:
			// The first tap shows the guide and records it as seen without starting a jump; later
			// taps start the mode held in mJumpMode.
			if(getIfHasShowGuidePage().equals(HAS_SHOW_GUIDE_PAGE)){
				startJump(mJumpMode);
			}else{
				showGuidePage();
				setHasShowGuidePage();
			}
			break;
		}
	}

	/**
	 * The host must be MainActivity, since the context is cast to it. Auto-connect is stopped
	 * first, and the mode is dispatched only when checkBTConnectState accepts this tab; an unknown
	 * mode string starts nothing. Competition mode opens its own activity and then restarts
	 * auto-connect, the exam mode goes through a gender and grade dialog, and the other modes go
	 * straight to JumpActivity.
	 */
	private void startJump(String jumpMode) {
		((MainActivity) mContext).stopAutoConnect();
		if (((MainActivity) mContext).checkBTConnectState(TAB_NAME)) {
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
				startJumpExamination();
				break;
			case "mode_strong_heart":
				startJumpActivity("mode_strong_heart");
				break;
			case "mode_jump_competition":
				startActivity(new Intent(mContext, JumpCompetitionActivity.class));
				((MainActivity) mContext).autoConnectDevice();
				break;
			}
		}
	}

	/**
	 * Passes the mode to JumpActivity as the "jump_mode" extra.
	 */
	private void startJumpActivity(String jumpMode) {
		Intent intent = new Intent(mContext, JumpActivity.class);
		intent.putExtra("jump_mode", jumpMode);
		startActivity(intent);
	}

	/**
	 * Offers gender and grade pickers whose values index the same arrays that are shown as labels.
	 * On OK the selected labels themselves, not their indices, go to JumpActivity along with the
	 * exam mode; for example, picker values 1 and 2 send the second gender label and the third
	 * grade label.
	 */
	private void startJumpExamination() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
		LayoutInflater flater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = flater.inflate(R.layout.dialog_examination_item, null);
		final NumberPicker genderPicker = (NumberPicker) dialogView
				.findViewById(R.id.gender_picker);
		final String[] genders = { getString(R.string.gender_male),
				getString(R.string.gender_female) };
		genderPicker.setDisplayedValues(genders);// 显示男女选项
		genderPicker.setMaxValue(0);
		genderPicker.setMaxValue(genders.length-1);
		genderPicker.setValue(0);

		final NumberPicker gradePicker = (NumberPicker) dialogView
				.findViewById(R.id.grade_picker);
		final String[] grades = { getString(R.string.grade_1),
				getString(R.string.grade_2), getString(R.string.grade_3),
				getString(R.string.grade_4), getString(R.string.grade_5),
				getString(R.string.grade_6) };
		gradePicker.setDisplayedValues(grades);// 显示年级选项
		gradePicker.setMinValue(0);
		gradePicker.setMaxValue(grades.length - 1);
		gradePicker.setValue(0);

		mBuilder.setView(dialogView);
		mBuilder.setTitle(getString(R.string.choose_gender_grade));
		mBuilder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String gender = genders[genderPicker.getValue()];
						String grade = grades[gradePicker.getValue()];
						Intent intent = new Intent(mContext, JumpActivity.class);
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

	/**
	 * Whatever mode the broadcast carries, a matching TAB_NAME extra starts a free jump, and other
	 * tabs are ignored.
	 */
	private BroadcastReceiver jumpModeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String tabName = intent.getStringExtra("TAB_NAME");
			if (TAB_NAME.equals(tabName)) {
				startJump("mode_free_jump");
			}
		}
	};
	
	private BroadcastReceiver mCHReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("crx", "接收到切换账户广播");
			String action = intent.getAction();
			// The filter registered in onAttach does not contain "com.fennolio.edit_personal_info",
			// so that branch is never reached.
			if ("refresh_data".equals(action)) {
				mUser = AppUtils.getCurrentUser(context);
			}else if ("refresh_target".equals(action)) {
				// 目标刷新时无需处理
			} else if("com.fennolio.edit_personal_info".equals(action)){
				Log.d("crx", "edit personal info");
				mUser = AppUtils.getCurrentUser(getActivity());
			}else if ("com.fennolio.handler.step.counter".equals(action)){
				// The extra is only logged; the steps on screen come from Preferences inside
				// handleStepUI.
				int stepsSinceBoot =  intent.getIntExtra("StepCountSinceBoot", 0);
				Log.d("ender", "INTENT_ACTION_STEP_COUNTER = "+stepsSinceBoot);
			    handleStepUI();
			}
		}
	};

	private class InitTodayData extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// mContext, since the fragment may have left its activity before the task runs.
			int uid = PreferencesUtils.getInt(mContext,
					"uid");
			Log.d("crx", "uid=" + uid);
			todayData = SQLiteHelper.getTodayData(mContext,
					String.valueOf(uid));
			targets = SQLiteHelper.getSportsPlan(mContext,
					String.valueOf(uid));
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// handleStepUI needs getResources, which throws once the fragment has left its activity.
			if (!isAdded()) {
				return;
			}
			// Only indices 0 and 2 of the four loaded values are shown here.
			mJumpCountsText.setText(String.valueOf(todayData[0]));
			mJumpCals=todayData[2];
			jumpCalsText.setText(String.valueOf(mJumpCals));
			handleStepUI();
			Log.d("crx", "jumpTarget=" + targets[0]);
			super.onPostExecute(aVoid);
		}
	}

	/**
	 * The steps shown are the stored count minus a baseline saved on the first call of each day.
	 * With a stored date equal to today, 5200 stored steps and a baseline of 5000, it shows 200.
	 * On the first call of a new day it saves the date and the current count as the baseline and
	 * shows 0. The date key uses Calendar.MONTH, which is zero-based, so the key only has to match
	 * itself.
	 */
	private void handleStepUI() {
		String today = Calendar.getInstance().get(Calendar.YEAR) + ":"
				+ Calendar.getInstance().get(Calendar.MONTH) + ":"
				+ Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		String stepDate = Preferences.getStepDate(mContext);
		int steps = Preferences.getStepCount(mContext);
		int finalSteps = 0;
		int firstStepCount=Preferences.getFirstStepCount(mContext);
		if (stepDate != null && stepDate.equals(today)) {
			finalSteps=steps-firstStepCount;
		} else {
			Preferences.setStepDate(mContext, today);
			Preferences.setFirstStepCount(mContext, steps);
		}
		//显示计步器测试的步数
		mStepCountText.setText(String.valueOf(Math.abs(finalSteps)));
		// Calories per step are weight × 0.708 × 60 cm / 100000; for a 60 kg user, 1000 steps give
		// 60 × 0.708 × 60 / 100000 × 1000 ≈ 25.5, shown with one decimal.
		double finalStepCals = finalSteps
				* (mBodyWeight * METRIC_WALKING_FACTOR * GROWN_MAN_STEP_LENGTH_IN_CENTIMETERS / 100000.0);
		mStepCalsText.setText(String.format("%.01f", Math.abs(finalStepCals)));
		// 显示总消耗热量
		mTotalCalsText.setText(String.valueOf(Math.abs((int)(mJumpCals + finalStepCals))));
		// 计算米饭碗数
		handleRiceBowlCounts(mJumpCals + finalStepCals);
	}

	private static double METRIC_WALKING_FACTOR = 0.708;
	private static int GROWN_MAN_STEP_LENGTH_IN_CENTIMETERS = 60;

	/**
	 * Divides the total by 116 calories per bowl and formats the result through the
	 * rice_bowl_counts string, so 125.488 gives about 1.08; getResources requires the fragment to
	 * be attached.
	 */
	private void handleRiceBowlCounts(double total_kals) {
		// 每碗米饭的卡路里
		float kal_of_rice = 116;
		mRiceBowlCountsText.setText(String.format(getResources().getString(
				R.string.rice_bowl_counts), total_kals / kal_of_rice));
	}
	private String getIfHasShowGuidePage(){
		return PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(IF_HAS_SHOW_GUIDE_PAGE, "");
	}
	/**
	 * commit writes synchronously, so the flag is stored by the time this returns.
	 */
	private void setHasShowGuidePage(){
		SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor=preferences.edit();
		editor.putString(IF_HAS_SHOW_GUIDE_PAGE, HAS_SHOW_GUIDE_PAGE);
		editor.commit();
	}

	/**
	 * A full-screen dialog that moves to the next guide image on each button press and closes once
	 * getPageResourceId returns 0.
	 */
	private void showGuidePage() {
		final Dialog dialog = new Dialog(getActivity(),R.style.dialog_guide_img);
		View dialogView = getActivity().getLayoutInflater().inflate(
				R.layout.guide_page_layout, null);
		final ImageView mImage = (ImageView) dialogView
				.findViewById(R.id.guide_page_pic);
		Button button = (Button) dialogView.findViewById(R.id.next_guide_page);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int resourceId = getPageResourceId(pageNum);
				if (resourceId != 0) {
					mImage.setImageResource(resourceId);
					pageNum++;
				} else {
					dialog.dismiss();
				}
			}
		});

		dialog.setContentView(dialogView);
		WindowManager.LayoutParams lay = dialog.getWindow().getAttributes();
		lay.width = WindowManager.LayoutParams.MATCH_PARENT;
		lay.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lay);
		dialog.show();
	}

	/**
	 * The next guide page to show; as a field it is not reset when the dialog closes, so it keeps
	 * its value for the fragment's lifetime.
	 */
	private int pageNum = 1;

	/**
	 * Maps presses to images: pageNum values 1 to 4 give guide_page_2 to guide_page_5, and 5 or
	 * more give 0, which closes the dialog. Four presses therefore show four further pages, and
	 * the fifth press dismisses the dialog.
	 */
	private int getPageResourceId(int num) {
		int resID = 0;
		switch (num) {
		case 1:
			resID = R.drawable.guide_page_2;
			break;
		case 2:
			resID = R.drawable.guide_page_3;
			break;
		case 3:
			resID = R.drawable.guide_page_4;
			break;
		case 4:
			resID = R.drawable.guide_page_5;
			break;
		default:
			break;
		}
		return resID;
	}
}
