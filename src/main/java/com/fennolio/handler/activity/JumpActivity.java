/*
 * Holds the settings of one jump session, read once from the launching Intent and exposed through
 * getters. It starts with JumpingFragment and swaps in the result screen when toFinishFragment is
 * called.
 */
package com.fennolio.handler.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.fragment.JumpFinishFragment;
import com.fennolio.handler.fragment.JumpingFragment;

/**
 * 跳绳界面：先显示 JumpingFragment，结束后换成 JumpFinishFragment。
 * 模式来自 extra "jump_mode"；跳绳比赛传入 int "mode"=2（限时跳）和 "jump_time"。
 */
public class JumpActivity extends FragmentActivity {
	/** 比赛传入的模式值，对应限时跳 */
	private static final int COMPETITION_MODE = 2;

	private String mCurMode;
	private int mCompetitionJumpTime;
	private String mGender;
	private String mGrade;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jump);
		mCurMode = getIntent().getStringExtra("jump_mode");
		// The string extra wins when present; only when it is absent does the int "mode" choose: 2
		// gives limit-time jump, and any other value, including absent, gives free jump.
		if (mCurMode == null) {
			if (getIntent().getIntExtra("mode", 0) == COMPETITION_MODE) {
				mCurMode = "mode_limit_time_jump";
			} else {
				mCurMode = "mode_free_jump";
			}
		}
		// An absent value reads as 0; gender and grade fall back to empty strings, so getMGender
		// and getMGrade never return null.
		mCompetitionJumpTime = getIntent().getIntExtra("jump_time", 0);
		mGender = getIntent().getStringExtra("gender");
		if (mGender == null) {
			mGender = "";
		}
		mGrade = getIntent().getStringExtra("grade");
		if (mGrade == null) {
			mGrade = "";
		}
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.jump_fragment_container, new JumpingFragment()).commit();
		}
	}

	public String getCurMode() {
		return mCurMode;
	}

	public int getCompetitionJumpTime() {
		return mCompetitionJumpTime;
	}

	public String getMGender() {
		return mGender;
	}

	public String getMGrade() {
		return mGrade;
	}

	/**
	 * 显示本次跳绳的结果界面。
	 */
	public void toFinishFragment(int seconds, int counts, int cals, int rate, int breaks,
			String gender, String grade, String strongHeartGrade) {
		JumpFinishFragment finishFragment = new JumpFinishFragment(seconds, counts, cals, rate,
				breaks, gender, grade, strongHeartGrade);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.jump_fragment_container, finishFragment).commitAllowingStateLoss();
	}
}
