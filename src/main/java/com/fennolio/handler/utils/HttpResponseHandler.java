/*
 * Pair of outcomes for a request: a response string, or failure.
 */
package com.fennolio.handler.utils;

public interface HttpResponseHandler {
	void onSuccess(String response);
	void onFailure();
}
