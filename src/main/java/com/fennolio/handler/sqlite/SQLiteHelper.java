package com.fennolio.handler.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fennolio.handler.bean.HistoryData;
import com.fennolio.handler.bean.JumpCompetitionItem;
import com.fennolio.handler.utils.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class is used to help to record data change in the local database.
 * For example, it will help to store local jump&step data.
 * It manages the history data table, the sport plan table,
 * the temporary background data table and the competition table.
 */
public class SQLiteHelper {
	
	/**数据库名称**/
	public static final String 
	USERS_DATABASE="users_database";	
	
	/**用户运动计划表**/
	public static final String 
	SPORT_PLAN_TABLE="sport_plan_table";	
	
	/**用户运动历史数据表**/
	public static final String 
	HISTORY_DATA_TABLE="history_data_table";
	
	/**用户的唯一标识id字段**/
	public static final String UID="user_id";
	
	/**
	 * Same column name as UID and USER_ID; all three refer to the user_id column.
	 */
	public static final String COUNT_ID="user_id";
	
	/**UNIQUE_ID唯一标识符**/
	public static final String UNIQUE_ID="unique_id";
	
	/**跳绳数**/
	public static final String JUMP_COUNT="jump_count";
	
	/**跳绳时间**/
	public static final String JUMP_TIME="jump_time";
	
	/**计步器计的步数**/
	public static final String STEP_COUNT="step_count";
	
	/**运动产生的消耗热量**/
	public static final String JUMP_CALORIE="jump_calorie";
	
	/**步行消耗热量**/
	public static final String STEP_CALORIE="step_calorie";
	
	/**毫秒格式的日期**/
	public static final String MILLI_DATE="milli_date";
	
	/**日期格式字段**/
	public static final String FORMAT_DATE="format_date";
	
	public static final String TARGET_JUMPS="target_jumps";
	public static final String TARGET_STEPS="target_steps";
	public static final String TARGET_CALORIE="target_calorie";
	
	/**
	 * The primary key of the plan, temporary and competition tables; the history table uses
	 * unique_id instead.
	 */
	public static final String ID="key_id";
	public static final String USER_ID="user_id";
	public static final String JUMPS_TYPE="jumps_type";
	public static final String JUMPS_SPEED="jumps_speed";
	public static final String TARGET_JUMPS_NUM="target_jumps_num";
	public static final String SPORTS_DATE="sports_date";
	public static final String LONG_TIME="sports_time_long";
	
	
	/**记录前后台切换数据的表**/
	public static final String LINSHI_TABLE="linshi_table";
	public static final String JUMPS_NUM="jumps_num";
	public static final String JUMPS_KA="jumps_ka";
	public static final String JUMPS_TIME="jumps_time";
	
	
	/**跳绳比赛表**/
	public static final String
	CPT_TABLE="cpt_table";
	
	public static final String CPT_NAME="cpt_name";
	public static final String CPT_LIMIT="cpt_limit";
	public static final String CPT_DATE="cpt_date";
	public static final String CPT_NUM="cpt_num";
	public static final String CPT_PLAYER_NAME="cpt_player_name";
	public static final String CPT_JUMPS="cpt_jumps";
	public static final String CPT_PLACES="cpt_places";
	
	
	public static final String CREATE_USERDATA_TABLE="create table if not exists history_data_table(unique_id integer primary key autoincrement,"
			+"user_id"+" text not null,milli_date text not null,format_date text not null,jump_count integer not null,jump_time integer not null,step_count integer not null,jump_calorie integer not null,step_calorie integer not null)";

	public static final String CREATE_SPORTPLAN_TABLE="create table if not exists sport_plan_table(key_id integer primary key autoincrement,"
			+"user_id"+" text not null,target_jumps integer ,target_steps integer ,target_calorie integer)";

	//检测后台切换，存储瞬时数据
	public static final String CREATE_LINSHI_TABLE="create table if not exists linshi_table(key_id integer primary key autoincrement,"
			+"user_id"+" text not null,jumps_num integer ,jumps_ka integer ,jumps_time integer,jumps_type integer,jumps_speed integer,target_jumps_num integer,sports_time_long text,sports_date text)";
	
	public static final String CREATE_CPT_TABLE="create table if not exists cpt_table(key_id integer primary key autoincrement,"+
	"cpt_name text not null,cpt_limit integer ,cpt_date text not null ,cpt_num integer,cpt_player_name text not null,cpt_jumps integer,cpt_places integer)";
	
	/**
	 * DISTINCT over name, date and limit folds the per-player rows into one entry per competition.
	 * Two entries with the same name and date but a different limit still show up as two.
	 */
	public static final String GET_COMPETITIONS="select distinct cpt_name,cpt_date,cpt_limit from cpt_table";
	
	/****************************************以下是计划表的操作函数************************************************/
	/**
	 * updateSportPlan() is used to update the new plan into the sport plan sql table,
	 * if the user has plan before, we update it, if not, we create one and add it to
	 * the table. When updating, only targets greater than 0 are written.
	 * 
	 * @param context
	 * @param user_id
	 * @param target_jumps
	 * @param target_steps
	 * @param target_calorie
	 * @return  void
	 */
	public static void updateSportPlan(Context context,String user_id,int target_jumps,int target_steps,int target_calorie){

		// Each method opens and closes the database by itself and keeps no open handle between
		// calls.
		SQLiteDatabase sql = context.openOrCreateDatabase(USERS_DATABASE, context.MODE_PRIVATE, null);
		//创建计划表
		sql.execSQL(CREATE_SPORTPLAN_TABLE);		
		
		//检索该user_id是否已经存在
		Cursor cursor = sql.rawQuery("select * from "+SQLiteHelper.SPORT_PLAN_TABLE+" where user_id=?", new String[]{user_id});
		//已经存在该用户的计划,把其进行更新
		if(cursor!= null && cursor.getCount()>0){
			// Only positive targets are written, so passing 0 or a negative value keeps the stored
			// target for that field. Inserting a new plan, by contrast, stores every value as
			// given.
			ContentValues values = new ContentValues();
			if(target_jumps>0){
				values.put(SQLiteHelper.TARGET_JUMPS, target_jumps);
			}
			if(target_steps>0){
				values.put(SQLiteHelper.TARGET_STEPS, target_steps);
			}
			if(target_calorie>0){
				values.put(SQLiteHelper.TARGET_CALORIE, target_calorie);
			}
			// Every row for this user is updated, so if duplicate plan rows exist they all receive
			// the same targets.
			if(values.size()>0){
				sql.update(SQLiteHelper.SPORT_PLAN_TABLE, values, "user_id=?", new String[]{user_id});
			}
		}
		
		//未曾存在数据，新添加入数据库之中
		else{
			ContentValues values = new ContentValues();
			values.put(SQLiteHelper.USER_ID, user_id);
			values.put(SQLiteHelper.TARGET_JUMPS, target_jumps);
			values.put(SQLiteHelper.TARGET_STEPS, target_steps);
			values.put(SQLiteHelper.TARGET_CALORIE, target_calorie);
			sql.insert(SQLiteHelper.SPORT_PLAN_TABLE, null, values);
		}
		
		cursor.close();
		sql.close();
	}

	/**
	 * getSportsPlan() is used to get the three target datas from the sport plan
	 * sql table.
	 * 
	 * @param context
	 * @param user_id
	 * @return  int[]
	 */
	public static int[] getSportsPlan(Context context,String user_id){
		// Stays null when the user has no plan; callers must check for that before indexing. The
		// order is jumps, steps, calories.
		int[] target_data=null;
		SQLiteDatabase sql = context.openOrCreateDatabase(USERS_DATABASE, context.MODE_PRIVATE, null);
		//创建计划表
		sql.execSQL(CREATE_SPORTPLAN_TABLE);		
		
		//检索该user_id是否已经存在
		Cursor cursor = sql.rawQuery("select * from "+SQLiteHelper.SPORT_PLAN_TABLE+" where user_id=?", new String[]{user_id});
		//已经存在该用户的计划,读取其目标数据
		if(cursor!=null && cursor.getCount()>0){	
			cursor.moveToFirst();
			target_data=new int[]{cursor.getInt(cursor.getColumnIndex(SQLiteHelper.TARGET_JUMPS)),
					cursor.getInt(cursor.getColumnIndex(SQLiteHelper.TARGET_STEPS)),
					cursor.getInt(cursor.getColumnIndex(SQLiteHelper.TARGET_CALORIE))};
			
			cursor.close();
			sql.close();
		}else{
			cursor.close();
			sql.close();
		}
		
		return target_data;
	}
	/****************************************以上是计划表的操作函数************************************************/

	
	
	
	
	/****************************************以下是历史数据表的操作函数************************************************/
	
	/**   为了保证数据库中没有下一天的数据，每次打开程序保证需要去获取数据库中的数据，如果没有今天的数据，就需要插入一行初始化今天的数据。
	 * getTodayData() is used to get data of "today" from the local database.
	 * If we get data successfully, we return the data, otherwise, we create a row 
	 * in the data tables and returns 0 datas to the caller.
	 * 
	 * @param context
	 * @param user_id
	 * @return  int[]
	 */
	public static int[] getTodayData(Context context,String user_id){
		// Order of the returned values: jumps, jump time, jump calories, steps, step calories.
		int[] today_data=new int[5];
		//{jumps, jumpTimes,jumpCals,steps, stepCals };
		SQLiteDatabase sql = context.openOrCreateDatabase(USERS_DATABASE, context.MODE_PRIVATE, null);
		//创建历史数据表
		sql.execSQL(CREATE_USERDATA_TABLE);
		//获取今日日期字符串
		String today="";
		today=AppUtils.formateDayDate(new Date(System.currentTimeMillis()));
		Log.d("jumpdb", "getTodayData,today="+today);
		Cursor cursor = sql.rawQuery("select * from "+SQLiteHelper.HISTORY_DATA_TABLE+" where "+SQLiteHelper.FORMAT_DATE+"=? and "
				+SQLiteHelper.UID+"=?", new String[]{today,user_id});
		// When today has no row yet, one is inserted with every counter at 0. This keeps
		// updateTodayData working, since that method only updates and never inserts. The returned
		// array stays all zeros.
		if(cursor == null || cursor.getCount()<=0){
			//需要创建今天的行
			ContentValues values = new ContentValues();
			values.put(SQLiteHelper.UID, user_id);
			values.put(SQLiteHelper.STEP_CALORIE, 0);
			values.put(SQLiteHelper.JUMP_CALORIE, 0);
			values.put(SQLiteHelper.JUMP_COUNT, 0);
			values.put(SQLiteHelper.STEP_COUNT, 0);
			values.put(SQLiteHelper.JUMP_TIME, 0);
			values.put(SQLiteHelper.MILLI_DATE, System.currentTimeMillis());
			values.put(SQLiteHelper.FORMAT_DATE, today);
			sql.insert(SQLiteHelper.HISTORY_DATA_TABLE, null, values);
			
		}else{
			//成功找到了今日记录，返回值
			if(cursor.getCount()>0){
				cursor.moveToFirst();
				today_data[0]=cursor.getInt(cursor.getColumnIndex(SQLiteHelper.JUMP_COUNT));
				today_data[1]=cursor.getInt(cursor.getColumnIndex(SQLiteHelper.JUMP_TIME));
				today_data[2]=cursor.getInt(cursor.getColumnIndex(SQLiteHelper.JUMP_CALORIE));
				today_data[3]=cursor.getInt(cursor.getColumnIndex(SQLiteHelper.STEP_COUNT));
				today_data[4]=cursor.getInt(cursor.getColumnIndex(SQLiteHelper.STEP_CALORIE));
			}
		}
		
		if(cursor!=null) cursor.close();
		sql.close();
		
		return today_data;
	}
	
	/**
	 * updateTodayData() is used to change today's data after every jump or step motion,
	 * the main feature is that we can put only one input in our call back to change the datas.
	 * 
	 * @param context
	 * @param user_id
	 * @param totalJumps
	 * @param totalJumpTimes
	 * @param totalJumpCals
	 * @param totalSteps
	 * @param totalStepCals
	 * @return  void
	 */
	public static void updateTodayData(Context context,String user_id,String formateDate,
			int totalJumps,int totalJumpTimes,
			int totalJumpCals,int totalSteps,
			int totalStepCals){
		
		// Unlike the other methods, this one does not create the table, so it relies on
		// getTodayData having run first for the day's row to exist.
		SQLiteDatabase sql = context.openOrCreateDatabase(USERS_DATABASE, context.MODE_PRIVATE, null);
		
		ContentValues value = new ContentValues();
		
		// A zero argument means "leave this column as it is", so a caller can change one total and
		// pass 0 for the rest. It also means a total can never be written back to 0 here.
		if(totalJumps!=0){
			value.put(SQLiteHelper.JUMP_COUNT, totalJumps);
		}
		
		if(totalJumpTimes!=0){
			value.put(SQLiteHelper.JUMP_TIME, totalJumpTimes);
		}
		
		if(totalJumpCals!=0){
			value.put(SQLiteHelper.JUMP_CALORIE, totalJumpCals);
		}
		
		if(totalSteps!=0){
			value.put(SQLiteHelper.STEP_COUNT, totalSteps);
		}
		
		if(totalStepCals!=0){
			value.put(SQLiteHelper.STEP_CALORIE, totalStepCals);
		}
		
		// With nothing to change the update is skipped. If no row matches the user and date, the
		// update touches nothing and no row is created.
		if(value.size()>0){
			sql.update(SQLiteHelper.HISTORY_DATA_TABLE, value, "user_id=? and "+SQLiteHelper.FORMAT_DATE+"=?", new String[]{user_id,formateDate});
		}
		

		Log.d("jumpdb", "value.size="+value.size());		
		sql.close();
		
		
	}


	/**
	 * getHistoryData() is used to get the whole 31 days historical record of the user.
	 * Records older than 31 days are deleted while reading.
	 * We won't show them in the detail, but show them directly to the history fragment,
	 * and just use them to calculation and give the final data sheet.
	 * 
	 * @param context
	 * @param user_id
	 * @return List<HistoryData>
	 */
	public static List<HistoryData> getHistoryData(Context context,String user_id){
		Log.d("jumpdb", "\u8fdb\u5165getHistoryData");
		SQLiteDatabase sql = context.openOrCreateDatabase(USERS_DATABASE, context.MODE_PRIVATE, null);
		//创建历史数据表
		sql.execSQL(CREATE_USERDATA_TABLE);
		Cursor cursor = sql.rawQuery("select * from "+SQLiteHelper.HISTORY_DATA_TABLE+" where user_id=?", new String[] {user_id});
		
		List<HistoryData> lists = new ArrayList<HistoryData>();
		if(cursor != null){
			if(cursor.getCount()>0){
				while(cursor.moveToNext()){
					// milli_date is a text column holding System.currentTimeMillis(), so it is
					// parsed back to a long; a row whose value is not numeric makes Long.valueOf
					// throw and ends the whole read.
					long date = Long.valueOf(cursor.getString(cursor.getColumnIndex(SQLiteHelper.MILLI_DATE)));
					//不超过31天，才能输出该条记录
					if(ifNeedDelete(date)){
						Log.d("jumpdb", "bigger than 31 days");
						//删除该条记录
						int uniqueid = cursor.getInt(cursor.getColumnIndex(SQLiteHelper.UNIQUE_ID));
						sql.delete(SQLiteHelper.HISTORY_DATA_TABLE, "unique_id=?", new String[] {String.valueOf(uniqueid)});
					}
					else{
						Log.d("jumpdb", "less than 31 days");
						//取出改条命记录，并且记入数组
						HistoryData data = new HistoryData();
						data.setJumps(cursor.getInt(cursor.getColumnIndex(SQLiteHelper.JUMP_COUNT)));
						data.setSteps(cursor.getInt(cursor.getColumnIndex(SQLiteHelper.STEP_COUNT)));
						data.setJumpCals(cursor.getInt(cursor.getColumnIndex(SQLiteHelper.JUMP_CALORIE)));
						data.setStepCals(cursor.getInt(cursor.getColumnIndex(SQLiteHelper.STEP_CALORIE)));
						data.setFormatDate(cursor.getString(cursor.getColumnIndex(SQLiteHelper.FORMAT_DATE)));
						
						lists.add(data);
					}
				}
			}
		}
		
		cursor.close();
		sql.close();
		//返回该用户所有历史数据集合
		return lists;
	}
	
	/**
	 * judge if the date is older than 31 days ago.
	 * return true: delete.
	 * return false: no need to delete.
	 * @param date
	 * @return
	 */
	private static boolean ifNeedDelete(long date){
		boolean result = false;
		
		long currentTime = System.currentTimeMillis();
		// Whole days since the row's millisecond stamp, truncated toward zero; 31 days plus one
		// hour gives 31, so a row is dropped only once 32 full days have passed. The divisor
		// 86,400,000 fits in an int, and the cast is taken after the long division.
		int days = (int) ((currentTime - date)/(1000*60*60*24)); 
		if(days>31){
			result = true;
		}else{
			result = false;
		}
		return result;
	}
	/****************************************以上是历史数据表的操作函数************************************************/

	
	
	
	/****************************************以下是已登录的用户后台几个时间段的获取数据************************************************/
	
	/**
	 * getThisMonthRecord() will return with three integers which represent 
	 * Jumps num, step num and calories which we will use in the estimation of the record
	 * and we should display them in the overall target screen.
	 * 
	 * @param context
	 * @param user_id
	 * @return  int[]
	 */
	public static int[] getThisMonthRecord(Context context,String user_id){
		// Returns zeros when no rows match. The order is jumps, steps, then combined jump and step
		// calories.
		int[] data=new int[3];
		
		//获取当前时间
		Calendar calendar=Calendar.getInstance();
		
		//将年月合并为要查询的date数据
		String year=calendar.get(Calendar.YEAR)+"";
		// Calendar.MONTH counts from 0, so one is added and the month padded to two digits, as
		// AppUtils.formateDayDate writes format_date: "2024-01" in January, "2024-12" in December.
		String month=String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH)+1);
		
		String thisMonth=year+"-"+month;
		
		SQLiteDatabase sql = context.openOrCreateDatabase(USERS_DATABASE, context.MODE_PRIVATE, null);
		//创建历史数据表
		sql.execSQL(CREATE_USERDATA_TABLE);
		// The pattern ends in "%", so every row whose format_date starts with the year and month
		// prefix is summed; the match is a plain LIKE on the stored text.
		Cursor cursor = sql.rawQuery("select * from "+SQLiteHelper.HISTORY_DATA_TABLE+" where user_id=? and format_date like ?", new String[]{user_id,thisMonth+"%"});
		
		if(cursor != null && cursor.getCount()>0){
			//依次向下找到匹配的数据
			while(cursor.moveToNext()){
				data[0]+=cursor.getInt(cursor.getColumnIndex(SQLiteHelper.JUMP_COUNT));
				data[1]+=cursor.getInt(cursor.getColumnIndex(SQLiteHelper.STEP_COUNT));
				// The third slot is one combined calorie total: jump calories plus step calories
				// from every matching row.
				data[2]=data[2]+cursor.getInt(cursor.getColumnIndex(SQLiteHelper.JUMP_CALORIE))
						+cursor.getInt(cursor.getColumnIndex(SQLiteHelper.STEP_CALORIE));
			}
		}
		
		cursor.close();
		sql.close();
		return data;
	}

	/**
	 * getThisWeekRecord() will return with three integers which represent 
	 * Jumps num, step num and calories which we will use in the estimation of the record
	 * and we should display them in the overall target screen.
	 * 
	 * @param context
	 * @param user_id
	 * @return  int[]
	 */
	public static int[] getThisWeekRecord(Context context,String user_id){
		int[] data=new int[3];
		
		SQLiteDatabase sql = context.openOrCreateDatabase(USERS_DATABASE, context.MODE_PRIVATE, null);
		//创建历史数据表
		sql.execSQL(CREATE_USERDATA_TABLE);
		Cursor cursor = sql.rawQuery("select * from "+SQLiteHelper.HISTORY_DATA_TABLE+" where user_id=?", new String[]{user_id});
		
		if(cursor != null && cursor.getCount()>0){
			//依次向下找到匹配的数据
			while(cursor.moveToNext()){
				// Every row for the user is read and filtered in Java, because the week test needs
				// date arithmetic on the yyyy-MM-dd string.
				String date=cursor.getString(cursor.getColumnIndex(SQLiteHelper.FORMAT_DATE));
				
				boolean isThis=isTheDateInThisWeek(date);
				
				if(isThis){
					//如果满足本周的时间范围
					data[0]+=cursor.getInt(cursor.getColumnIndex(SQLiteHelper.JUMP_COUNT));
					data[1]+=cursor.getInt(cursor.getColumnIndex(SQLiteHelper.STEP_COUNT));
					data[2]+=cursor.getInt(cursor.getColumnIndex(SQLiteHelper.JUMP_CALORIE))
							+cursor.getInt(cursor.getColumnIndex(SQLiteHelper.STEP_CALORIE));

				}
			}
		}
		
		cursor.close();
		sql.close();
		return data;
	}
	
	/**
	 * Judges if the date string ("yyyy-MM-dd") is within this week (Monday to Sunday).
	 *    today is within this week is definitely true,
	 *    later dates are true only while they stay within this week.
	 * @param formateDate
	 * @return
	 */
	private static boolean isTheDateInThisWeek(String formateDate){
		SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd");
		
		//得到今天的日期
		long today_long=0,date_long=0;
		String currentTime = sDate.format(new java.util.Date()); //得到当前的日期
	    try {
			Date today = sDate.parse(currentTime);
			today_long=today.getTime();
			
			//处理日期，判断是不是在本周内
			Date date=sDate.parse(formateDate);
			date_long=date.getTime();
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
	  
	    // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday; the next lines remap it so Monday is
	    // 1 and Sunday is 7, making weekDay the number of days of this week elapsed, counting
	    // today.
	    int weekDay=Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	    
	    //转换为星期一对应1，星期天对应7
	    if(weekDay==1){
	    	weekDay=7;
	    }else{
	    	weekDay=weekDay-1;
	    }

	    boolean result=false;
	    
	    // Whole days from the date to today, both parsed at midnight by the same format. On a
	    // Wednesday (weekDay 3), days 0, 1 and 2 count as this week; 3 reaches back into last
	    // week.
	    int days=(int)((today_long - date_long)/(1000*60*60*24));
	    if(days>=0){//小于今天
	    	if(days<weekDay){
	    		result=true;
	    	}else{
	    		result=false;
	    	}
	    }else{//大于今天
	    	//获取绝对值
	    	days=Math.abs(days);
	    	// For a date after today, days is negative. On a Wednesday (weekDay 3), up to 4 days
	    	// ahead still falls on or before Sunday, since 4 + 3 <= 7.
	    	if((days+weekDay)<=7){
	    		result=true;
	    	}else{
	    		result=false;
	    	}
	    }
		return result;	
	}
	/****************************************以上是已登录的用户后台几个时间段的获取数据************************************************/

	
	
	
	/****************************************以下是临时表的各种操作************************************************/
	/**
	 * saveLinShiJumpData() is used to record the data when the user switch into background when they
	 * are exercising.
	 * 
	 * @param context
	 * @param uid
	 * @param jumps_num
	 * @param jumps_ka
	 * @param jumps_time
	 * @return  void
	 */
	public static void saveLinShiJumpData(Context context,String uid,int jumps_num,int jumps_ka,int jumps_time,
			int jumps_speed,int jumps_type,int targetJumpsNum,String sportsTimeLong,String spotrsDate){
		SQLiteDatabase sql = context.openOrCreateDatabase(USERS_DATABASE, context.MODE_PRIVATE, null);
		
		//创建临时表
		sql.execSQL(SQLiteHelper.CREATE_LINSHI_TABLE);

		ContentValues values = new ContentValues();
		values.put(SQLiteHelper.USER_ID, uid);
		values.put(SQLiteHelper.JUMPS_NUM, jumps_num);
		values.put(SQLiteHelper.JUMPS_KA, jumps_ka);
		values.put(SQLiteHelper.JUMPS_TIME, jumps_time);
		values.put(SQLiteHelper.JUMPS_TYPE, jumps_type);
		values.put(SQLiteHelper.JUMPS_SPEED, jumps_speed);
		values.put(SQLiteHelper.TARGET_JUMPS_NUM, targetJumpsNum);
		values.put(SQLiteHelper.LONG_TIME, sportsTimeLong);
		values.put(SQLiteHelper.SPORTS_DATE, spotrsDate);
		
		// Each call adds a new row and never replaces one, so the list from getLinshiJumpData
		// grows until deleteLinshiData clears it for the user.
		sql.insert(SQLiteHelper.LINSHI_TABLE, null, values);
		
		sql.close();
		
	}
	
	/**
	 * getLinshiJumpData() is used to get the list of the exercise data due to background change.
	 * 
	 * @param context
	 * @param uid
	 * @return  List<Map<String,String>>
	 */
	public static List<Map<String,String>> getLinshiJumpData(Context context,String uid){
		// Returns null, not an empty list, when the user has no saved rows. Every value in each
		// map is a String keyed by its column name.
		List<Map<String,String>> lists =null;
		
		SQLiteDatabase sql = context.openOrCreateDatabase(USERS_DATABASE, context.MODE_PRIVATE, null);
		
		//创建临时表
		sql.execSQL(SQLiteHelper.CREATE_LINSHI_TABLE);

		Cursor cursor = sql.rawQuery("select * from "+SQLiteHelper.LINSHI_TABLE+" where user_id=?", new String[]{uid});
		Log.d("jumpdb", "cursor.getCount="+cursor.getCount());
		if(cursor!=null && cursor.getCount()>0){
			lists=new ArrayList<Map<String,String>>();
			Log.d("jumpdb", "getLinshiJumpData\u6709\u6570\u636e");
			while(cursor.moveToNext()){
				Map<String, String> map = new HashMap<String,String>();
				map.put(SQLiteHelper.ID, String.valueOf(cursor.getInt(cursor.getColumnIndex(SQLiteHelper.ID))));
				map.put(SQLiteHelper.UID, cursor.getString(cursor.getColumnIndex(SQLiteHelper.UID)));
				map.put(SQLiteHelper.JUMPS_NUM, String.valueOf(cursor.getInt(cursor.getColumnIndex(SQLiteHelper.JUMPS_NUM))));
				map.put(SQLiteHelper.JUMPS_KA, String.valueOf(cursor.getInt(cursor.getColumnIndex(SQLiteHelper.JUMPS_KA))));
				map.put(SQLiteHelper.JUMPS_TIME, String.valueOf(cursor.getInt(cursor.getColumnIndex(SQLiteHelper.JUMPS_TIME))));
				map.put(SQLiteHelper.JUMPS_TYPE, String.valueOf(cursor.getInt(cursor.getColumnIndex(SQLiteHelper.JUMPS_TYPE))));
				map.put(SQLiteHelper.JUMPS_SPEED, String.valueOf(cursor.getInt(cursor.getColumnIndex(SQLiteHelper.JUMPS_SPEED))));
				map.put(SQLiteHelper.TARGET_JUMPS_NUM, String.valueOf(cursor.getInt(cursor.getColumnIndex(SQLiteHelper.TARGET_JUMPS_NUM))));
				map.put(SQLiteHelper.SPORTS_DATE, cursor.getString(cursor.getColumnIndex(SQLiteHelper.SPORTS_DATE)));
				map.put(SQLiteHelper.LONG_TIME, cursor.getString(cursor.getColumnIndex(SQLiteHelper.LONG_TIME)));
				
				lists.add(map);
			}
			cursor.close();
			sql.close();
			
			
		}else{
			cursor.close();
			sql.close();
		}
		
		return lists;
	}
	
	public static void deleteLinshiData(Context context,String uid){
		SQLiteDatabase sql = context.openOrCreateDatabase(USERS_DATABASE, context.MODE_PRIVATE, null);
		
		//创建临时表
		sql.execSQL(SQLiteHelper.CREATE_LINSHI_TABLE);

		sql.delete(SQLiteHelper.LINSHI_TABLE, "user_id=?", new String[]{uid});
		sql.close();
		
		Log.d("jumpdb", "\u5df2\u5220\u9664\u4e34\u65f6\u6570\u636e\uff01");
	}
	/****************************************以上是临时表的各种操作************************************************/
	
	
	
	
	/****************************************以下是跳绳比赛的操作************************************************/
	
	public static List<JumpCompetitionItem> getCompetitions(Context context){
		List<JumpCompetitionItem> lists = new ArrayList<JumpCompetitionItem>();
		
		SQLiteDatabase sql = context.openOrCreateDatabase(USERS_DATABASE, context.MODE_PRIVATE, null);
		
		//创建比赛表
		sql.execSQL(SQLiteHelper.CREATE_CPT_TABLE);
		Cursor cursor = sql.rawQuery(SQLiteHelper.GET_COMPETITIONS, null);
		
		if(cursor!=null && cursor.getCount()>0){
			cursor.moveToFirst();
			do {
				JumpCompetitionItem item = new JumpCompetitionItem();
				item.setCompetitionName(cursor.getString(cursor.getColumnIndex(SQLiteHelper.CPT_NAME)));
				item.setCompetitionDate(cursor.getString(cursor.getColumnIndex(SQLiteHelper.CPT_DATE)));
				item.setCompetitionLimit(cursor.getInt(cursor.getColumnIndex(SQLiteHelper.CPT_LIMIT)));
				
				lists.add(item);
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		sql.close();
		return lists;
		
	}
	
	
	
	public static List<JumpCompetitionItem> getCompetitionInfo(Context context,String competition_name,String competition_date){
		List<JumpCompetitionItem> lists = new ArrayList<JumpCompetitionItem>();
		
		SQLiteDatabase sql = context.openOrCreateDatabase(USERS_DATABASE, context.MODE_PRIVATE, null);
		
		//创建比赛表
		sql.execSQL(SQLiteHelper.CREATE_CPT_TABLE);
		
		Cursor cursor = sql.rawQuery("select * from "+SQLiteHelper.CPT_TABLE+" where "+SQLiteHelper.CPT_NAME+"=? and "+SQLiteHelper.CPT_DATE+"=?", new String[]{competition_name,competition_date});
	
		if(cursor!=null && cursor.getCount()>0){
			while(cursor.moveToNext()){
				JumpCompetitionItem item = new JumpCompetitionItem();
				item.setCompetitionName(cursor.getString(cursor.getColumnIndex(SQLiteHelper.CPT_NAME)));
				item.setCompetitionLimit(cursor.getInt(cursor.getColumnIndex(SQLiteHelper.CPT_LIMIT)));
				item.setCompetitionDate(cursor.getString(cursor.getColumnIndex(SQLiteHelper.CPT_DATE)));
				item.setNum(cursor.getInt(cursor.getColumnIndex(SQLiteHelper.CPT_NUM)));
				item.setName(cursor.getString(cursor.getColumnIndex(SQLiteHelper.CPT_PLAYER_NAME)));
				item.setJumps(cursor.getInt(cursor.getColumnIndex(SQLiteHelper.CPT_JUMPS)));
				item.setPlace(cursor.getInt(cursor.getColumnIndex(SQLiteHelper.CPT_PLACES)));
				lists.add(item);
			}
		}
		
		Log.d("jumpdb", "cursor.getCount()="+cursor.getCount());
		cursor.close();
		sql.close();
		return lists;
		
	}
	
	public static void saveCompetitionInfo(Context context,List<JumpCompetitionItem> lists,String cpt_name,String cpt_date){
		SQLiteDatabase sql = context.openOrCreateDatabase(USERS_DATABASE, context.MODE_PRIVATE, null);
		
		//创建比赛表
		sql.execSQL(SQLiteHelper.CREATE_CPT_TABLE);
		// The competition's old rows are removed before the new list is inserted, so saving
		// replaces the whole roster instead of appending to it. The key is the name and date given
		// here, while the inserted rows take their own name and date from each item.
		sql.delete(CPT_TABLE, "cpt_name=? and cpt_date=?", new String[] {cpt_name,cpt_date});
		
		for(JumpCompetitionItem item:lists){
			ContentValues values = new ContentValues();
			values.put(SQLiteHelper.CPT_NAME, item.getCompetitionName());
			values.put(SQLiteHelper.CPT_DATE, item.getCompetitionDate());
			values.put(SQLiteHelper.CPT_LIMIT, item.getCompetitionLimit());
			values.put(SQLiteHelper.CPT_NUM, item.getNum());
			values.put(SQLiteHelper.CPT_PLAYER_NAME, item.getName());
			values.put(SQLiteHelper.CPT_JUMPS, item.getJumps());
			values.put(SQLiteHelper.CPT_PLACES, item.getPlace());
			sql.insert(CPT_TABLE, null, values);
		}
		
		
		sql.close();
	}
	
	public static void deleteTheCompetition(Context context,String cpt_name,String cpt_date){
		SQLiteDatabase sql = context.openOrCreateDatabase(USERS_DATABASE, context.MODE_PRIVATE, null);
		
		//创建比赛表
		sql.execSQL(SQLiteHelper.CREATE_CPT_TABLE);	
		
		sql.delete(CPT_TABLE, "cpt_name=? and cpt_date=?",new String[]{cpt_name,cpt_date} );
		
		sql.close();
	}
	
	
}
