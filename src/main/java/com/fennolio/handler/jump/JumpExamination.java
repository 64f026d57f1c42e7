/*
 * Grades and scores a rope-jump count against tables chosen by gender and school year. Each public
 * method picks its table with the same chain of gender-then-grade string comparisons, then passes
 * the count to a private helper that walks ascending thresholds. The tables line up. In every
 * table, the pass, good and excellent lines used by getJumpGrade are the 60, 80 and 90 point lines
 * of getJumpScore. The male_/female_ constants equal each score table's 100-point line.
 */
package com.fennolio.handler.jump;

public class JumpExamination {
	
	/**
	 * Full-score (100 point) counts per grade. getJumpExtraScore subtracts these from the count,
	 * so only jumps beyond full marks earn extra points.
	 */
	private static final int male_grade_one = 109;
	private static final int male_grade_tow = 117;
	private static final int male_grade_three = 126;
	private static final int male_grade_four = 137;
	private static final int male_grade_five = 148;
	private static final int male_grade_six = 157;
	
	/**
	 * Female counterparts of the male lines above, each equal to the last threshold of the
	 * matching female score table.
	 */
	private static final int female_grade_one = 117;
	private static final int female_grade_two = 127;
	private static final int female_grade_three = 139;
	private static final int female_grade_four = 149;
	private static final int female_grade_five = 158;
	private static final int female_grade_six = 166;
	
	public static final String GENDER_MALE = "男";
	public static final String GENDER_FEMALE = "女";
	public static final String GRADE_ONE = "一年级";
	public static final String GRADE_TWO = "二年级";
	public static final String GRADE_THREE = "三年级";
	public static final String GRADE_FOUR = "四年级";
	public static final String GRADE_FIVE = "五年级";
	public static final String GRADE_SIX = "六年级";
	
	public static final String PASS = "及格";
	public static final String GOOD = "良好";
	public static final String EXCELLENT = "优秀";
	public static final String FAIL = "不及格";
	
	public static final String GENDER = "gender";
	public static final String GRADE = "grade";
	
	/**
	 * Returns FAIL, PASS, GOOD or EXCELLENT by handing the chosen table's pass, good and excellent
	 * lines to returnGradeWhat. A null gender or grade throws NullPointerException from equals.
	 * Example: a male first-year with 90 jumps is at or above 87 and below 99, so GOOD.
	 */
	public static String getJumpGrade(String gender,String grade,int counts){
		if(gender.equals(GENDER_MALE)){
			if(grade.equals(GRADE_ONE)){
				return 	returnGradeWhat(counts,17,87,99);
			}else if(grade.equals(GRADE_TWO)){
				return returnGradeWhat(counts,25,95,107);
			}else if(grade.equals(GRADE_THREE)){
				return returnGradeWhat(counts,34,104,116);
			}else if(grade.equals(GRADE_FOUR)){
				return returnGradeWhat(counts,45,115,127);
			}else if(grade.equals(GRADE_FIVE)){
				return returnGradeWhat(counts,56,126,138);
			}else{
				return returnGradeWhat(counts,65,135,147);
			}
		}else if(gender.equals(GENDER_FEMALE)){
			if(grade.equals(GRADE_ONE)){
				return 	returnGradeWhat(counts,17,87,103);
			}else if(grade.equals(GRADE_TWO)){
				return returnGradeWhat(counts,27,97,113);
			}else if(grade.equals(GRADE_THREE)){
				return returnGradeWhat(counts,39,109,125);
			}else if(grade.equals(GRADE_FOUR)){
				return returnGradeWhat(counts,49,119,135);
			}else if(grade.equals(GRADE_FIVE)){
				return returnGradeWhat(counts,58,128,144);
			}else{
				return returnGradeWhat(counts,66,136,152);
			}
		}		
		// Only reached when gender matches neither constant, so callers must be ready for null.
		return null;
	}
	
	/**
	 * Bands are half-open, with each line being the lowest count of its band, so a count equal to
	 * goodLine is GOOD, not PASS. The order of checks relies on passLine < goodLine <
	 * excellentLine, which every call here passes.
	 */
	private static String returnGradeWhat(int counts,int passLine,int goodLine,int excellentLine){
		if(counts<passLine){
			return FAIL;
		}else if(counts>=passLine&&counts<goodLine){
			return PASS;
		}else if(counts>=goodLine&&counts<excellentLine){
			return GOOD;
		}else if(counts>=excellentLine){
			return EXCELLENT;
		}
		
		return null;
	}
	/**
	 * 获取跳绳分数 
	 * @param gender 性别 
	 * @param grade 年级
	 * @param counts 跳绳成绩
	 * @return  分数  -1为参数错误
	 */
	public static int getJumpScore(String gender,String grade,int counts){
		if(gender.equals(GENDER_MALE)){
			if(grade.equals(GRADE_ONE)){
				// Twenty ascending thresholds per table. Example: a male first-year with 100 jumps
				// reaches 99 (the 90-point line) but not 104, scoring 90.
				return 	returnJumpScore(counts,2,5,8,11,14,17,24,31,38,45,52,59,66,73,80,87,93,99,104,109);
			}else if(grade.equals(GRADE_TWO)){
				return returnJumpScore(counts,10,13,16,19,22,25,32,39,46,53,60,67,74,81,88,95,101,107,112,117);
			}else if(grade.equals(GRADE_THREE)){
				return returnJumpScore(counts,19,22,25,28,31,34,41,48,55,62,69,76,83,90,97,104,110,116,121,126);
			}else if(grade.equals(GRADE_FOUR)){
				return returnJumpScore(counts,30,33,36,39,42,45,52,59,66,73,80,87,94,101,108,115,121,127,132,137);
			}else if(grade.equals(GRADE_FIVE)){
				return returnJumpScore(counts,41,44,47,50,53,56,63,70,77,84,91,98,105,112,119,126,132,138,143,148);
			}else{
				return returnJumpScore(counts,50,53,56,59,62,65,72,79,86,93,100,107,114,121,128,135,141,147,152,157);
			}
		}else if(gender.equals(GENDER_FEMALE)){
			if(grade.equals(GRADE_ONE)){
				return 	returnJumpScore(counts,2,5,8,11,14,17,24,31,38,45,52,59,66,73,80,87,95,103,110,117);
			}else if(grade.equals(GRADE_TWO)){
				return returnJumpScore(counts,12,15,18,21,24,27,34,41,48,55,62,69,76,83,90,97,105,113,120,127);
			}else if(grade.equals(GRADE_THREE)){
				return returnJumpScore(counts,24,27,30,33,36,39,46,53,60,67,74,81,88,95,102,109,117,125,132,139);
			}else if(grade.equals(GRADE_FOUR)){
				return returnJumpScore(counts,34,37,40,43,46,49,56,63,70,77,84,91,98,105,112,119,127,135,142,149);
			}else if(grade.equals(GRADE_FIVE)){
				return returnJumpScore(counts,43,46,49,52,55,58,65,72,79,86,93,100,107,114,121,128,136,144,151,158);
			}else{
				return returnJumpScore(counts,51,54,57,60,63,66,73,80,87,94,101,108,115,122,129,136,144,152,159,166);
			}
		}		
		// Signals an unknown gender; an unknown grade still scores against the sixth-year table.
		return -1;
	}
	
	/**
	 * Finds the highest threshold the count reaches and returns the score named by that parameter.
	 * Below line_10 gives 0, and line_100 or more gives 100. Steps are 10 points up to 60, 2
	 * points from 60 to 80, then 5 points to 100. Thresholds must be ascending or counts land in
	 * the wrong band.
	 */
	private static int returnJumpScore(int counts,int line_10,int line_20,int line_30,int line_40,int line_50,int line_60,int line_62,int line_64,int line_66,int line_68,int line_70,int line_72,int line_74,int line_76,int line_78,int line_80,int line_85,int line_90,int line_95,int line_100){
		int score = 0;
		if(counts<line_10){
			score = 0;
		}else if(counts>=line_10&&counts<line_20){
			score = 10;
		}else if(counts>=line_20&&counts<line_30){
			score = 20;
		}else if(counts>=line_30&&counts<line_40){
			score = 30;	
		}else if(counts>=line_40&&counts<line_50){
			score = 40;
		}else if(counts>=line_50&&counts<line_60){
			score = 50;
		}else if(counts>=line_60&&counts<line_62){
			score = 60;
		}else if(counts>=line_62&&counts<line_64){
			score = 62;
		}else if(counts>=line_64&&counts<line_66){
			score = 64;
		}else if(counts>=line_66&&counts<line_68){
			score = 66;
		}else if(counts>=line_68&&counts<line_70){
			score = 68;
		}else if(counts>=line_70&&counts<line_72){
			score = 70;
		}else if(counts>=line_72&&counts<line_74){
			score = 72;
		}else if(counts>=line_74&&counts<line_76){
			score = 74;
		}else if(counts>=line_76&&counts<line_78){
			score = 76;
		}else if(counts>=line_78&&counts<line_80){
			score = 78;
		}else if(counts>=line_80&&counts<line_85){
			score = 80;
		}else if(counts>=line_85&&counts<line_90){
			score = 85;
		}else if(counts>=line_90&&counts<line_95){
			score = 90;
		}else if(counts>=line_95&&counts<line_100){
			score = 95;
		}else {
			score = 100;
		}
		return score;
	}
	
	/**
	 * 获取跳绳额外分
	 * 
	 * 注 额外分根据跳数与满分线的差计算 每多2次加1分 最多20分
	 * @return 额外分 -1为参数错误
	 */
	public static int getJumpExtraScore(String gender,String grade,int counts){
		// Subtracts the full-score line for the chosen gender and grade. A count below it gives a
		// negative difference, which returnExtraScore turns into 0. Example: a male first-year
		// with 120 jumps is 11 over 109 and earns 5.
		if(gender.equals(GENDER_MALE)){
			if(grade.equals(GRADE_ONE)){
				return 	returnExtraScore(counts-male_grade_one);
			}else if(grade.equals(GRADE_TWO)){
				return returnExtraScore(counts-male_grade_tow);
			}else if(grade.equals(GRADE_THREE)){
				return returnExtraScore(counts-male_grade_three);
			}else if(grade.equals(GRADE_FOUR)){
				return returnExtraScore(counts-male_grade_four);
			}else if(grade.equals(GRADE_FIVE)){
				return returnExtraScore(counts-male_grade_five);
			}else{
				return returnExtraScore(counts-male_grade_six);
			}
		}else if(gender.equals(GENDER_FEMALE)){
			if(grade.equals(GRADE_ONE)){
				return 	returnExtraScore(counts-female_grade_one);
			}else if(grade.equals(GRADE_TWO)){
				return returnExtraScore(counts-female_grade_two);
			}else if(grade.equals(GRADE_THREE)){
				return returnExtraScore(counts-female_grade_three);
			}else if(grade.equals(GRADE_FOUR)){
				return returnExtraScore(counts-female_grade_four);
			}else if(grade.equals(GRADE_FIVE)){
				return returnExtraScore(counts-female_grade_five);
			}else{
				return returnExtraScore(counts-female_grade_six);
			}
		}		
		return -1;
	}
	
	
	/**
	 * Gives one point per two whole jumps over the full-score line, i.e. extraCounts / 2 for
	 * non-negative input, capped at 20 from 40 over. Any difference below 2, negatives included,
	 * gives 0.
	 */
	private static int returnExtraScore(int extraCounts){
		int extraScore = 0;
		if(extraCounts<2){
			extraScore = 0;
		}else if(extraCounts>=2&&extraCounts<4){
			extraScore = 1;
		}else if(extraCounts>=4&&extraCounts<6){
			extraScore = 2;
		}else if(extraCounts>=6&&extraCounts<8){
			extraScore = 3;	
		}else if(extraCounts>=8&&extraCounts<10){
			extraScore = 4;
		}else if(extraCounts>=10&&extraCounts<12){
			extraScore = 5;
		}else if(extraCounts>=12&&extraCounts<14){
			extraScore = 6;
		}else if(extraCounts>=14&&extraCounts<16){
			extraScore = 7;
		}else if(extraCounts>=16&&extraCounts<18){
			extraScore = 8;
		}else if(extraCounts>=18&&extraCounts<20){
			extraScore = 9;
		}else if(extraCounts>=20&&extraCounts<22){
			extraScore = 10;
		}else if(extraCounts>=22&&extraCounts<24){
			extraScore = 11;
		}else if(extraCounts>=24&&extraCounts<26){
			extraScore = 12;
		}else if(extraCounts>=26&&extraCounts<28){
			extraScore = 13;
		}else if(extraCounts>=28&&extraCounts<30){
			extraScore = 14;
		}else if(extraCounts>=30&&extraCounts<32){
			extraScore = 15;
		}else if(extraCounts>=32&&extraCounts<34){
			extraScore = 16;
		}else if(extraCounts>=34&&extraCounts<36){
			extraScore = 17;
		}else if(extraCounts>=36&&extraCounts<38){
			extraScore = 18;
		}else if(extraCounts>=38&&extraCounts<40){
			extraScore = 19;
		}else{
			extraScore = 20;
		}
		return extraScore;
	}

	
}
