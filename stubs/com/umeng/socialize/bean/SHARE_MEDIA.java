// Stand-in for the Umeng social (sign-in) library (SHARE_MEDIA): not the real library.
package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social library's platform enum: only the platforms the app names.
 * Not the real library.
 */
public enum SHARE_MEDIA {
	WEIXIN, QQ
}
