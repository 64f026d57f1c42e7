/*
 * Splits a form body into a key/value map, posts it through HttpPostAsyn, and sends an empty or
 * null reply to onFailure and any other reply to onSuccess.
 */
package com.fennolio.handler.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 以 "a=b&c=d" 形式的表单体发 POST 请求，结果交给 HttpResponseHandler：
 * 没有回复（null 或空串）时 onFailure，否则 onSuccess。
 */
public class HttpUtil {

	public static void SendHttpPostRequest(String url, String formBody, final HttpResponseHandler handler) {
		Map<String, String> params = new HashMap<String, String>();
		if (formBody != null) {
			for (String pair : formBody.split("&")) {
				if (pair.length() == 0) {
					continue;
				}
				// Splits at the first '=', so "a=b=c" gives key "a" with value "b=c" and "x" gives
				// value ""; a repeated key keeps its last value.
				int eq = pair.indexOf('=');
				if (eq < 0) {
					params.put(pair, "");
				} else {
					params.put(pair.substring(0, eq), pair.substring(eq + 1));
				}
			}
		}
		new HttpPostAsyn(url, params, new HttpPostAsyn.HttpCallBack() {

			@Override
			public void callBack(String result) {
				// Without a handler the reply is dropped.
				if (handler == null) {
					return;
				}
				if (TextUtils.isEmpty(result)) {
					handler.onFailure();
				} else {
					handler.onSuccess(result);
				}
			}
		}, null).execute();
	}
}
