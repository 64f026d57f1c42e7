/*
 * Plain mutable holder for one shipping address; it is Serializable, so the same object can travel
 * in an Intent. Every field is a string, and each setter stores its value unchanged.
 */
package com.fennolio.handler.bean;

import java.io.Serializable;

/**
 * 收货地址。以 fastjson 存储，也作为 extra "address_information" 传递；isChecked 为 "checked"/"unChecked"。
 */
public class ReceiverInfo implements Serializable {
	/**
	 * A fixed serial version keeps serialized copies readable while the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String receiverName;
	private String receiverPhone;
	private String receiverPostCode;
	private String receiverAddress;
	/**
	 * The identifier is held as text; nothing in this class creates it or makes sure it is unique.
	 */
	private String uniqueId;
	/**
	 * The flag is text rather than a boolean, so callers must compare exact strings; null or any
	 * other text is stored as given.
	 */
	private String isChecked;

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getReceiverPhone() {
		return receiverPhone;
	}

	public void setReceiverPhone(String receiverPhone) {
		this.receiverPhone = receiverPhone;
	}

	public String getReceiverPostCode() {
		return receiverPostCode;
	}

	public void setReceiverPostCode(String receiverPostCode) {
		this.receiverPostCode = receiverPostCode;
	}

	public String getReceiverAddress() {
		return receiverAddress;
	}

	public void setReceiverAddress(String receiverAddress) {
		this.receiverAddress = receiverAddress;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(String isChecked) {
		this.isChecked = isChecked;
	}
}
