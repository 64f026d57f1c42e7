/*
 * Plain mutable holder for one row of a monthly list: a date as text, an int jump count and a
 * duration as text, with no setter checking its argument.
 */
package com.fennolio.handler.bean;

/**
 * 月记录列表中的一天：日期 "MM-dd"、跳数和时长。
 */
public class JumpRecordMonth {
	private String date;
	private int jumps;
	private String totalTime;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getJumps() {
		return jumps;
	}

	public void setJumps(int jumps) {
		this.jumps = jumps;
	}

	public String getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(String totalTime) {
		this.totalTime = totalTime;
	}
}
