/*
 * Plain mutable holder for one day of server activity data: step and jump counts, their calorie
 * figures and the jump target, all int values that default to 0.
 */
package com.fennolio.handler.bean;

/**
 * 服务器返回的一天的运动记录，createTime 为 "yyyy-MM-dd"。
 */
public class UserRecord {
	private int steps;
	private int stepCal;
	private int jumps;
	private int jumpCal;
	private int targetJumps;
	/**
	 * The date is kept as text, so sorting or matching days relies on its fixed-width format
	 * rather than on a date type.
	 */
	private String createTime;

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public int getStepCal() {
		return stepCal;
	}

	public void setStepCal(int stepCal) {
		this.stepCal = stepCal;
	}

	public int getJumps() {
		return jumps;
	}

	public void setJumps(int jumps) {
		this.jumps = jumps;
	}

	public int getJumpCal() {
		return jumpCal;
	}

	public void setJumpCal(int jumpCal) {
		this.jumpCal = jumpCal;
	}

	public int getTargetJumps() {
		return targetJumps;
	}

	public void setTargetJumps(int targetJumps) {
		this.targetJumps = targetJumps;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
