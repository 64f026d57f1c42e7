/*
 * Builds its whole layout in code, with no layout resource: a row of equal-width buttons, one per
 * share target, above a cancel button. Each constructor stores what to share before calling
 * initView, so mImagePath or mType is set before any click. A target click finds its label and
 * package from the button's tag, builds the share intent in share, and closes the popup.
 */
package com.fennolio.handler.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.io.File;

/**
 * 底部弹出的分享面板：一排分享目标和取消按钮。分享成绩截图时发送图片文件，
 * 邀请好友（type "share_friend"）时发送邀请文字。每个目标发出系统 ACTION_SEND 选择框，
 * 目标应用已安装时直接交给它。
 */
public class CustomShareBoard extends PopupWindow implements View.OnClickListener {

	/**
	 * Passing this type shares the invite text instead of an image.
	 */
	public static final String TYPE_SHARE_FRIEND = "share_friend";

	private static final String INVITE_TEXT = "I'm training with a smart jump rope. Join me and jump together!";

	/**
	 * Parallel arrays: index i in labels and packages describes the same target, so both must keep
	 * the same length and order. The first two entries name the same package and so open the same
	 * app.
	 */
	private static final String[] TARGET_LABELS = { "WeChat", "Moments", "QQ", "Weibo" };
	private static final String[] TARGET_PACKAGES = { "com.tencent.mm", "com.tencent.mm",
			"com.tencent.mobileqq", "com.sina.weibo" };

	private Activity mActivity;
	private String mImagePath;
	private String mType;

	/** 分享一张已保存的图片 */
	public CustomShareBoard(Activity activity, Bitmap bitmap, String imagePath) {
		super(activity);
		mActivity = activity;
		mImagePath = imagePath;
		initView();
	}

	/** 按类型分享，"share_friend" 为邀请好友 */
	public CustomShareBoard(Activity activity, String type) {
		super(activity);
		mActivity = activity;
		mType = type;
		initView();
	}

	/**
	 * Converts dp to pixels for the current display; at density 2, dp(8) is 16 pixels.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				mActivity.getResources().getDisplayMetrics());
	}

	private void initView() {
		LinearLayout root = new LinearLayout(mActivity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setPadding(dp(8), dp(8), dp(8), dp(8));

		LinearLayout row = new LinearLayout(mActivity);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER);
		for (int i = 0; i < TARGET_LABELS.length; i++) {
			Button button = new Button(mActivity);
			button.setText(TARGET_LABELS[i]);
			// The tag holds the array index that onClick uses to look up the label and package.
			button.setTag(i);
			button.setAllCaps(false);
			button.setOnClickListener(this);
			// Zero width with weight 1 gives each target button an equal share of the row.
			row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Button cancel = new Button(mActivity);
		cancel.setText("Cancel");
		cancel.setAllCaps(false);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		cancelParams.topMargin = dp(8);
		root.addView(cancel, cancelParams);

		setContentView(root);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable and outside-touchable with a background drawable lets a touch outside or
		// the back key close the popup.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	@Override
	public void onClick(View v) {
		// Only target buttons reach here, because cancel has its own listener, so the tag is
		// always an Integer.
		int index = (Integer) v.getTag();
		share(TARGET_LABELS[index], TARGET_PACKAGES[index]);
		dismiss();
	}

	private void share(String label, String packageName) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Text is sent for the invite type and whenever no image path was given; otherwise the
		// saved PNG is attached as a file Uri.
		if (TYPE_SHARE_FRIEND.equals(mType) || mImagePath == null) {
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, INVITE_TEXT);
		} else {
			intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mImagePath)));
		}
		// 目标应用已安装时直接交给它，否则让用户自己选
		Intent targeted = new Intent(intent);
		targeted.setPackage(packageName);
		// The copy bound to the target package is used only if an activity in that package handles
		// it; otherwise the unbound intent lets the chooser list every app that accepts the
		// content.
		if (targeted.resolveActivity(mActivity.getPackageManager()) != null) {
			intent = targeted;
		}
		mActivity.startActivity(Intent.createChooser(intent, "Share to " + label));
	}
}
