/*
 * Holds one contestant's entry in a competition: the competition's name, date and limit, plus the
 * contestant's num, name, jumps and place. compareTo orders by jumps from most to fewest, so
 * Collections.sort puts the highest count first; place is a plain field that sorting does not
 * fill.
 */
package com.fennolio.handler.bean;

/**
 * 跳绳比赛中的一名选手的成绩，按跳数从多到少排序。
 */
public class JumpCompetitionItem implements Comparable<JumpCompetitionItem> {
	private String competitionName;
	private String competitionDate;
	private int competitionLimit;
	private int num;
	private String name;
	private int jumps;
	private int place;

	public String getCompetitionName() {
		return competitionName;
	}

	public void setCompetitionName(String competitionName) {
		this.competitionName = competitionName;
	}

	public String getCompetitionDate() {
		return competitionDate;
	}

	public void setCompetitionDate(String competitionDate) {
		this.competitionDate = competitionDate;
	}

	public int getCompetitionLimit() {
		return competitionLimit;
	}

	public void setCompetitionLimit(int competitionLimit) {
		this.competitionLimit = competitionLimit;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getJumps() {
		return jumps;
	}

	public void setJumps(int jumps) {
		this.jumps = jumps;
	}

	public int getPlace() {
		return place;
	}

	public void setPlace(int place) {
		this.place = place;
	}

	@Override
	public int compareTo(JumpCompetitionItem another) {
		// 跳数多的排在前面
		return another.jumps < jumps ? -1 : (another.jumps == jumps ? 0 : 1);
	}

}
