// Stand-in for the AMap location library (AMapLocException): not the real library.
package com.amap.api.location;

/**
 * Stand-in for the AMap location library's fix status; not the real library. Error code 0 means
 * a good fix. The stand-in only hands on fixes from Android's LocationManager, so they carry 0.
 */
public class AMapLocException extends Exception {
	public static final int ERROR_CODE_SUCCESS = 0;

	private final int mErrorCode;

	public AMapLocException() {
		this(ERROR_CODE_SUCCESS, "success");
	}

	public AMapLocException(int errorCode, String message) {
		super(message);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
