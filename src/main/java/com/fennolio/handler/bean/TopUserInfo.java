/*
 * Plain mutable holder for one ranking row. Field and accessor names keep underscores, as in
 * nick_name and jumps_speed, so any mapping by name must use them exactly as written.
 */
package com.fennolio.handler.bean;

/**
 * 排行榜中的一行：头像、昵称、日期、成绩和点赞数。
 */
public class TopUserInfo {
	private String headurl;
	private String nick_name;
	private String date;
	/**
	 * upNum and great are separate int counters, and both are 0 until set.
	 */
	private int upNum;
	private int great;
	private int jumps_speed;

	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getUpNum() {
		return upNum;
	}

	public void setUpNum(int upNum) {
		this.upNum = upNum;
	}

	public int getGreat() {
		return great;
	}

	public void setGreat(int great) {
		this.great = great;
	}

	public int getJumps_speed() {
		return jumps_speed;
	}

	public void setJumps_speed(int jumps_speed) {
		this.jumps_speed = jumps_speed;
	}
}
