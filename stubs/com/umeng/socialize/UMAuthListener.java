// Stand-in for the Umeng social (sign-in) library (UMAuthListener): not the real library.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Stand-in for the Umeng social library's sign-in callback. Not the real library.
 * The action argument is one of the ACTION_* values below.
 */
public interface UMAuthListener {
	int ACTION_AUTHORIZE = 0;
	int ACTION_GET_PROFILE = 2;

	void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

	void onError(SHARE_MEDIA platform, int action, Throwable t);

	void onCancel(SHARE_MEDIA platform, int action);
}
