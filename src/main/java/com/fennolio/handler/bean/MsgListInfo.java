/*
 * Plain mutable holder for one join request row; all five fields start at Java defaults (0 or
 * null), and each setter stores its value unchanged.
 */
package com.fennolio.handler.bean;

/**
 * 一条加群申请：申请人 uid、头像 url、名字和群名 message。
 */
public class MsgListInfo {
	private int uid;
	/**
	 * Group id stays 0 until set; nothing here checks that it matches the message text.
	 */
	private int groupid;
	private String name;
	private String url;
	private String message;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getGroupid() {
		return groupid;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
