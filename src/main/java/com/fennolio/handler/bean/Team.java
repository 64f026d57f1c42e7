/*
 * Plain mutable holder for one group; it is Serializable, so it can be put into an Intent as an
 * extra, and each setter stores its value unchanged.
 */
package com.fennolio.handler.bean;

import java.io.Serializable;

/**
 * 一个群组（战队），以 Intent extra "team" 传给 TeamActivity。
 */
public class Team implements Serializable {
	/**
	 * A fixed serial version keeps serialized copies readable across compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The group id is 0 until set; it is the only numeric field.
	 */
	private int gid;
	private String name;
	private String headUri;
	private String introduce;
	private String date;

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid = gid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeadUri() {
		return headUri;
	}

	public void setHeadUri(String headUri) {
		this.headUri = headUri;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
