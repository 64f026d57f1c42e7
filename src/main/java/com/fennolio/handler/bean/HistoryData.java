/*
 * Mutable per-day totals: the date plus the jump count, step count and the calories for each. All
 * numeric fields default to 0, so a day with only steps set reports zero jumps and zero jump
 * calories.
 */
package com.fennolio.handler.bean;

/**
 * 本地数据库里一天的跳绳和步数，formatDate 为 "yyyy-MM-dd"。
 */
public class HistoryData {
	private String formatDate;
	private int jumps;
	private int steps;
	private int jumpCals;
	private int stepCals;

	public String getFormatDate() {
		return formatDate;
	}

	public void setFormatDate(String formatDate) {
		this.formatDate = formatDate;
	}

	public int getJumps() {
		return jumps;
	}

	public void setJumps(int jumps) {
		this.jumps = jumps;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public int getJumpCals() {
		return jumpCals;
	}

	public void setJumpCals(int jumpCals) {
		this.jumpCals = jumpCals;
	}

	public int getStepCals() {
		return stepCals;
	}

	public void setStepCals(int stepCals) {
		this.stepCals = stepCals;
	}
}
