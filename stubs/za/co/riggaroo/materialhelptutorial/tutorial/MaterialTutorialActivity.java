// Stand-in for the material-help-tutorial library (MaterialTutorialActivity): not the real library.
package za.co.riggaroo.materialhelptutorial.tutorial;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import za.co.riggaroo.materialhelptutorial.TutorialItem;

/**
 * Stand-in for the material-help-tutorial library's tutorial screen; not the real library. It
 * shows the items of the "tutorial_items" extra one at a time (the item's drawable on its
 * background colour, with its title and subtitle when given) and a button, "Next" until the last
 * item and "Done" there. Done returns RESULT_OK; Back returns RESULT_CANCELED. The UI is built in
 * code.
 */
public class MaterialTutorialActivity extends Activity {
	public static final String MATERIAL_TUTORIAL_ARG_TUTORIAL_ITEMS = "tutorial_items";
	private static final String STATE_POSITION = "tutorial_position";

	private ArrayList<TutorialItem> mItems;
	private int mPosition;

	private LinearLayout mRoot;
	private ImageView mImage;
	private TextView mTitle;
	private TextView mSubTitle;
	private Button mButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mItems = getIntent().getParcelableArrayListExtra(MATERIAL_TUTORIAL_ARG_TUTORIAL_ITEMS);
		if (mItems == null || mItems.isEmpty()) {
			setResult(RESULT_OK);
			finish();
			return;
		}
		if (savedInstanceState != null) {
			mPosition = Math.min(savedInstanceState.getInt(STATE_POSITION, 0), mItems.size() - 1);
		}
		int pad = (int) (16 * getResources().getDisplayMetrics().density);

		mRoot = new LinearLayout(this);
		mRoot.setOrientation(LinearLayout.VERTICAL);
		mRoot.setGravity(Gravity.CENTER_HORIZONTAL);
		mRoot.setPadding(pad, pad, pad, pad);

		mImage = new ImageView(this);
		mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mRoot.addView(mImage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		mTitle = new TextView(this);
		mTitle.setTextColor(Color.WHITE);
		mTitle.setTextSize(22);
		mTitle.setGravity(Gravity.CENTER);
		mRoot.addView(mTitle);

		mSubTitle = new TextView(this);
		mSubTitle.setTextColor(Color.WHITE);
		mSubTitle.setTextSize(16);
		mSubTitle.setGravity(Gravity.CENTER);
		mRoot.addView(mSubTitle);

		mButton = new Button(this);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPosition < mItems.size() - 1) {
					mPosition++;
					showItem();
				} else {
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		buttonParams.gravity = Gravity.END;
		buttonParams.topMargin = pad;
		mRoot.addView(mButton, buttonParams);

		setContentView(mRoot);
		showItem();
	}

	private void showItem() {
		TutorialItem item = mItems.get(mPosition);
		mRoot.setBackgroundColor(getResources().getColor(item.getBackgroundColor()));
		mImage.setImageResource(item.getForegroundImageRes());
		mTitle.setText(item.getTitleText());
		mTitle.setVisibility(TextUtils.isEmpty(item.getTitleText()) ? View.GONE : View.VISIBLE);
		mSubTitle.setText(item.getSubTitleText());
		mSubTitle.setVisibility(TextUtils.isEmpty(item.getSubTitleText()) ? View.GONE : View.VISIBLE);
		mButton.setText(mPosition < mItems.size() - 1 ? "Next" : "Done");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION, mPosition);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
}
