/*
 * Plain mutable holder for one remembered Bluetooth device; AppUtils.readRecords and saveRecords
 * read and write these as a list.
 */
package com.fennolio.handler.bean;

/**
 * 保存过的蓝牙设备：名称、昵称、MAC 地址和日期 "yyyy-MM-dd"。
 */
public class Record {
	private String name;
	/**
	 * The nickname is kept apart from name, so the two values can differ.
	 */
	private String nickName;
	private String address;
	private String date;
	/**
	 * Edit-mode flag, false until set, with accessors named getIsEditable and setIsEditable.
	 */
	private boolean isEditable;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean getIsEditable() {
		return isEditable;
	}

	public void setIsEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}
}
