// Stand-in for the Tencent WeChat SDK library (BaseReq): not the real library.
package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK request base type; not the real library.
 */
public abstract class BaseReq {
	/**
	 * Only the shared fields; the SDK's getType and bundle methods are missing.
	 */
	public String transaction;
	public String openId;
}
