// Stand-in for the Alibaba feedback SDK library (FeedbackAPI): not the real library.
package com.alibaba.sdk.android.feedback.impl;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Alibaba feedback SDK's entry point; not the real library. It opens the
 * stand-in feedback screen; nothing is sent anywhere.
 */
public class FeedbackAPI {

	private FeedbackAPI() {
	}

	public static void openFeedbackActivity(Context context) {
		Intent intent = new Intent(context, FeedbackActivity.class);
		context.startActivity(intent);
	}
}
