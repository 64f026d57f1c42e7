// Stand-in for the Alibaba feedback SDK library (FeedbackActivity): not the real library.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Stand-in for the Alibaba feedback SDK's feedback screen; not the real library. A plain screen
 * built in code: a multi-line text field and a "Send" button that closes it. There is no
 * feedback service, so nothing is sent.
 */
public class FeedbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		EditText text = new EditText(this);
		text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		text.setSingleLine(false);
		text.setMinLines(5);
		text.setGravity(Gravity.TOP | Gravity.START);
		text.setHint("Feedback");
		root.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		Button send = new Button(this);
		send.setText("Send");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayout.LayoutParams sendParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		sendParams.gravity = Gravity.END;
		sendParams.topMargin = pad;
		root.addView(send, sendParams);

		setContentView(root);
	}
}
