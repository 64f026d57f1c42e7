// Stand-in for the Tencent WeChat SDK library (BaseResp): not the real library.
package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK response base type; not the real library.
 */
public abstract class BaseResp {
	/**
	 * Only the shared fields; the SDK's getType and bundle methods are missing.
	 */
	public int errCode;
	public String errStr;
	public String transaction;
	public String openId;
}
