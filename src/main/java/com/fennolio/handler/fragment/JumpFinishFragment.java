/*
 * Shows the result of one finished rope-jump session in one of three layouts. The exam layout is
 * used when gender and grade are both set, the plain layout when no strong-heart grade is set, and
 * the strong-heart layout otherwise. The full constructor stores the results in fields and in the
 * argument bundle, and onAttach reads them back from that bundle so a recreated instance keeps
 * them. onAttach also reads the mode and the current user. initViews fills the chosen layout, and
 * the two buttons either share a watermarked screenshot or close the host activity.
 */
package com.fennolio.handler.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.JumpActivity;
import com.fennolio.handler.bean.User;
import com.fennolio.handler.jump.JumpExamination;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.view.CustomShareBoard;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

public class JumpFinishFragment extends FragmentBase implements View.OnClickListener {
	public final static String JumpFinishBroadcast = "com.edgergen.jumpfinish";

	private Button mBtnCheck;
	/**
	 * An empty string means the value is not set, and initViews picks the exam layout only when
	 * gender and grade are both non-empty.
	 */
	private String gender="";
	private String grade="";
	/**
	 * A key such as "jishu_3" or "shuiping_1" that strongHeartResult turns into text; an empty
	 * value selects the plain layout instead.
	 */
	private String strongHeartGrade="";
	/**
	 * mRate is the jumps per minute, and initViews uses it to pick the speed tier or shows it as
	 * the speed in strong-heart mode.
	 */
	private int mSeconds, mCounts, mCals, mRate,mBreaks;
	private String curMode;
	private TextView mTvTime, mTvCounts, mTvCals, mTvSpeed, mTvSuggest;
	private TextView mTVBreaks, jump_grade_TV, examination_counts_TV,
			examination_gender_TV;
	private TextView examination_grade_TV, extra_counts_TV, jump_counts_permin_TV;
	/**
	 * The view that the share button renders into a bitmap, so whatever it contains is what gets
	 * shared.
	 */
	private ViewGroup mLayoutRoot;
	/**
	 * Set in onAttach; sharing builds the avatar URL from its icon path and writes its name on the
	 * image.
	 */
	private User mUser;

	/**
	 * Leaves gender, grade and strongHeartGrade as "" and all numbers at 0, so this instance shows
	 * the normal layout with zero values, unless the system recreates it: onAttach then takes the
	 * results back from the arguments.
	 */
	public JumpFinishFragment() {

	}

	/**
	 * Stores the results twice, in the fields for immediate use and in the argument bundle, so
	 * onAttach can restore them after the system recreates the fragment through the no-argument
	 * constructor.
	 */
	@SuppressLint("ValidFragment")
	public JumpFinishFragment(int seconds, int counts, int cals, int rate,int breaks,
			String gender, String grade,String mstrongHeartGrade) {
		this.mSeconds = seconds;
		this.mCounts = counts;
		this.mCals = cals;
		this.mRate = rate;
		this.gender = gender;
		this.grade = grade;
		this.mBreaks = breaks;
		this.strongHeartGrade =mstrongHeartGrade;
		Bundle args = new Bundle();
		// The order of both arrays is a contract with onAttach, which reads them by index: results
		// are seconds, counts, cals, rate, breaks (rate comes before breaks here, as in the
		// parameters) and grades are gender, grade, strong-heart grade.
		args.putIntArray("results", new int[] { seconds, counts, cals, rate, breaks });
		args.putStringArray("grades", new String[] { gender, grade, mstrongHeartGrade });
		setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (getArguments() != null) {
			int[] results = getArguments().getIntArray("results");
			String[] grades = getArguments().getStringArray("grades");
			// These indexes must stay in step with the arrays packed in the constructor;
			// reordering either side swaps the values shown.
			mSeconds = results[0]; mCounts = results[1]; mCals = results[2]; mRate = results[3]; mBreaks = results[4];
			gender = grades[0]; grade = grades[1]; strongHeartGrade = grades[2];
		}
		// The host must be a JumpActivity, because any other activity makes this cast throw
		// ClassCastException.
		curMode = ((JumpActivity) activity).getCurMode();
		mUser = AppUtils.getCurrentUser(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so MobclickAgent times how long this screen stays in
		// the foreground.
		MobclickAgent.onPageStart("JumpFinishFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("JumpFinishFragment");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_jumpfinish, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the inflated layout is in place when initViews looks up its
		// views.
		initViews();

	}

	private void initViews() {
		mLayoutRoot = (ViewGroup) findViewById(R.id.layout_finish_root);
		if (!gender.equals("") && !grade.equals("")) {
			findViewById(R.id.normal_jump_container).setVisibility(View.GONE);
			findViewById(R.id.examination_jump_container).setVisibility(View.VISIBLE);
			// The exam layout has no speed tier or suggestion, so both are hidden; INVISIBLE keeps
			// the space they take.
			findViewById(R.id.speed).setVisibility(View.INVISIBLE);
			findViewById(R.id.tv_jump_suggest).setVisibility(View.INVISIBLE);
			jump_grade_TV = (TextView) findViewById(R.id.examination_text);
			examination_counts_TV = (TextView) findViewById(R.id.examination_counts);
			extra_counts_TV = (TextView) findViewById(R.id.examination_extra_counts);
			jump_counts_permin_TV = (TextView) findViewById(R.id.jump_counts_perMin);
			examination_grade_TV = (TextView) findViewById(R.id.examination_grade);
			examination_gender_TV = (TextView) findViewById(R.id.examination_gender);
			// The text grade, the score and the extra score all come from JumpExamination and
			// depend only on gender, grade and the total count.
			jump_grade_TV.setText(JumpExamination.getJumpGrade(gender, grade,
					mCounts));
			examination_counts_TV.setText(String.valueOf(JumpExamination
					.getJumpScore(gender, grade, mCounts)));
			int extraScore = JumpExamination.getJumpExtraScore(gender, grade, mCounts);
			if(extraScore>=0){
				extra_counts_TV.setText(String.valueOf(extraScore));	
			}else {
				examination_counts_TV.setText(String.valueOf(0));
			}
			jump_counts_permin_TV.setText(String.valueOf(mCounts));
			examination_gender_TV.setText("性别：" + gender);
			examination_grade_TV.setText("年级：" + grade);
			
			
		} else {
			if(strongHeartGrade.equals("")){	
			mTvTime = (TextView) findViewById(R.id.time);
			mTvCounts = (TextView) findViewById(R.id.counts);
			mTvCals = (TextView) findViewById(R.id.cals);
			mTvSpeed= (TextView) findViewById(R.id.speed);
			mTvSuggest = (TextView) findViewById(R.id.tv_jump_suggest);
			mTVBreaks=(TextView)findViewById(R.id.breaks);
			mTVBreaks.setText(mBreaks + getString(R.string.times));
			mTvTime.setText(AppUtils.formateJumpTime(mSeconds));
			mTvCals.setText(mCals + getString(R.string.calorie_unit));
			mTvCounts.setText(mCounts + "");
			int minuteRate = mRate;
			
			
			// The tiers run on inclusive upper bounds. For example, a rate of 150 fails the ≤70,
			// ≤125 and ≤148 checks and lands in the ≤164 tier with the "good" label, while
			// anything above 254 falls to the final else.
			if (minuteRate <= 70) {
				mTvSpeed.setText(getString(R.string.just_fine));
				mTvSuggest.setText("哎哟，发挥失常了吧，再来一次，加油！");
			} else if (minuteRate > 70
					&& minuteRate <= 125) {
				mTvSpeed.setText(getString(R.string.good));
				mTvSuggest.setText("还不错哦，加油！");
			} else if (minuteRate > 125
					&& minuteRate <= 148) {
				mTvSpeed.setText(getString(R.string.good));
				mTvSuggest.setText("厉害，坚持下去，跳绳达人就是您了！");
			} else if (minuteRate > 148
					&& minuteRate <= 164) {
				mTvSpeed.setText(getString(R.string.good));
				mTvSuggest.setText("哈哈，您成为跳绳达人啦！");
			}else if (minuteRate > 164
					&& minuteRate <=194) {
				mTvSpeed.setText(getString(R.string.excellent));
				mTvSuggest.setText("难道您就是传说中的“绳神”？");
			} else if (minuteRate > 194
					&& minuteRate <= 254
					) {
				mTvSpeed.setText(getString(R.string.excellent));
				mTvSuggest.setText("地球人已经阻挡不住您了，您是传说中的“绳仙”");
			}else  {
				mTvSpeed.setText(getString(R.string.excellent));
				mTvSuggest
			  .setText("亲，您走火入魔了？还是您就是300年未现身的“绳魔”");
			}
		   }else{
			   // Strong-heart mode reuses the plain layout's views: the grade label goes into the
			   // text field, and the calorie slot carries the rate.
			   Log.d("crx", "跳绳强心等级="+strongHeartGrade); 
			   ((TextView)(findViewById(R.id.score_tips))).setText("您的跳绳强心测试成绩");
			   ((TextView)(findViewById(R.id.text))).setText(strongHeartResult(strongHeartGrade)[0]);
			   ((TextView)(findViewById(R.id.counts))).setText(String.valueOf(mCounts));
			   mTVBreaks=(TextView)findViewById(R.id.breaks);
			   mTVBreaks.setText(mBreaks + getString(R.string.times));
			   mTvTime = (TextView) findViewById(R.id.time);
			   mTvTime.setText(AppUtils.formateJumpTime(mSeconds));
			   // the calorie field shows the speed in this mode
			   ((TextView)(findViewById(R.id.cal_text))).setText("速度");
			   mTvSpeed = (TextView) findViewById(R.id.cals);
			   mTvSpeed.setText(mRate+"次/分钟");
			   // The speed-tier view is hidden because the rate is already shown in the calorie
			   // slot.
			   findViewById(R.id.speed).setVisibility(View.INVISIBLE);
			   mTvSuggest = (TextView) findViewById(R.id.tv_jump_suggest);
			   mTvSuggest.setText(strongHeartResult(strongHeartGrade)[1]);
			   
		   }
		}
		// Bound after every branch, so the share and stop buttons work in all three layouts.
		findViewById(R.id.share).setOnClickListener(this);
		findViewById(R.id.stop).setOnClickListener(this);
	}

	/**
	 * Returns {short grade label, suggestion sentence}. The checks are separate ifs rather than
	 * else-ifs, but the keys are distinct, so at most one matches; a key matching none leaves both
	 * entries null.
	 */
	private String[] strongHeartResult(String strongHeartGrade){
		String[] result=new String[2];
		if(strongHeartGrade.equals("weidabiao")){
			result[0]="未达标";
			result[1]="您未达到跳绳强心技术标准，请继续加油！";
		}if(strongHeartGrade.equals("jishu_1")){
			result[0]="技术标准一级";
			result[1]="恭喜您达到跳绳强心技术标准一级，请继续加油！";
		}if(strongHeartGrade.equals("jishu_2")){
			result[0]="技术标准二级";
			result[1]="恭喜您达到跳绳强心技术标准二级，请继续加油！";
		}if(strongHeartGrade.equals("jishu_3")){
			result[0]="技术标准三级";
			result[1]="恭喜您达到跳绳强心技术标准三级，请继续加油！";
		}if(strongHeartGrade.equals("jishu_4")){
			result[0]="技术标准四级";
			result[1]="恭喜您达到跳绳强心技术标准四级，请继续加油！";
		}if(strongHeartGrade.equals("jishu_5")){
			result[0]="技术标准五级";
			result[1]="恭喜您达到跳绳强心技术标准五级，请继续加油！";
		}if(strongHeartGrade.equals("jishu_6")){
			result[0]="技术标准六级";
			result[1]="恭喜您达到跳绳强心技术标准六级，可以挑战强心水平标准啦！";
		}if(strongHeartGrade.equals("shuiping_1")){
			result[0]="水平标准一级";
			result[1]="恭喜您达到跳绳强心水平标准一级，请继续加油！";
		}if(strongHeartGrade.equals("shuiping_2")){
			result[0]="水平标准二级";
			result[1]="恭喜您达到跳绳强心水平标准二级，请继续加油！";
		}if(strongHeartGrade.equals("shuiping_3")){
			result[0]="水平标准三级";
			result[1]="恭喜您达到跳绳强心水平标准三级，请继续加油！";
		}if(strongHeartGrade.equals("shuiping_4")){
			result[0]="水平标准四级";
			result[1]="恭喜您达到跳绳强心水平标准四级，请继续加油！";
		}if(strongHeartGrade.equals("shuiping_5")){
			result[0]="水平标准五级";
			result[1]="恭喜您达到跳绳强心水平标准五级，请继续加油！";
		}if(strongHeartGrade.equals("shuiping_6")){
			result[0]="水平标准六级";
			result[1]="恭喜您达到跳绳强心水平标准六级，您已达到跳绳强心水平标准最高级！";
		}
		
		
		return result;
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share:
			// The snapshot is taken now, before the asynchronous avatar load, so it shows the
			// screen as it was when share was tapped.
			final Bitmap screenBitmap = AppUtils.turnViewToBitmap(mLayoutRoot);
			// The avatar is loaded off the main thread; the board opens once it has arrived or
			// failed.
			ImageLoader.getInstance().loadImage(
					"http://203.0.113.10:8080" + mUser.getIcon_path(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// A failed avatar load goes down the same path with a null icon, so sharing
					// still goes ahead without the avatar.
					onLoadingComplete(imageUri, view, null);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap iconBitmap) {
					// The result screen may have been closed while the avatar loaded.
					if (getActivity() == null) {
						return;
					}
					Bitmap bitmap = AppUtils.createWaterMaskImage(getActivity(), screenBitmap,
							iconBitmap, mUser.getName(), -1);
					String path = null;
					// If saving throws, path stays null and no share board is shown; the error is
					// only printed.
					try {
						path = AppUtils.saveFile(bitmap);
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (path != null) {
						CustomShareBoard cShareBoard = new CustomShareBoard(
								getActivity(), bitmap, path);
						cShareBoard.showAtLocation(getActivity().getWindow()
								.getDecorView(), Gravity.BOTTOM, 0, 0);
					}
				}
			});
			break;
		case R.id.stop:
			// Closes the whole host activity, not just this fragment.
			getActivity().finish();
			break;

		default:
			break;
		}

	}
}
