/*
 * Mutable holder for one reminder: its time, the days it repeats on and whether it is enabled.
 */
package com.fennolio.handler.bean;

/**
 * 一个提醒闹钟：time 为 "HH:MM"，day_in_week 为 "1".."7" 的逗号列表（1=周一）。
 */
public class AlarmRecord {
	private String time;
	private String day_in_week;
	/**
	 * Defaults to false, so a new record stays off until setOn(true).
	 */
	private boolean on;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDay_in_week() {
		return day_in_week;
	}

	public void setDay_in_week(String day_in_week) {
		this.day_in_week = day_in_week;
	}

	public boolean isOn() {
		return on;
	}

	public void setOn(boolean on) {
		this.on = on;
	}
}
