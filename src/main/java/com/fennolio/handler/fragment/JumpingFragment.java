/*
 * Runs one rope-jumping session against a Bluetooth device reached through BLEService. It binds
 * the service, counts down, sends start, stop and clear commands, and turns each reported packet
 * into count, time, speed and mode-specific progress on screen. Packets arrive on the service's
 * listener and are handed to mHandler, which filters them, counts breaks, tracks groups and may
 * call stopJump, while timeHandler drives the clock separately. stopJump works out calories, and
 * on a manual or final stop uploadJumpCounts posts the record, updates today's totals and falls
 * back to a local save before JumpActivity shows its finish fragment. onAttach rewrites the mode,
 * so exam runs as limit-time and strong-heart runs as free jump with extra grading.
 */
package com.fennolio.handler.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.JumpActivity;
import com.fennolio.handler.activity.WheelSetActivity;
import com.fennolio.handler.bean.User;
import com.fennolio.handler.receiver.AsynDataReceiver;
import com.fennolio.handler.service.BLEService;
import com.fennolio.handler.sqlite.SQLiteHelper;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.HttpPostAsyn;
import com.fennolio.handler.utils.PackageHandler;
import com.fennolio.handler.utils.PreferencesUtils;
import com.fennolio.handler.utils.TimeUtil;
import com.fennolio.handler.utils.ToastUtils;
import com.fennolio.handler.utils.Tool;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JumpingFragment extends FragmentBase {
	
	/**
	 * Message codes for mHandler. The animation code staggers the second spreading circle, and the
	 * sport-data code carries count in arg1 and seconds in arg2.
	 */
	private static final int MSG_WHAT_SPORT_DATA = 2;
	private static final int MSG_WHAT_SHOW_ANIMATION = 1;
	private static final int DELAY_ANIMATION = 500;
	/**
	 * Packets whose implied rate is above this many jumps per minute are dropped, and uploads
	 * above it are refused.
	 */
	private static final int MAX_SPEED_IN_MIN = 350;
	/**
	 * Values stored under the key mode + "introduce" to record whether the intro dialog for that
	 * mode was turned off.
	 */
	private static final String HAS_HIDDEN = "has_hidden";
	private static final String HAS_NOT_HIDDEN = "has_not_hidden";
	
	private JumpActivity mActivity;
	/**
	 * Null until onServiceConnected runs, and set back to null on disconnect, so every command
	 * path checks it first.
	 */
	private BLEService mService;
	
	private TextView mCounts;
	private TextView mTime;
	private TextView mCals;
	private TextView mSpeedText;
	private ImageView bluetoothImg;
	private ImageView mIvRuler;
	private TextView BTDescribe;
	private View btLine;
	private RelativeLayout mRootContainer;
	private View mSpreadCircle_1;
	private View mSpreadCircle_2;
	private Button mStartButton;
	private Button mStopBtn;
	private ProgressDialog mProgressDialog;
	/**
	 * Seconds of the current run as reported by the device. In limit-time mode it starts at
	 * jump_time until the first packet replaces it. updateSpeed divides by it.
	 */
	private int mSeconds;
	private int mJumpCounts;
	private int cals;
	private int mWeight;
	private User mUser;
	private String gender = "";

	private int uid;
	
	/**
	 * Mode string taken from JumpActivity in onAttach. After the remapping there it is only free,
	 * training or limit-time.
	 */
	private String mCurMode;
	
	private TextView mTargetSet;
	private TextView mJumpingTimeSet;
	private TextView mTvProgress;
	private int minuteRate;
	/**
	 * Starts true, so a fresh fragment does not try to reconnect until the service reports state
	 * 2.
	 */
	private boolean isConnected = true;
	/**
	 * True only between onResume and onPause. Packets and connection events are ignored while it
	 * is false.
	 */
	private boolean isRight = false;
	/**
	 * Set when the countdown reaches its end. Until then onReceived drops every packet.
	 */
	private boolean ifStarted = false;
	/**
	 * Cleared on the first onPause, so the offline-sync step in asynRunnable runs only on the
	 * first resume.
	 */
	private boolean isFirstStart = true;
	private boolean isFromCompetition;
	private int mTotalRate;
	private int mRate;
	
	/**
	 * The listeners are attached in onServiceConnected because the service object exists only
	 * after binding finishes, which happens asynchronously after onAttach.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className,
				IBinder service) {
			BLEService.LocalBinder binder = (BLEService.LocalBinder) service;
			mService = binder.getService();
			Log.d("lhm", "jumping service binded");
			mService.setDataReceivedListener(mDataListener);
			mService.setConnectionListener(mConnectionListener);
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
		}
	};
	
	/**
	 * Loads today's stored totals off the main thread. uploadJumpCounts adds the new run to these
	 * totals when it rewrites the day's row.
	 */
	private class GetToadyData extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if (mActivity != null) {
				// SQLiteHelper.getTodayData returns an array. Its first five slots are read in
				// onPostExecute as jumps, time, jump calories, steps and step calories.
				oldDatas = SQLiteHelper.getTodayData(mActivity, String.valueOf(mUser.getUid()));
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			oldJumps = oldDatas[0];
			oldJumpTime = oldDatas[1];
			oldJumpCals = oldDatas[2];
			oldSteps = oldDatas[3];
			oldStepCals = oldDatas[4];
			
		}
	}
	
	/**
	 * Runs on the service's callback thread, so it only parses the packet and posts the values to
	 * mHandler for the UI work.
	 */
	private BLEService.OnDataReceivedListener mDataListener = new BLEService.OnDataReceivedListener() {
		
		@SuppressLint("NewApi")
		@Override
		public void onReceived(BluetoothGattCharacteristic characteristic) {
			// Drops packets that come before the countdown ends or while the fragment is paused.
			if (!isRight || !ifStarted) {
				Log.d("wxm", "JumpingFragment returned");
				return;
			}
			byte[] data = characteristic.getValue();
			if (data == null || data.length <= 0) {
				return;
			}
			
			String received_data = PackageHandler.convertToHexString(data);
			
			Log.d("lhm", "jumping received data = " + received_data);
			
			// The third byte is the packet tag. Only 0x11 carries sport data, and 0x15 is just
			// logged.
			byte tag = data[2];
			System.out.println("devuser01:" + tag);
			switch (tag) {
			case 0x11:
				// Count and seconds are 16-bit little-endian values at bytes 4–5 and 6–7, cast
				// through short. For example, byte 4 = 0x2C and byte 5 = 0x01 give 0x012C = 300. A
				// high byte of 0x80 or more yields a negative value.
				int count = (short) (((data[5] & 0xff) << 8) | (data[4] & 0xff));
				int seconds = (short) (((data[7] & 0xff) << 8) | (data[6] & 0xff));
				mHandler.sendMessage(mHandler.obtainMessage(MSG_WHAT_SPORT_DATA, count, seconds));
				break;
			
			case 0x15:
				System.out.println("devuser01:hahahaha清除手柄数据");
				break;
				
			default:
				break;
			}
		}
	};
	/**
	 * Totals summed over finished groups in training mode. uploadJumpCounts uses them in place of
	 * the last group's values.
	 */
	private int mTotalJumps;
	private int mGroupNum;
	private int jumpTarget;
	private SoundPool soundPool;
	private int soundID;
	private int mFinishGroupNum;
	private int mTotalSeconds;
	private int mTotalCals;
	private int jump_time = 60;
	private String currentGrade = "";
	/**
	 * Number of pauses detected during the run. ifContinue uses it for strong-heart grading, and
	 * it is passed on to the finish fragment.
	 */
	private int breakTimes;
	/**
	 * Wall-clock time of the previous sport packet. Zero means no packet yet, so the first packet
	 * cannot count as a break.
	 */
	private long lastTimePoint;
	private int last3Jumps;
	private int last2Jumps;
	private int lastJumps;

	
	/**
	 * Strong-heart grading. It returns false as soon as any failure rule matches, such as a break
	 * before 800 jumps, too few jumps when the seconds value equals a multiple of 3000, or more
	 * breaks than allowed at that stage. Otherwise it moves currentGrade at most one step along
	 * its ladder and returns true.
	 */
	private boolean ifContinue(int count, int breakTimes, int seconds) {
		if ( (count <= 800 && breakTimes > 0) || (seconds == 3000 && count < 800) || (seconds == 6000 && count < 1600) || (seconds <= 6000 && breakTimes > 1) ||
				(seconds == 9000 && count < 2400) || (seconds <= 9000 && breakTimes > 2) ||
				(seconds == 12000 && count < 3200) || (seconds <12000 && breakTimes > 3) || 
				(seconds == 15000 && count < 4000) || (seconds < 15000 && breakTimes > 4) ||
				(seconds == 18000 && count < 4800) || (seconds < 18000 && breakTimes > 5) 
				) {
			return false;
		}
		else if (count < 800 && breakTimes == 0) {
			// Below 800 jumps with no breaks, the grade climbs one rung for every 80 jumps,
			// starting from "weidabiao". For example, with the grade at "jishu_1" and a count of
			// 165, it becomes "jishu_2". A jump straight to 250 still advances only one rung per
			// call.
			if (currentGrade.equals("weidabiao") && count >= 80)
				currentGrade = "jishu_1";
			else if (currentGrade.equals("jishu_1") && count >= 160)
				currentGrade = "jishu_2";
			else if (currentGrade.equals("jishu_2") && count >= 240)
				currentGrade = "jishu_3";
			else if (currentGrade.equals("jishu_3") && count >= 320)
				currentGrade = "jishu_4";
			else if (currentGrade.equals("jishu_4") && count >= 400)
				currentGrade = "jishu_5";
			else if (currentGrade.equals("jishu_5") && count >= 480)
				currentGrade = "jishu_6";
		}
		else if (count >= 800) {
			// From 800 jumps on, each "shuiping" step needs another 800 jumps within another 3000
			// of the seconds value and at most one more break. For example, "shuiping_1" moves to
			// "shuiping_2" at 1600 jumps, seconds ≤ 6000 and breakTimes ≤ 1.
			if (currentGrade.equals("jishu_6") && count >= 800 && seconds <= 3000 && breakTimes == 0)
				currentGrade = "shuiping_1";
			else if (currentGrade.equals("shuiping_1") && count >= 1600 && seconds <= 6000 && breakTimes <= 1)
				currentGrade = "shuiping_2";
			else if (currentGrade.equals("shuiping_2") && count >= 2400 && seconds <= 9000 && breakTimes <= 2)
				currentGrade = "shuiping_3";
			else if (currentGrade.equals("shuiping_3") && count >= 3200 && seconds <= 12000 && breakTimes <= 3)
				currentGrade = "shuiping_4";
			else if (currentGrade.equals("shuiping_4") && count >= 4000 && seconds <= 15000 && breakTimes <= 4)
				currentGrade = "shuiping_5";
			else if (currentGrade.equals("shuiping_5") && count >= 4800 && seconds < 18000 && breakTimes <= 5)
				currentGrade = "shuiping_6";
		}
		return true;
	}
	/**
	 * Handler created on the main thread. It applies sport packets to the UI and starts the
	 * delayed second circle animation.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_SHOW_ANIMATION:
				mSpreadCircle_2.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.circle_spread));
				break;
			case MSG_WHAT_SPORT_DATA:
				int recCount = msg.arg1;
				int recTime = msg.arg2;
				System.out.println("devuser01::" + "recCount==" + recCount);
				System.out.println("devuser01::" + "recTime==" + recTime);
				long currentTimePoint = System.currentTimeMillis();
				if (lastTimePoint != 0) {
					// A gap of at least 2 between consecutive packets, as measured by
					// TimeUtil.secondesDiff, counts as one break.
					if (TimeUtil.secondesDiff(lastTimePoint, currentTimePoint) >= 2) {
						breakTimes++;
						Log.d("wxm", "breakTimes=" + breakTimes);
					}
				}
				
				lastTimePoint = currentTimePoint;

				// This keeps the last three counts. When they are equal and the new count is
				// higher, the jumper paused and then resumed, which also counts as a break. They
				// are compared before the shift, which has to run before lastJumps is overwritten.
				if (last3Jumps > 0) {
					if (last3Jumps == last2Jumps && last2Jumps == lastJumps && recCount > lastJumps) {
						breakTimes++;
						Log.d("wxm", "breakTimes=" + breakTimes);
					}
				}
				last3Jumps = last2Jumps;
				last2Jumps = lastJumps;
				
				lastJumps = recCount;
				
				Log.d("lhm", "MSG_WHAT_SPORT_DATA");
				if (recTime > 0) {
					// A packet is accepted only if the count has not gone down and the implied
					// rate stays within MAX_SPEED_IN_MIN. For example, 120 jumps in 20 seconds
					// gives 360 per minute, so the packet is dropped and the display keeps its old
					// values.
					if (recCount >= mJumpCounts && (recCount * 60 / recTime <= MAX_SPEED_IN_MIN)) {
						mSeconds = recTime;
						mJumpCounts = recCount;
						mCounts.setText(String.valueOf(mJumpCounts));
						//跳绳训练模式会显示次数进度,达到每组所预设目标值是会发出一次声音提示，TV上也会显示完成了多少组
						if ("mode_jump_training".equals(mCurMode)) {
							// Per-group target uses integer division. A target of 300 over 3
							// groups gives 100, and a target of 100 over 3 gives 33.
							int singleTaskNum = jumpTarget / mGroupNum;
							if (mJumpCounts >= singleTaskNum) {
								// The count is clamped to the group target, so the group total,
								// the speed and the shown count never exceed it.
								mJumpCounts = singleTaskNum;
								mFinishGroupNum ++;
								//更新进度的Tv
								mTvProgress.setText(getString(R.string.finished)+mFinishGroupNum+getString(R.string.groups));
								//播放提示音,如果音乐池已初始化则直接播放，否则创建音乐池，加载完成后播放
								if (soundPool != null && soundID != 0) {
									soundPool.play(soundID, 1, 1, 0, 0, 1);
								}else {
									soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
									soundID = soundPool.load(mActivity, R.raw.notify, 1);
									soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
										
										@Override
										public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
											soundPool.play(soundID, 1, 1, 0, 0, 1);
										}
									});
								}
								
								//如果是最后一组发送结束命令
								if(mFinishGroupNum<mGroupNum){
									// Groups remain, so this is an automatic stop with isAuto
									// true. The group is added to the totals without uploading,
									// and the stop button becomes the trigger for the next group.
									stopJump(true);
									mStopBtn.setText(getResources().getString(R.string.next_group));
								}else{
									// Last group done. A non-auto stop uploads the summed totals
									// of all groups.
									stopJump(false);
								}
								
								mCounts.setText(String.valueOf(mJumpCounts));
								
								
								
							}
						}
						
						// In strong-heart mode, grading runs on every accepted packet, and the
						// first failed rule ends the run and uploads it.
						if (isStrongHeartMode && !ifContinue(mJumpCounts, breakTimes, mSeconds)) {
							stopJump(false);
						}
						
						updateSpeed();
					}
				}
				break;
			
			default:
				break;
			}
		};
	};

	/**
	 * Result of the upload POST. An empty result or a respCode other than "0" means failure, and
	 * the record is then kept with saveLinShiJumpData. The JSON-error path saves the record
	 * without a toast.
	 */
	private HttpPostAsyn.HttpCallBack mUploadCallBack = new HttpPostAsyn.HttpCallBack() {

		@Override
		public void callBack(String result) {
			Log.d("wxm", "回传数据=" + result);
			if (TextUtils.isEmpty(result)) {
				SQLiteHelper.saveLinShiJumpData(mActivity, 
						String.valueOf(uid), 
						mJumpCounts, 
						cals, 
						mSeconds, 
						uploadSpeed, 
						0, 
						jumpTarget, 
						String.valueOf(System.currentTimeMillis()),
						TimeUtil.getTodayDate());
				// The callback can arrive after the fragment is detached. getString and the
				// fragment change would then throw, so both are guarded.
				if (isAdded()) {
					Toast.makeText(mActivity, getString(R.string.upload_fail_save_local), Toast.LENGTH_SHORT).show();
					// On an empty result the finish fragment gets appTime whatever the mode.
					mActivity.toFinishFragment(appTime, mJumpCounts, cals,mRate, breakTimes, gender, grade, currentGrade);
				}
			}else {
				try {
					if (new JSONObject(result).getString("respCode").equals("0")) {
						ToastUtils.show(mActivity, mActivity.getString(R.string.upload_successful));
					}else {
						SQLiteHelper.saveLinShiJumpData(mActivity, 
								String.valueOf(uid), 
								mJumpCounts, 
								cals, 
								mSeconds, 
								uploadSpeed, 
								0, 
								jumpTarget, 
								String.valueOf(System.currentTimeMillis()),
								TimeUtil.getTodayDate());
						if (isAdded()) {
							Toast.makeText(mActivity, getString(R.string.upload_fail_save_local), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					// A body that is not JSON is a failed upload too: the record is kept locally.
					e.printStackTrace();
					SQLiteHelper.saveLinShiJumpData(mActivity, String.valueOf(uid), mJumpCounts, cals, mSeconds,
							uploadSpeed, 0, jumpTarget, String.valueOf(System.currentTimeMillis()),
							TimeUtil.getTodayDate());
				}
				// Seconds shown on the finish screen. Limit-time mode uses the elapsed part of the
				// countdown, for example 60 − 0 = 60 after a full minute. Other modes use the
				// up-counting appTime.
				int secCount;
				if ("mode_limit_time_jump".equals(mCurMode)) {
					secCount = jump_time - remainingTime;
				}else {
					secCount = appTime;
				}
				
				if (isAdded()) {
					mActivity.toFinishFragment(secCount, mJumpCounts, cals,mRate, breakTimes, gender, grade, currentGrade);
				}
			}
			
		}
	};

	/**
	 * Today's stored totals as read by GetToadyData. They stay zero until that task finishes.
	 */
	private int[] oldDatas;
	private int oldJumps;
	private int oldJumpTime;
	private int oldJumpCals;
	private int oldSteps;
	private int oldStepCals;
	
	/**
	 * State 1 means connected and state 2 means disconnected. Both update the Bluetooth indicator
	 * on the UI thread, since the service may call from another thread.
	 */
	private BLEService.OnBLEConnectionListener mConnectionListener = new BLEService.OnBLEConnectionListener() {
		
		@Override
		public void onConnectionChanged(int state) {
			if (state == 1) {
				Log.d("王小明", "设备已连接");
				if (!isRight) {
					Log.d("wxm", "JumpingFragment isNotRight");
					return;
				}
				isConnected = true;
				// A reconnect during an active run resends the same start command that
				// startReading sends, so counting resumes on the device.
				if (mService != null && ifStarted) {
					byte[] params = new byte[] { 0x01 };
					mService.sendData(PackageHandler.composeData(
							(byte) 22, params));
				}
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						bluetoothImg.setImageResource(R.drawable.bluetooth_connected);
						BTDescribe.setText("设备已连接");
						BTDescribe.setTextColor(getResources().getColor(android.R.color.holo_blue_bright));
						btLine.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_bright));
					}
				});
			} else if (state == 2) {
				Log.d("王小明", "设备已断开");
				isConnected = false;
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						bluetoothImg.setImageResource(R.drawable.bluetooth_disabled);
						BTDescribe.setText("设备已断开");
						if (isAdded()) {
							BTDescribe.setTextColor(getResources().getColor(R.color.white));
							btLine.setBackgroundColor(getResources().getColor(R.color.white));
						}
					}
				});
				// Starts the reconnect loop only while the fragment is resumed. onResume restarts
				// it if the link was lost while paused.
				if (isRight) {
					handler.post(runnable);
				}
				
			}
		}
	};
	
	/**
	 * Reconnect loop. It asks the service to reconnect to its last device and repeats every 3000
	 * ms until isConnected becomes true. It keeps rescheduling even while the service or activity
	 * is missing.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (mService != null && mActivity != null) {
				if (isConnected) {
					return;
				}
				mService.connectDevice(mActivity, mService
						.getConnectedDevice());
			}
			handler.postDelayed(runnable, 3000);
		}
	};
	
	/**
	 * Static and created with the class, so this handler is shared by every instance of the
	 * fragment. onDestroyView removes the reconnect loop from it.
	 */
	private static Handler handler = new Handler();
	
	/**
	 * Receives the "refresh_target" local broadcast, for example after the group wheel is changed.
	 * It reloads the jump target from the sports plan, falling back to the user's own target, and
	 * rebuilds the views so group count and goal text follow the new values.
	 */
	public BroadcastReceiver mBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int[] targets = SQLiteHelper.getSportsPlan(mActivity, String.valueOf(mUser.getUid()));
			if (targets != null && targets[0] > 0) {
				jumpTarget = targets[0];
			}else {
				jumpTarget = mUser.getTarget_jumps();
			}
			if (isAdded()) {
				setupViews();
			}
		}
	};
	/**
	 * Registered in onActivityCreated and unregistered in onDestroyView. The two calls must stay
	 * paired.
	 */
	private LocalBroadcastManager mLBM;
	private String grade = "";
	private boolean isAsyncDataReceiverRegistered = false;
	private AsynDataReceiver mAsynDataReceiver;
	/**
	 * Counts sync commands sent. It goes up only when the service was bound, so a run without a
	 * service leaves it at 0.
	 */
	private int asynTime = 0;
	
	//首次进入时注册离线数据接收器，并向设备发送离线同步指令
	private Runnable asynRunnable = new Runnable() {

		@Override
		public void run() {
			// The receiver is registered before the sync command is sent, so replies to command 18
			// are caught. It is unregistered when the countdown ends or in onPause.
			if (isFirstStart && asynTime == 0) {
				IntentFilter mIntentFilter = new IntentFilter(
						"com.edg.device.datachanged");
				mAsynDataReceiver = new AsynDataReceiver(mActivity, mService);
				mActivity.registerReceiver(mAsynDataReceiver, mIntentFilter);
				isAsyncDataReceiverRegistered = true;
				Log.d("wxm", "JumpingFragment mService=" + mService);
				if (mService != null) {
					Log.d("wxm", "已发送离线同步指令");
					mService.sendData(PackageHandler.composeData(
							(byte) 18, null));
					asynTime++;
				}
			}
		}
	};

	private int appTime = 0;
	private int remainingTime = 0;
	/**
	 * Countdown start value. The runnable shows 3, 2, 1 and 0 at one-second steps and starts the
	 * run on the step that shows 0, when countTime drops to -1.
	 */
	private int countTime = 3;
	private Runnable timeCountRunnable = new Runnable() {

		@Override
		public void run() {

			mStartButton.setText(String.valueOf(countTime));
			countTime--;
			if (countTime == -1) {
				ifStarted = true;
				//清除手柄数据后稍等再发开始命令
				try {
					// This sleep runs on the thread that runs the handler, holding it for 100 ms
					// before the start command is sent.
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}
				startReading();
				startSpreadAnimation();
				// A short-lived thread posts the first TIME_COUNT message. After that, timeHandler
				// reschedules timeRunnable itself every 1000 ms.
				new Thread(timeRunnable).start();
				
				mStartButton.setVisibility(View.GONE);
				mStopBtn.setVisibility(View.VISIBLE);
				
				// The offline-sync receiver is no longer needed once live counting starts.
				if (isFirstStart && isAsyncDataReceiverRegistered) {
					mActivity.unregisterReceiver(mAsynDataReceiver);
					isAsyncDataReceiverRegistered = false;
				}
				
				handler.removeCallbacks(timeCountRunnable);
				return;
			}
			handler.postDelayed(timeCountRunnable, 1000);
		}
	};
	/**
	 * Speed value sent and stored with the record. See uploadJumpCounts for how it is chosen.
	 */
	private int uploadSpeed = 0;
	private boolean isStrongHeartMode = false;
	
	/**
	 * Reads user, weight and mode and starts binding. The intro dialog is checked against the mode
	 * before it is rewritten, which is why showIntroduceDialog still handles exam and
	 * strong-heart.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (JumpActivity) activity;
		mActivity.bindService(new Intent(mActivity, BLEService.class), mConnection, Context.BIND_AUTO_CREATE);
		mUser = AppUtils.getCurrentUser(mActivity);
		mWeight = mUser.getWeight();
		
		mCurMode = mActivity.getCurMode();
		
		if (getIfHasHidden(mCurMode).equals(HAS_NOT_HIDDEN) && !mCurMode.equals("mode_free_jump")) {
			showIntroduceDialog(mCurMode);
		}
		
		int cpt_jt = mActivity.getCompetitionJumpTime();
		// A non-zero competition time replaces the default 60-second limit. The flag later hides
		// the time editor and makes stopJump return the count to the caller activity.
		if (cpt_jt != 0) {
			jump_time = cpt_jt;
			isFromCompetition = true;
		}
		// remainingTime is the remaining seconds in limit-time mode and counts down from jump_time.
		// A competition time overrides the default of 60.
		remainingTime = jump_time;
		// Checked before the exam mode is remapped, so exam runs also start their display from
		// jump_time.
		if ("mode_limit_time_jump".equals(mCurMode) || "mode_jump_exam".equals(mCurMode)) {
			mSeconds = jump_time;
		}
		
		if ("mode_jump_exam".equals(mCurMode)) {
			gender = mActivity.getMGender();
			grade = mActivity.getMGrade();
			mCurMode = "mode_limit_time_jump";
		}
		
		if ("mode_strong_heart".equals(mCurMode)) {
			isStrongHeartMode = true;
			currentGrade = "weidabiao";
			mCurMode = "mode_free_jump";
		}
		
		new GetToadyData().execute();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_jumping, container, false);
	}
	
	/**
	 * Registers the target-refresh receiver, picks the jump target (a plan value of 0 or a missing
	 * plan falls back to the user's target), and builds the views.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("wxm", "ONactivityCREATED");
		mLBM = LocalBroadcastManager.getInstance(mActivity);
		IntentFilter intentFilter = new IntentFilter("refresh_target");
		mLBM.registerReceiver(mBroadcast, intentFilter);
		
		int[] targets = SQLiteHelper.getSportsPlan(mActivity, String.valueOf(mUser.getUid()));
		if (targets == null || targets[0] == 0) {
			jumpTarget = mUser.getTarget_jumps();
		}else {
			jumpTarget = targets[0];
		}
		Log.d("wxm", "jumpTarget="+jumpTarget);
		
		setupViews();
	}
	
	@Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("JumpingFragment");
        // Offline sync is attempted 300 ms after resuming, giving the service binding time to
        // complete.
        handler.postDelayed(asynRunnable, 300);
        isRight = true;
        if (!isConnected) {
			handler.post(runnable);
		}
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("JumpingFragment");
        try {
			if (isAsyncDataReceiverRegistered) {
				mActivity.unregisterReceiver(mAsynDataReceiver);
				isAsyncDataReceiverRegistered = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Marks the first start as over, so a later resume does not sync again.
        isFirstStart = false;
        handler.removeCallbacks(asynRunnable);
        isRight = false;
    }
	
	private TextView jumpModeName;
	
	/**
	 * Finds every view and wires the buttons for the current mode. mBroadcast calls it again
	 * later, so listeners and texts are reset each time.
	 */
	private void setupViews() {
		jumpModeName = (TextView) findViewById(R.id.text);
		// The label uses the mode JumpActivity reports, not the remapped mCurMode, so exam and
		// strong-heart keep their own names.
		setJumpModeName(mActivity.getCurMode());
		mRootContainer = (RelativeLayout) findViewById(R.id.root_container);
		mSpeedText = (TextView) findViewById(R.id.speed);
		bluetoothImg = (ImageView) findViewById(R.id.bluetooth_img);
		BTDescribe = (TextView) findViewById(R.id.bluetooth_describe);
		btLine = findViewById(R.id.bt_bottom_line);
		mTime = (TextView) findViewById(R.id.time);
		if ("mode_limit_time_jump".equals(mCurMode)) {
			mTime.setText(AppUtils.formateJumpTime(jump_time));
			mJumpingTimeSet = (TextView) findViewById(R.id.jumping_time_set);
			// Gender is set only for exam runs, so the time editor appears only for a plain
			// limit-time run that did not come from a competition.
			if (!gender.equals(getString(R.string.gender_male)) && !gender.equals(getString(R.string.gender_female))) {
				if (isFromCompetition) {
					mJumpingTimeSet.setVisibility(View.GONE);
				}else {
					mJumpingTimeSet.setVisibility(View.VISIBLE);
					mJumpingTimeSet.setOnClickListener(new View.OnClickListener() {
						
						
						@Override
						public void onClick(View v) {
							AlertDialog.Builder mBuilder = new AlertDialog.Builder(mActivity);
							LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							View layout = inflater.inflate(R.layout.dialog_custome_time, null);
		
							final EditText mEditText = (EditText) layout.findViewById(R.id.custome_time_edittext);
							mEditText.setText(String.valueOf(jump_time));
							mEditText.setSelection(String.valueOf(jump_time).length());
							mBuilder.setView(layout);
							mBuilder.setTitle(getString(R.string.edit_jump_time));
		
							mBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		
								@Override
								public void onClick(DialogInterface dialog, int which) {
									String inputNum = mEditText.getText().toString().trim();
									if (inputNum != null && !inputNum.equals("")) {
										// The new limit resets both the display and the countdown.
										// It is entered before the run starts, because the start
										// button hides this editor.
										jump_time = Integer.valueOf(inputNum);
										mTime.setText(AppUtils.formateJumpTime(jump_time));
										remainingTime = jump_time;
									}
								}
							});
		
							mBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
		
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
		
							mBuilder.show();
		
						}
					});
				}
				
			}
		}else {
			mTime.setText(AppUtils.formateJumpTime(0));
		}
		
		if ("mode_jump_training".equals(mCurMode)) {
			mTime.setVisibility(View.GONE);
			View groupHead = findViewById(R.id.layout_group_head);
			groupHead.setVisibility(View.VISIBLE);
			mTargetSet = (TextView) findViewById(R.id.tv_jumping_set);
			mTargetSet.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),WheelSetActivity.class);
					intent.putExtra("item", 1);
					startActivity(intent);
				}
			});
			mTvProgress = (TextView) findViewById(R.id.tv_jumping_progress);
			TextView mTvGroupNum = (TextView) findViewById(R.id.tv_jump_group);
			// Group count comes from preferences, default 3, and a new view setup restarts the
			// finished-group count at 0.
			mGroupNum = PreferencesUtils.getInt(mActivity, "groupNum", 3);
			mFinishGroupNum = 0;
			mTvGroupNum.setText("X"+mGroupNum);
		}

		mCounts = (TextView) findViewById(R.id.counts);
		mCals = (TextView) findViewById(R.id.cals);
		
		mSpreadCircle_1 = findViewById(R.id.spreading_circle_1);
		mSpreadCircle_2 = findViewById(R.id.spreading_circle_2);
		mIvRuler = (ImageView) findViewById(R.id.iv_meter_ruler);
		//复用预估卡路里的控件展示组目标
		if ("mode_jump_training".equals(mCurMode)) {
			View goalLayout = findViewById(R.id.cal_container);
			goalLayout.setVisibility(View.VISIBLE);
			TextView mTvGoal = (TextView) findViewById(R.id.tv_goal);
			// Shows the per-group target with the same integer division mHandler uses to end a
			// group.
			mTvGoal.setText(jumpTarget/mGroupNum+getString(R.string.amount_unit));
			Log.d("wxm", "jumpTarget="+jumpTarget+"\nmGroupNum="+mGroupNum);
		}
		
		mStartButton = (Button) findViewById(R.id.start_jump);
		mStartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the device's data first. The start command follows after the countdown
				// ends, about three seconds later.
				clearJumpDataOnDevice();
				if ("mode_jump_training".equals(mCurMode)) {
					mTargetSet.setVisibility(View.GONE);
				}else if ("mode_limit_time_jump".equals(mCurMode) && gender.equals("")) {
					mJumpingTimeSet.setVisibility(View.GONE);
				}
				
				handler.post(timeCountRunnable);
			}
		});
		
		mStopBtn = (Button) findViewById(R.id.stop);
		mStopBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String mStopBtnText = mStopBtn.getText().toString();
				// The stop button does two jobs, told apart by its current text. "finish" stops
				// the clock and the run. The next-group text, set by mHandler after a group ends,
				// restarts reading for the next group.
				if (mStopBtnText.equals(getString(R.string.finish))) {
					timeHandler.removeCallbacks(timeRunnable);
					stopJump(false);
				} else if (mStopBtnText.endsWith(getString(R.string.next_group))) {
					startReading();
					startSpreadAnimation();
					mStopBtn.setText(getString(R.string.finish));
				}
			}
	
		});
	}
	
	private void setJumpModeName(String jumpMode) {
		if ("mode_free_jump".equals(jumpMode)) {
			jumpModeName.setText("自由跳绳");
		}else if ("mode_jump_training".equals(jumpMode)) {
			jumpModeName.setText("跳绳训练");
		}else if ("mode_limit_time_jump".equals(jumpMode)) {
			jumpModeName.setText("限时跳绳");
		}else if ("mode_strong_heart".equals(jumpMode)) {
			jumpModeName.setText("跳绳强心");
		}else if ("mode_jump_exam".equals(jumpMode)) {
			jumpModeName.setText("跳绳模拟考");
		}
	}

	/**
	 * Sends command 22 with parameter 1 and resets the count and seconds. In limit-time mode it
	 * reloads seconds from jump_time so the display starts at the full limit.
	 */
	private void startReading() {
		if (mService != null) {
			byte[] params = new byte[] { 0x01 };
			mService.sendData(PackageHandler.composeData(
					(byte) 22, params));
			mSeconds = 0;
			mJumpCounts = 0;
			if ("mode_limit_time_jump".equals(mCurMode)) {
				mSeconds = jump_time;
			}
			mCounts.setText(String.valueOf(mJumpCounts));
			mTime.setText(AppUtils.formateJumpTime(mSeconds));
		} else {
			Log.e("lhm", "service not bound!");
		}
	}
	
	/**
	 * Sends command 22 with parameter 0. It returns true only when the service reports the send
	 * succeeded, in which case the device data is cleared 600 ms later.
	 */
	public boolean stopReading() {
		if (mService != null) {
			byte[] params = new byte[] { 0x00 };
			boolean ifSend = mService
					.sendData(PackageHandler.composeData(
							(byte) 22, params));
			if (ifSend) {
				//清除手柄数据
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						clearJumpDataOnDevice();
					}
				}, 600);
				return true;
			}
		} else {
			Log.e("lhm", "service not bound!");
		}
		return false;
	}

	private void updateSpeed() {
		//计算每分钟速度
		mRate = mJumpCounts * 60 / mSeconds;
		StringBuilder sb = new StringBuilder(mRate);
		sb.append(mRate).append("/min");
		minuteRate = mRate;

		//根据速度附加评价
		if (isAdded()) {
			// Rating bands: up to 70 is just fine, 71 to 125 is good, and anything above is
			// excellent. The rating is left off when the fragment is detached, since getString
			// would need a context.
			if (minuteRate <= 70) {
				sb.append(getString(R.string.just_fine));
			} else if (minuteRate > 70 && minuteRate <= 125) {
				sb.append(getString(R.string.good));
			} else {
				sb.append(getString(R.string.excellent));
			}
		}
		mSpeedText.setText(sb.toString());
	}

	/**
	 * Sends command 20 with no parameters. The code comments call this clearing the handle data.
	 */
	private void clearJumpDataOnDevice() {
		if (mService != null) {
			mService.sendData(PackageHandler.composeData(
					(byte) 20, null));
		} else {
			Log.e("lhm", "service not bound!");
		}
	}

	/**
	 * Tells the user the stop could not reach the device. OK finishes the whole activity, and
	 * Cancel keeps the screen.
	 */
	private void showDisconnected() {
		AlertDialog.Builder alb = new AlertDialog.Builder(getActivity());
		alb.setTitle(getString(R.string.upload_failed_title));
		alb.setMessage(getString(R.string.upload_failed_tip));
		alb.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alb.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (mActivity != null) {
					mActivity.finish();
				}
			}
		});
		alb.show();
	}
	/**
	 * With the link down it only shows the dialog. Otherwise it sends stop and then ends the run
	 * in one of three ways. A competition run hands the count back as the activity result. A run
	 * with no jumps goes straight to the finish fragment without saving. Any other run gets
	 * calories and training totals, and is uploaded unless isAuto is true.
	 */
	private void stopJump(boolean isAuto) {
		if (!isConnected) {
			showDisconnected();
		}else {
			boolean stopSent = stopReading();
			if (!stopSent) {
				if (mService != null) {
					mService.disconnect();
				}
				showDisconnected();
			}
			if(isFromCompetition) {
				Intent intent = new Intent();
				intent.putExtra("jump_result", mJumpCounts);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			} else if ((mJumpCounts == 0 && !mCurMode.equals("mode_jump_training"))
					|| (mCurMode.equals("mode_jump_training") && mTotalJumps == 0 && mJumpCounts == 0)){
				Log.d("wxm", "mJumpCounts=0");
				mActivity.toFinishFragment(appTime, mJumpCounts, cals,mRate, breakTimes, gender, grade, currentGrade);
			}else {
				stopSpreadAnimation();
				if (mSeconds > 0) {
					// Calories come from weight, seconds and count. With zero seconds calories are
					// 0, so AppUtils.calKalsBurned is not called.
					cals = (int) AppUtils.calKalsBurned(mWeight, mSeconds, mJumpCounts);
					Log.d("devuser01 stopJump","mWeight:" + mWeight + ",mSeconds:" + mSeconds + ",mJumpCounts:" + mJumpCounts );
				} else {
					cals = 0;
				}
				// Each finished group, whether auto or manual, adds its numbers here.
				// uploadJumpCounts then reads these totals instead of the last group.
				if ("mode_jump_training".equals(mCurMode)) {
					mTotalJumps += mJumpCounts;
					mTotalSeconds += mSeconds;
					mTotalCals += cals;
					mTotalRate += mRate;
				}
				
				if (!isAuto) {
					uploadJumpCounts();
				}
			}
		}

	}

	/**
	 * Builds the upload form, updates today's local totals, then either posts the record or saves
	 * it locally when offline. Steps fields are sent as 0 because only jumping is recorded here.
	 */
	private void uploadJumpCounts() {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		uid = PreferencesUtils.getInt(mActivity, "uid");
		hashMap.put("uid", String.valueOf(uid));
		hashMap.put("step", String.valueOf(0));
		hashMap.put("step_ka", String.valueOf(0));
		if ("mode_jump_training".equals(mCurMode)) {
			mJumpCounts = mTotalJumps;
			cals = mTotalCals;
			mSeconds = mTotalSeconds;
			// Training speed is the average of the group rates. For example, rates of 100, 110 and
			// 120 over 3 groups give 330 / 3 = 110.
			mRate = mTotalRate / mGroupNum;
		}
		//速度限制在350以内
		if ((mRate >= 0 && mRate <= MAX_SPEED_IN_MIN)) {
			// For runs shorter than 60 seconds outside training, the jump count is sent as the
			// speed instead of the per-minute rate.
			if ("mode_jump_training".equals(mCurMode) || mSeconds >= 60) {
				uploadSpeed = mRate;
			}else {
				uploadSpeed = mJumpCounts;
			}
			hashMap.put("jumps_num", String.valueOf(mJumpCounts));
			hashMap.put("end_jumps_num", String.valueOf(0));
			hashMap.put("jumps_ka", String.valueOf(cals));
			hashMap.put("jumps_time", String.valueOf(mSeconds));

			// Type codes sent to the server: training 1, limit-time 2, and everything else,
			// including strong-heart, 0.
			if (mCurMode.equals("mode_jump_training")) {
				hashMap.put("jump_type", "1");
			} else if (mCurMode.equals("mode_limit_time_jump")) {
				hashMap.put("jump_type", "2");
			} else {
				hashMap.put("jump_type", "0");
			}
			hashMap.put("jumps_speed", String.valueOf(uploadSpeed));
			hashMap.put("target_jumps_num", String.valueOf(jumpTarget));
			hashMap.put("sports_date", TimeUtil.getTodayDate());
			hashMap.put("scale", "100");

			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					// Writes today's row as stored totals plus this run. It reads the fields when
					// the thread runs, so it depends on GetToadyData having finished.
					SQLiteHelper.updateTodayData(
							getActivity(),
							String.valueOf(uid),
							TimeUtil.getTodayDate(),
							oldJumps + mJumpCounts,
							oldJumpTime + mSeconds,
							oldJumpCals + cals,
							0, 0);
				}
			});
			thread.start();

			if (Tool.isConnectInternet(mActivity)) {
				Log.e("wxm", "网络连接");
				new HttpPostAsyn("http://203.0.113.10:8080/interface/user_sprots/addUserSprots", hashMap,
						mUploadCallBack, null).execute();
				if (mActivity != null && !mActivity.isFinishing()) {
					mProgressDialog = ProgressDialog.show(mActivity, null, getString(R.string.uploading_data));
					mProgressDialog.setCancelable(true);
				}
			} else {
				SQLiteHelper.saveLinShiJumpData(mActivity, 
						String.valueOf(uid), 
						mJumpCounts, 
						cals, 
						mSeconds, 
						uploadSpeed, 
						0, 
						jumpTarget, 
						String.valueOf(System.currentTimeMillis()),
						TimeUtil.getTodayDate());
				Toast.makeText(mActivity, getString(R.string.data_saved_local), Toast.LENGTH_SHORT).show();
				// Offline path: the record is kept with saveLinShiJumpData and the finish fragment
				// opens at once, without waiting for a callback.
				mActivity.toFinishFragment(appTime, mJumpCounts, cals,mRate, breakTimes, gender, grade, currentGrade);
			}
		} else {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			Toast.makeText(mActivity, getString(R.string.abnormal_offline_data), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The second circle starts DELAY_ANIMATION (500 ms) after the first, through mHandler, so the
	 * two spreading rings are out of step.
	 */
	private void startSpreadAnimation() {
		mSpreadCircle_1.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.circle_spread));
		mHandler.sendEmptyMessageDelayed(MSG_WHAT_SHOW_ANIMATION, DELAY_ANIMATION);
		mIvRuler.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.anim_ruler));
	}
	
	private void stopSpreadAnimation() {
		mSpreadCircle_1.clearAnimation();
		mSpreadCircle_2.clearAnimation();
		mIvRuler.clearAnimation();
	}

	/**
	 * Unbinds the service and drops the listener references made in onServiceConnected.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if (mConnection != null) {
			mActivity.unbindService(mConnection);
		}
		mDataListener = null;
		mConnectionListener = null;
	}
	
	/**
	 * Cancels the progress dialog, the clock and the reconnect loop, and unregisters the target
	 * receiver registered in onActivityCreated.
	 */
	@Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
        if (timeHandler != null) {
			timeHandler.removeCallbacks(timeRunnable);
		}
        if (handler != null) {
        	handler.removeCallbacks(runnable);
        	Log.d("王小明", "已经移除 ");
		}
        mLBM.unregisterReceiver(mBroadcast);
    }

	private static final int TIME_COUNT = 111;
	
	/**
	 * Clock for the run. Each TIME_COUNT shows the current value, steps it by one and schedules
	 * the next tick 1000 ms later. Limit-time mode counts remainingTime down, and other modes
	 * count appTime up.
	 */
	public Handler timeHandler  = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME_COUNT:
				if ("mode_limit_time_jump".equals(mCurMode)) {
					mTime.setText(AppUtils.formateJumpTime(remainingTime));
					remainingTime--;
				}else {
					mTime.setText(AppUtils.formateJumpTime(appTime));
					appTime++;
				}
				// The next tick is queued before the limit check, so the removeCallbacks below
				// must follow it to stop the clock.
				timeHandler.postDelayed(timeRunnable, 1000);
				// With jump_time 60, the 60th tick shows 1 and decrements to 0, and the run then
				// stops and uploads. The sound plays from the load listener, so it is created and
				// loaded here when no pool exists yet.
				if ("mode_limit_time_jump".equals(mCurMode) && remainingTime == 0) {
					if (soundPool == null) {
						soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
						soundID = soundPool.load(mActivity, R.raw.notify, 1);
					}
					soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
						
						@Override
						public void onLoadComplete(SoundPool soundPool,
								int sampleId, int status) {
							soundPool.play(soundID, 1, 1, 0, 0, 1);
						}
					});
					Log.e("devuser01", "有声音吗？");
					timeHandler.removeCallbacks(timeRunnable);
					stopJump(false);
				}
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * Posts one TIME_COUNT message. It is run once from a new thread at the start, and timeHandler
	 * then re-posts it.
	 */
	Runnable timeRunnable = new Runnable() {
		
		@Override
		public void run() {
			//UIHandler发送消息
			timeHandler.obtainMessage(TIME_COUNT).sendToTarget();
		}
	};
	
	/**
	 * Shows a description of the mode with two buttons. OK only closes the dialog. "No more" also
	 * stores HAS_HIDDEN so onAttach skips this dialog for that mode from then on.
	 */
	private void showIntroduceDialog(final String jumpType) {
		String title = "";
		String content = "";
		if (jumpType.equals("mode_jump_training")) {
			title = getString(R.string.what_is_jump_train);
			content = getString(R.string.jump_train_content);
		} else if (jumpType.equals("mode_limit_time_jump")) {
			title = getString(R.string.what_is_limittime_jump);
			content = getString(R.string.limittime_jump_content);
		} else if (jumpType.equals("mode_strong_heart")) {
			title = getString(R.string.what_is_strongheart_jump);
			content = getString(R.string.strongheart_jump_content);
			Log.d("wxm", "content="+content);
		} else if (jumpType.equals("mode_jump_exam")) {
			title = getString(R.string.what_is_jump_exam);
			content = getString(R.string.jump_exam_content);
		}
		
		
		final Dialog introduceDialog = new Dialog(getActivity(), R.style.transparent_back_style);
		introduceDialog.setCancelable(true);
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dilaog_jump_type, null);
		LinearLayout dialogLayout = (LinearLayout) layout.findViewById(R.id.type_dialog);
		TextView titleView = (TextView) layout.findViewById(R.id.type_title);
		TextView contentView = (TextView) layout.findViewById(R.id.type_content);
		contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		titleView.setText(title);
		contentView.setText(content);
		TextView okView = (TextView) dialogLayout.findViewById(R.id.type_ok);
		TextView noMoreView = (TextView) dialogLayout.findViewById(R.id.type_no_more);
		okView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				introduceDialog.dismiss();
			}
		});
		noMoreView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setHasHidden(jumpType);
				introduceDialog.dismiss();
			}
		});
		introduceDialog.setContentView(dialogLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
		introduceDialog.show();

	}
	
	/**
	 * Stores the flag under the mode string plus "introduce" and commits it synchronously.
	 */
	private void setHasHidden(String jumpMode) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(jumpMode + "introduce", HAS_HIDDEN);
		editor.commit();
	}
	
	/**
	 * Returns HAS_NOT_HIDDEN for any mode whose flag was never set.
	 */
	private String getIfHasHidden(String jumpMode) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		return preferences.getString(jumpMode + "introduce", HAS_NOT_HIDDEN);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
