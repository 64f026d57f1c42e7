/*
 * Shows the home screen: today's calories, steps and jumps, progress toward the chosen goal, this
 * week's or month's totals and a list of recent days. When the activity is created, an AsyncTask
 * loads history and today's figures from SQLite off the main thread, and its onPostExecute fills
 * every view and wires the listeners. Goals come from the stored sports plan or, failing that,
 * from the current user. The chosen sport type lives in default SharedPreferences and selects
 * which figure drives the progress text and tips. A local "refresh_data" broadcast reruns the
 * whole load.
 */
package com.fennolio.handler.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.MainActivity;
import com.fennolio.handler.activity.WheelSetActivity;
import com.fennolio.handler.bean.HistoryData;
import com.fennolio.handler.bean.User;
import com.fennolio.handler.sqlite.SQLiteHelper;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.ImageLoadOptions;
import com.fennolio.handler.utils.PreferencesUtils;
import com.fennolio.handler.view.CircleImageView;
import com.fennolio.handler.view.CustomShareBoard;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Subclass of the support Fragment that also handles clicks on the history "more/fold" text
 * through its own onClick.
 */
@SuppressLint("ValidFragment")
public class HomeFragment extends Fragment implements OnClickListener{

	public interface ServiceBindedListener {
		void onBind();
    }

	/**
	 * The only message code handled by AvoidLeakHandler; each such message advances the progress
	 * bar animation by one step.
	 */
	private static final int MSG_WHAT_PROGRESS_ANIMATION = 1;
	private RelativeLayout mCalContainer;
	private RelativeLayout mStepContainer;
	private RelativeLayout mJumpContainer;
	private RelativeLayout mStatiStepContainer;
	private ImageView mCalBg;
	private ImageView mStepBg;
	private ImageView mJumpBg;
	private CircleImageView mIcon;
	private TextView mTitle;
	private TextView mCalUnitContainer;
	private TextView mCalUnit;
	private TextView mCals;
	private TextView mStepUnitContainer;
	private TextView mStepUnit;
	private TextView mSteps;
	private TextView mJumpUnitContainer;
	private TextView mJumpUnit;
	private TextView mJumps;
	private ImageButton mShareBtn;
	private com.fennolio.handler.view.Progress mProgressbar;
	private TextView mTargetText;
	private TextView mProgressText;
	private TextView mTypeText;
	private TextView mCircleBack;
	/**
	 * mProgress and mTarget hold the figure and goal of the selected sport type; refreshUIDataShow
	 * sets them.
	 */
	private int mProgress = 0;
	private int mTarget = 0;
	private int mStep = 0;
	private MainActivity mMainActivity;
	private int mAnimateProgress;
	private LayoutInflater mInfalter;
	/*
	 * 主页界面的数据
	 */
	private int target_jumps;
	private int target_steps;
	private int target_cals;
	/**
	 * Today's figures loaded from todayData in onPostExecute: index 0 is jumps, 1 steps, 2 jump
	 * calories and 3 step calories.
	 */
	private int oldJumps;
	private int oldSteps;
	private float oldStepCals;
	private int oldJumpCals;
	/**
	 * currentSteps and currentStepCals are copies of the loaded step values; the displayed calorie
	 * total adds the truncated step calories to the jump calories.
	 */
	private int currentSteps;
	private float currentStepCals;
	private User mUser;
	/**
	 * Holds the fragment only weakly, so a queued animation message cannot keep a destroyed
	 * fragment in memory.
	 */
	private AvoidLeakHandler mHandler = new AvoidLeakHandler(this);
	/*
	 * 本周统计相关组件
	 */

    private TextView mDateText; //显示日期
    private TextView mTips; //显示运动目标
    private TextView mTotalCals;
    private TextView mTotalSteps;
    private TextView mTotalJumps;
    /**
     * Replaced by the list the background task reads, and reversed in place by setupWeekList, so
     * later readers see it oldest day first.
     */
    private List<HistoryData> historyData= new ArrayList<HistoryData>();//数据库历史数据
    private Button mWeekBtn;
    private Button mMonthBtn;
    /**
     * True shows this week's totals, false this month's; it starts true in onCreateView and is
     * flipped by the two buttons.
     */
    private boolean mIsWeekStatistics; //是否是周统计数据

	/*
	 * 历史记录相关组件
	 */
	private LinearLayout mListContainer;
	private TextView mMoreNarrow;
	private int todayData[] = new int[4];//今日数据
	// 本地存储的键
	private static final String CURRENT_SPORT_TYPE = "current_sport_type"; // 当前运动类型
	private static final String CAL="caluli";
	private static final String STEP="step";
	private static final String JUMP="jump";
	/**
	 * Read from the "index" preference in onViewCreated.
	 */
	private int mCheckPosition;
	/**
	 * The receiver is registered in onActivityCreated and unregistered in onDestroyView; keep the
	 * two calls paired.
	 */
	private LocalBroadcastManager mLBM;
	private LinearLayout mOutContainer ;
	@Override
	public void onAttach(Activity activity) {
		// 注意转型
		super.onAttach(activity);
		// The cast fails with ClassCastException if the host activity is not MainActivity; the
		// methods below all use this reference for preferences, SQLite and the user.
		mMainActivity = (MainActivity) activity;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		mInfalter = inflater;
		// 运动进度条和目标
		mProgressbar = (com.fennolio.handler.view.Progress)view.findViewById(R.id.progressbar);
		// The bar starts on a software layer; animateProgressbar switches it to hardware only
		// while an animation runs.
		mProgressbar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// 历史记录列表
		mListContainer = (LinearLayout)view.findViewById(R.id.list_container);
		
		mShareBtn = (ImageButton)view.findViewById(R.id.share);
		mIcon = (CircleImageView)view.findViewById(R.id.user_icon);

		mCalContainer = (RelativeLayout)view.findViewById(R.id.cal_container);
		mStepContainer = (RelativeLayout)view.findViewById(R.id.walk_container);
		mJumpContainer = (RelativeLayout)view.findViewById(R.id.jump_container);
		mStatiStepContainer = (RelativeLayout)view.findViewById(R.id.staticsStepContainer);
		mCalBg = (ImageView)view.findViewById(R.id.cal_bg);
		mStepBg = (ImageView)view.findViewById(R.id.walk_bg);
		mJumpBg = (ImageView)view.findViewById(R.id.jump_bg);
		
		mTitle = (TextView)view.findViewById(R.id.title);
		mCalUnitContainer = (TextView)view.findViewById(R.id.cal_unit_container);
		mCalUnit = (TextView)view.findViewById(R.id.cal_unit);
		mCals = (TextView)view.findViewById(R.id.cals);
		mStepUnitContainer = (TextView)view.findViewById(R.id.walk_unit_container);
		mStepUnit = (TextView)view.findViewById(R.id.step_unit);
		mSteps = (TextView)view.findViewById(R.id.steps);
		mCircleBack = (TextView)view.findViewById(R.id.circle_back_text);
		mJumpUnitContainer = (TextView)view.findViewById(R.id.jump_unit_container);
		mJumpUnit = (TextView)view.findViewById(R.id.jump_unit);
		mJumps = (TextView)view.findViewById(R.id.jumps);
		mTypeText = (TextView)view.findViewById(R.id.type);
		mTargetText = (TextView)view.findViewById(R.id.target);
		mProgressText = (TextView)view.findViewById(R.id.progress);
		mDateText = (TextView)view.findViewById(R.id.date_text);
		mTotalCals = (TextView)view.findViewById(R.id.consumed_cals);
		mTotalSteps = (TextView)view.findViewById(R.id.walk_steps);
		mTotalJumps = (TextView)view.findViewById(R.id.jump_counts);
		mWeekBtn = (Button)view.findViewById(R.id.week_text);
		mMonthBtn = (Button)view.findViewById(R.id.month_text);
		mTips = (TextView)view.findViewById(R.id.tips);
		mMoreNarrow = (TextView)view.findViewById(R.id.tv_list_more);
		mMoreNarrow.setOnClickListener(this);
		// The week view is the default selection, matching the initial mIsWeekStatistics value.
		mIsWeekStatistics = true;
		mWeekBtn.setSelected(true); //默认是选中周
		mOutContainer =(LinearLayout)view.findViewById(R.id.layout_out_container);
		return view;
	}
	/**
	 * Both buttons set the statistics mode, swap their selected state and redraw the date label
	 * and totals from the history already loaded; no database read happens here.
	 */
	private void setupWeekAndMonthButton(){
		mWeekBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mIsWeekStatistics = true;
				mWeekBtn.setSelected(true);
				mMonthBtn.setSelected(false);
				refershWeekOrMonthData();
			}
		});
		mMonthBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsWeekStatistics = false;
				mWeekBtn.setSelected(false);
				mMonthBtn.setSelected(true);
				refershWeekOrMonthData();
			}
		});
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		//读取保存的index标记
		mCheckPosition = PreferencesUtils.getInt(getActivity(), "index", 0);
		Log.d("crx", "onViewCreated mCheckPosition="+mCheckPosition);
		mUser = AppUtils.getCurrentUser(mMainActivity);
		Log.d("crx", "mUser_1="+mUser);

	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The task's onPostExecute runs on the main thread only after this method returns, so
		// initTargets below has always set the goals before the views use them.
		new InitHomeFragmentAsyn().execute();
		initTargets();//初始化目标
		mLBM = LocalBroadcastManager.getInstance(mMainActivity);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("refresh_data");
		intentFilter.addAction("refresh_week_data");
		// Both actions are registered, but the receiver returns at once on "refresh_week_data".
		mLBM.registerReceiver(mBroacastReceiver, intentFilter);
	}
	
	/**
	 * Called after the totals are computed, because setupWeekList reverses the shared history
	 * list.
	 */
	private void initHistoryData(){
		//初始化历史数据		
		if(historyData !=null && historyData.size()>0){
			//如果有历史数据，才显示历史记录数据
			setupWeekList(historyData);//历史数据呈现在列表中;
		}
	}
	/**
	 * The plan array is read as jumps, steps, calories at indexes 0 to 2. If it is null or any of
	 * those is 0, all three goals come from mUser instead, so one missing goal replaces the whole
	 * plan.
	 */
	private void initTargets(){
		int uid = PreferencesUtils.getInt(mMainActivity, "uid");
		int[] targets = SQLiteHelper.getSportsPlan(mMainActivity, String.valueOf(uid));
		if(targets == null || targets[0] == 0 || targets[1] == 0 || targets[2] == 0){
			Log.d("crx", "targets==null");
			target_jumps = mUser.getTarget_jumps();
			target_steps = mUser.getTarget_steps();
			target_cals = mUser.getTarget_cals();
		}
		else{
			Log.d("crx", "targets!=null");
			target_jumps = targets[0];
			target_steps = targets[1];
			target_cals = targets[2];
		}
		
	}
	private void setupSportTypeListeners(){
		
		
		// A tap makes calories the selected type for the progress area and stores that choice, so
		// the next refreshUIDataShow keeps it.
		mCalContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setupCalContainer();
				
				saveCurrentSportType(CAL);
			}
		});
		// Returning false leaves the long press unconsumed, so the view's click listener also runs
		// when the finger lifts and the type is switched as well as the goal editor opened.
		mCalContainer.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(getActivity(), WheelSetActivity.class);
				intent.putExtra("item", WheelSetActivity.CALORIE);
				startActivity(intent);
				return false;
			}
		});
		mStepContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setupStepContainer();
				saveCurrentSportType(STEP);
			}
		});
		mStepContainer.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(getActivity(), WheelSetActivity.class);
				intent.putExtra("item", WheelSetActivity.STEP);
				startActivity(intent);
				return false;
			}
		});
		mJumpContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setupJumpContainer();
				saveCurrentSportType(JUMP);
			}
		});
		mJumpContainer.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(getActivity(), WheelSetActivity.class);
				intent.putExtra("item", WheelSetActivity.JUMP);
				startActivity(intent);
				return false;
			}
		});
	}

	
	/**
	 * Highlights the calorie tile, greys the other two, then shows the calorie goal and today's
	 * calories. Example: 12.7 step calories and 30 jump calories give 12 + 30 = 42; with a goal of
	 * 300, the integer percent is 4200 / 300 = 14.
	 */
	private void setupCalContainer(){
		 mTypeText.setText(getString(R.string.calorie));
		 // 动态切换图片和字体颜色
		 mCalBg.setVisibility(View.VISIBLE);
		 mStepBg.setVisibility(View.INVISIBLE);
		 mJumpBg.setVisibility(View.INVISIBLE);
		 
		 mCalUnitContainer.setTextColor(getResources().getColor(R.color.app_theme_green));
		 mCalUnitContainer.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_fire, 0, 0, 0);
		 mCalUnit.setTextColor(getResources().getColor(R.color.app_theme_green));
		 mCals.setTextColor(getResources().getColor(R.color.app_theme_green));
		 mStepUnitContainer.setTextColor(getResources().getColor(R.color.font_gray_light));
		 mStepUnitContainer.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_step, 0, 0, 0);
		 mStepUnit.setTextColor(getResources().getColor(R.color.font_gray_light));
		 mSteps.setTextColor(getResources().getColor(R.color.font_gray_dark));
		 mJumpUnitContainer.setTextColor(getResources().getColor(R.color.font_gray_light));
		 mJumpUnitContainer.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_jump, 0, 0, 0);
		 mJumpUnit.setTextColor(getResources().getColor(R.color.font_gray_light));
		 mJumps.setTextColor(getResources().getColor(R.color.font_gray_dark));

			mTargetText.setText(getString(R.string.goal)+" "+target_cals);
			int calCount = (int)currentStepCals+oldJumpCals;
			mProgressText.setText(String.valueOf(calCount));

		int percent=(calCount*100)/target_cals;
	 	setTextTips(percent);

	}
	/**
	 * commit writes synchronously, so getCurrentSportType sees the new value right away.
	 */
	private void saveCurrentSportType(String sportType){
		SharedPreferences  mSP = PreferenceManager.getDefaultSharedPreferences(mMainActivity);
		SharedPreferences.Editor editor= mSP.edit();
		editor.putString(CURRENT_SPORT_TYPE, sportType);
		editor.commit();
	}
	/**
	 * Returns STEP when no type has been saved yet, so steps drive the progress area on first
	 * launch.
	 */
	private String getCurrentSportType(){
		SharedPreferences  mSP = PreferenceManager.getDefaultSharedPreferences(mMainActivity);
		return mSP.getString(CURRENT_SPORT_TYPE, STEP);//默认为步数
	}
	/**
	 * Same highlighting as setupCalContainer but for steps; only the type label is guarded by
	 * isAdded, the rest calls getResources directly.
	 */
	private void setupStepContainer(){
		if (isAdded()) {
			 mTypeText.setText(getResources().getString(R.string.step));
		}
		
		 mCalBg.setVisibility(View.INVISIBLE);
		 mStepBg.setVisibility(View.VISIBLE);
		 mJumpBg.setVisibility(View.INVISIBLE);
		 mCalUnitContainer.setTextColor(getResources().getColor(R.color.font_gray_light));
		 mCalUnitContainer.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_fire, 0, 0, 0);
		 mCalUnit.setTextColor(getResources().getColor(R.color.font_gray_light));
		 mCals.setTextColor(getResources().getColor(R.color.font_gray_dark));
		 mStepUnitContainer.setTextColor(getResources().getColor(R.color.app_theme_green));
		 mStepUnitContainer.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_step, 0, 0, 0);
		 mStepUnit.setTextColor(getResources().getColor(R.color.app_theme_green));
		 mSteps.setTextColor(getResources().getColor(R.color.app_theme_green));
		 mJumpUnitContainer.setTextColor(getResources().getColor(R.color.font_gray_light));
		 mJumpUnitContainer
				 .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_jump, 0, 0, 0);
		 mJumpUnit.setTextColor(getResources().getColor(R.color.font_gray_light));
		 mJumps.setTextColor(getResources().getColor(R.color.font_gray_dark));

			mTargetText.setText(getString(R.string.goal)+" "+target_steps);
			int stepCount = currentSteps;

			mProgressText.setText(String.valueOf(stepCount));
		// Integer percent, e.g. 4500 steps against a goal of 6000 gives 450000 / 6000 = 75.
		int percent=(stepCount*100)/target_steps;
		setTextTips(percent);

	}
	/**
	 * Jump variant: highlights the jump tile and measures progress with today's stored jump count,
	 * which has no separate current value.
	 */
	private void setupJumpContainer(){
		if (isAdded()) {
			 mTypeText.setText(getString(R.string.jump));
		}
		
		 mCalBg.setVisibility(View.INVISIBLE);
		 mStepBg.setVisibility(View.INVISIBLE);
		 mJumpBg.setVisibility(View.VISIBLE);
		 mCalUnitContainer.setTextColor(getResources().getColor(R.color.font_gray_light));
		 mCalUnitContainer.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_fire, 0, 0, 0);
		 mCalUnit.setTextColor(getResources().getColor(R.color.font_gray_light));
		 mCals.setTextColor(getResources().getColor(R.color.font_gray_dark));
		 mStepUnitContainer.setTextColor(getResources().getColor(R.color.font_gray_light));
		 mStepUnitContainer.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_step, 0, 0, 0);
		 mStepUnit.setTextColor(getResources().getColor(R.color.font_gray_light));
		 mSteps.setTextColor(getResources().getColor(R.color.font_gray_dark));
		 mJumpUnitContainer.setTextColor(getResources().getColor(R.color.app_theme_green));
		 mJumpUnitContainer
				 .setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.home_jump, 0, 0, 0);
		 mJumpUnit.setTextColor(getResources().getColor(R.color.app_theme_green));
		 mJumps.setTextColor(getResources().getColor(R.color.app_theme_green));

			mTargetText.setText(getString(R.string.goal)+" "+target_jumps);
			int jumpCount = oldJumps;
			 
			mProgressText.setText(String.valueOf(jumpCount));
			int percent=(jumpCount*100)/target_jumps;
			setTextTips(percent);

	}

	/**
	 * Fills the header with the user's name and avatar and wires the share button; it needs mUser
	 * loaded.
	 */
	private void setupActionBarViews(){
		mTitle.setText(mUser.getName());
		mIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// With no icon path stored, a built-in avatar is chosen by gender; otherwise the path is
		// appended to a fixed server base and loaded with Universal Image Loader.
		if (TextUtils.isEmpty(mUser.getIcon_path())) {
			if(mUser.isMale()){
	            Log.e("yexiaoli","true");
				mIcon.setImageResource(R.drawable.ic_avatar_male);
			}else{
	            Log.e("yexiaoli","false");
				mIcon.setImageResource(R.drawable.ic_avatar_female);
			}
		} else {
			ImageLoader.getInstance().displayImage("http://203.0.113.1:8080".concat(mUser.getIcon_path()), mIcon, ImageLoadOptions.getOptions());
            Log.e("yexiaoli","have");

		}

		
		mShareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				   // 将布局转换成bitmap
				Bitmap bitmap = AppUtils.turnViewToBitmap(mOutContainer);
				String path = null;
				try {
					// 保存bitmap，获取path
					path = AppUtils.saveFile(bitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// 如果图片保存到本地了，使用shareboard，分享事件
				if(path!=null){
				CustomShareBoard shareboard =new CustomShareBoard(getActivity(), bitmap, path);
				shareboard.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);		
				}
			}
		});
	}

	/**
	 * One animation step: draws the current value, and while it is still below mProgress adds
	 * mStep and posts the same message again, so the loop runs through the handler until the value
	 * reaches mProgress, then restores the software layer and drops any queued step.
	 */
	private void animateProgressbar() {
		mProgressbar.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		mProgressbar.setProgress(mAnimateProgress/mTarget);
		if (mAnimateProgress < mProgress) {
			mAnimateProgress += mStep;
			mHandler.sendEmptyMessage(MSG_WHAT_PROGRESS_ANIMATION);
		}else {
			mProgressbar.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			mHandler.removeMessages(MSG_WHAT_PROGRESS_ANIMATION);
		}
	}
	  /**
	   * Rebuilds the history rows from scratch, oldest day first, skipping days with no jumps and
	   * no steps; the first drawn row hides its top divider.
	   */
	  private void setupWeekList(List<HistoryData> dayDatas) {
		  boolean isFirstItem = true;//初始化为true,第一个条目置false;
		  if(dayDatas!=null){
				//注意导入的数据库顺序是从今天往前推，故要先用Collections.reverse颠倒顺序
				  int rowHeight = 7;//每添加一条记录减1
				  // Reverses the caller's list itself, not a copy; with historyData this changes
				  // the shared field's order.
				  Collections.reverse(dayDatas);
				  mListContainer.removeAllViews();
				  for(HistoryData dayData : dayDatas){
					  //如果数据为空，跳过
					  if(dayData.getJumps()==0&&dayData.getSteps()==0) continue;
					  RelativeLayout item = (RelativeLayout)mInfalter.inflate(R.layout.list_item, mListContainer, false);
					  if(isFirstItem){
						  item.findViewById(R.id.divider_top).setVisibility(View.INVISIBLE);
						  isFirstItem =false;
					  }
					  TextView date = (TextView)item.findViewById(R.id.date);
					  TextView cals = (TextView)item.findViewById(R.id.consumed_cals);
					  TextView steps = (TextView)item.findViewById(R.id.walk_steps);
					  TextView jumps = (TextView)item.findViewById(R.id.jump_counts);
					  date.setText(dayData.getFormatDate());
					  cals.setText(String.valueOf(dayData.getStepCals()+dayData.getJumpCals()));
					  steps.setText(String.valueOf(dayData.getSteps()));
					  jumps.setText(String.valueOf(dayData.getJumps()));
					  mListContainer.addView(item);
					  
					  rowHeight--;
				  }
				//至少有两条记录时显示列表和更多按钮
				if(rowHeight<6){
					mListContainer.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mListContainer.getHeight());
					mListContainer.setLayoutParams(layoutParams);
					mMoreNarrow.setVisibility(View.VISIBLE);
				}
			}else{
				mListContainer.setVisibility(View.GONE);
				mMoreNarrow.setVisibility(View.GONE);
			}
		  
	  }	
	  
	/*
	 * 设置日期显示
	 */
	private void setupStatisticsDate(List<HistoryData> historyDatas, boolean isWeekStatistics){
		// An empty or null list shows the no-record text and skips the period label.
		if(historyDatas == null || historyDatas.size()<=0){
			mDateText.setText(getString(R.string.no_history_record));//没有数据
			return;
		}
		Calendar calendar = Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH)+1;//月份是基于0的，因此要加1
		if(isWeekStatistics){
			//周统计
			int week = calendar.get(Calendar.WEEK_OF_MONTH);
			if(month<10){
				mDateText.setText("0"+month+"/"+week);
			}else{
				mDateText.setText(month+"/"+week);
			}
		}else{
			//月统计
			int year = calendar.get(Calendar.YEAR);
			// Month labels read year/MM, with a leading zero for months 1 to 9.
			if(month<10){
				mDateText.setText(year+"/0"+month);
			}else{
				mDateText.setText(year+"/"+month);
			}
		}
	}
	
	/**
	 * Adds up calories (jump plus step), steps and jumps of the days that fall in the current week
	 * or month; with no history all three show 0.
	 */
	private void setupTotalStatistics(boolean isWeekStatistic){
		int totalCals = 0;
		int totalSteps = 0;
		int totalJumps = 0;
		if(historyData!=null&&historyData.size()>0){
			if(isWeekStatistic){
				//周统计
				for(HistoryData data : historyData){
					if(isCurrentWeek(data.getFormatDate())){
						totalCals+=(data.getJumpCals()+data.getStepCals());
						totalJumps+=data.getJumps();
						totalSteps+=data.getSteps();
					}
				}
			}else{
				//月统计
				for(HistoryData data : historyData){
					if(isCurrentMonth(data.getFormatDate())){
						totalCals+=(data.getJumpCals()+data.getStepCals());
						totalJumps+=data.getJumps();
						totalSteps+=data.getSteps();
					}
				}
			}
		}
		mTotalCals.setText(String.valueOf(totalCals));
		mTotalSteps.setText(String.valueOf(totalSteps));
		mTotalJumps.setText(String.valueOf(totalJumps));
	}
	
	/*
	 * 判断日期是否位于当月
	 */
	private boolean isCurrentMonth(String formateDate){
		boolean result = false;
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH)+1;
		String formatMonth;
		// Builds the "yyyy-MM" prefix, e.g. month 3 becomes the year followed by "-03".
		if(month<10){
			formatMonth = year+"-0"+month;
		}else{
			formatMonth = year+"-"+month;
		}
		// Dates shorter than seven characters cannot hold a year and month and count as outside
		// the month.
		if(formateDate.length()<7) return result;
		String subFormateDate = formateDate.substring(0, 7);//只比较年月
		if(formatMonth.equals(subFormateDate)){
			return true;
		}
		return result;
	}
	/**
	 * Compares calendar days, not times: both dates are parsed back from "yyyy-MM-dd" strings so
	 * each is at local midnight. On a parse failure the affected timestamp stays 0 and the
	 * difference is taken from that.
	 */
	private boolean isCurrentWeek(String formateDate){
		
		//取得当前时间
		SimpleDateFormat  sDate = new SimpleDateFormat("yyyy-MM-dd"); 
		String todayDateStr = sDate.format(new java.util.Date());
		long todayTime=0;
		long formateTime=0;
		try {
			//取得当前时间的时间戳
			java.util.Date todayDate = sDate.parse(todayDateStr);
			todayTime = todayDate.getTime();
			//计算formateDate距离今天的天数
			java.util.Date  delDate = sDate.parse(formateDate); 
			formateTime = delDate.getTime();
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		//今天星期几？周一为1，周日为7
		Calendar instance = Calendar.getInstance();
		int weekOfToday = instance.get(Calendar.DAY_OF_WEEK);
		// Converts Calendar's Sunday-first numbering to Monday = 1 through Sunday = 7, so the week
		// counted runs Monday to Sunday.
		if(weekOfToday==Calendar.SUNDAY){
			weekOfToday = 7;
		}else{
			weekOfToday--;
		}
		//计算是否在周内
		// Whole days between today and the given date; 86400000 is the number of milliseconds in a
		// day. For example, if today is Wednesday (3), a date 2 days earlier gives 2 < 3, which is
		// in the week. A date 3 days ahead gives 3 + 3 = 6 <= 7, which is also in the week.
		int deldays =(int) ((todayTime-formateTime)/(86400000l));
		if(deldays>=0){
			if(deldays<weekOfToday){
				return true;
			}
		}else{
			if(Math.abs(deldays)+weekOfToday<=7){
				return true;
			}
		}
		return false;
	}
	/**
	 * The date label and totals must be redrawn together whenever the mode or the data changes.
	 */
	private void refershWeekOrMonthData(){
		//设置日期显示
		setupStatisticsDate(historyData, mIsWeekStatistics);
		//设置统计总数
		setupTotalStatistics(mIsWeekStatistics);
	}
	/**
	 * Writes all three daily figures, highlights the stored type and sets mProgress and mTarget
	 * from it. If the stored string matches none of the three, the previous mProgress and mTarget
	 * stay. The goal, progress and tips written by the setup method are then written again from
	 * these fields.
	 */
	private void refreshUIDataShow(){
		mCals.setText(String.valueOf((int) currentStepCals+oldJumpCals));
		mSteps.setText(String.valueOf(currentSteps));
		mJumps.setText(String.valueOf(oldJumps));
		String curr = getCurrentSportType();
		if (curr.equals(CAL)) {
			setupCalContainer();
			mProgress=(int)currentStepCals+oldJumpCals;
			mTarget = target_cals;
		} else if(curr.equals(JUMP)){
			setupJumpContainer();
			mProgress=oldJumps;
			mTarget = target_jumps;
		}else if(curr.equals(STEP)){
			setupStepContainer();
			mProgress = currentSteps;
			mTarget = target_steps;
		}
		mTargetText.setText(getString(R.string.goal)+" "+mTarget);
		mProgressText.setText(String.valueOf(mProgress));
		int percent=0;
		// A zero goal gives 0 percent here instead of dividing.
		if (mTarget!=0) {
			percent=(mProgress*100)/mTarget;
		}
		setTextTips(percent);
	}
	
	/**
	 * Below 100 percent the "not reached" text is formatted with the percent; at 100 or more the
	 * "reached" text is used. The part after the first comma is colored; with no comma indexOf
	 * gives -1, so the span starts at 0 and colors the whole text.
	 */
	private void setTextTips(int percent){
		 SpannableStringBuilder spb = new SpannableStringBuilder();
	        int indexOfdou;
	        String strings="";
	        // When the fragment is detached the text stays empty and the tips view is cleared.
	        if (isAdded()) {
	        	 if (percent<100) {
	        		    strings=String.format(this.getResources().getString(R.string.target_tips_no),percent );
	        		    
	        		} else {
	        			strings=this.getResources().getString(R.string.target_tips_yes);
	        		}
			}
	       

	        spb.append(strings);
	        indexOfdou=strings.indexOf(",");
	        ForegroundColorSpan greenSpan = new ForegroundColorSpan(0xffcdd825);
	        spb.setSpan(greenSpan, indexOfdou+1, strings.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	        mTips.setText(spb);
	}
	
	private BroadcastReceiver mBroacastReceiver = new BroadcastReceiver() {			
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only "refresh_data" reloads: it re-reads the user, reruns the background load and
			// recomputes the goals, in the same order as onActivityCreated.
			if(intent.getAction().equals("refresh_week_data")) return;
			mUser = AppUtils.getCurrentUser(mMainActivity);
			// 重新初始化HomeFragment数据
			new InitHomeFragmentAsyn().execute();
			initTargets();//初始化目标
		}
	};
	
	/**
	 * Saves nothing into outState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
	
	private static class AvoidLeakHandler extends Handler {
	        private final WeakReference<HomeFragment> mFragment;

	        AvoidLeakHandler(HomeFragment fragment) {
	            mFragment = new WeakReference<HomeFragment>(fragment);
	        }

	        @Override
	        public void handleMessage(Message msg) {
	            HomeFragment fragment = mFragment.get();
	            // Messages that arrive after the fragment is collected or detached are dropped
	            // instead of touching its views.
	            if (fragment != null && fragment.isAdded()) {
	                switch (msg.what) {
					case MSG_WHAT_PROGRESS_ANIMATION:
						fragment.animateProgressbar();
						break;
	                }
	            }
	        }
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onResume() {
		super.onResume();	
		//友盟统计
	    MobclickAgent.onPageStart("HomeFragment"); //统计页面
	}
	@Override
	public void onPause() {
		super.onPause();
	    //友盟统计
	    MobclickAgent.onPageEnd("HomeFragment"); //统计页面
	}
	@Override
	public void onDestroyView() {
		// Unregisters before the views go away, so a later broadcast cannot start a reload that
		// would fill views of a destroyed layout.
		mLBM.unregisterReceiver(mBroacastReceiver);
		// Passing null removes every pending message, which ends any running progress animation.
		mHandler.removeCallbacksAndMessages(null);
		historyData.clear();
		super.onDestroyView();
	}
	/**
	 * Inner, non-static task: it reads the fragment's activity and writes historyData and
	 * todayData directly, and its onPostExecute drives the whole screen setup.
	 */
	private class InitHomeFragmentAsyn extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			/*
			 * 获取数据库历史数据，用于后面设置
			 * 注意：数据库来的数据顺序是按照从今天往前推，因此还要用Collections.reverse重新颠倒
			 */
			int uid = PreferencesUtils.getInt(mMainActivity, "uid");
			// Runs on a background thread; the field is replaced by the returned list, so the list
			// cleared in onDestroyView is not necessarily this one.
			historyData = SQLiteHelper.getHistoryData(mMainActivity,String.valueOf(uid));//得到历史数据
			Log.d("crx", "doInBackground historyData.size="+historyData.size());
			todayData = SQLiteHelper.getTodayData(mMainActivity, String.valueOf(uid));
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The views below need getString and getResources, which throw once the fragment has
			// left its activity while the task ran.
			if (!isAdded()) {
				return;
			}
			//初始化全局变量
			oldJumps = todayData[0];
			oldSteps = todayData[1];
			currentSteps = oldSteps;
			oldJumpCals = todayData[2];
			oldStepCals = todayData[3];
			currentStepCals = oldStepCals;
			// The order matters: totals are computed before initHistoryData reverses the shared
			// list, and the listeners are attached on each load, replacing the previous ones.
			setupActionBarViews();
			refreshUIDataShow();
			setupSportTypeListeners();
			refershWeekOrMonthData();
			initHistoryData();
			setupWeekAndMonthButton();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Handles only the "more/fold" text under the history list; other ids fall through.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_list_more:
			//展开或者窄化历史数据列表
			LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)mListContainer.getLayoutParams();
			// WRAP_CONTENT means expanded, so a tap shrinks the list to its minimum height and
			// shows "more"; any fixed height, including the one set in setupWeekList, counts as
			// folded and expands.
			if(layoutParams.height==LinearLayout.LayoutParams.WRAP_CONTENT){
				//窄化历史数据列表
				layoutParams.height=mListContainer.getMinimumHeight();
				mMoreNarrow.setText(getString(R.string.more));
				Drawable drawable=getResources().getDrawable(R.drawable.ic_more_narrow);
				// setCompoundDrawables does not size drawables, so the bounds must be set first or
				// the arrow is not drawn.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mMoreNarrow.setCompoundDrawables(null, null, drawable, null);
				
			}else{
				//展开历史数据列表
				layoutParams.height=LinearLayout.LayoutParams.WRAP_CONTENT;
				mMoreNarrow.setText(getString(R.string.fold));
				Drawable drawable=getResources().getDrawable(R.drawable.ic_fold_narrow);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mMoreNarrow.setCompoundDrawables(null, null, drawable, null);
			}
			// The changed params are set again so the layout is requested with the new height.
			mListContainer.setLayoutParams(layoutParams);
			break;
		}
	}
}
