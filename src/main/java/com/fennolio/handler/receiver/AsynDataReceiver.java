/*
 * Turns device data broadcasts into saved offline rope-jump sessions. onReceive reads a tag at
 * byte 2 and posts tag 19 payloads to mHandler. mHandler decodes the latest and sync-start count
 * and time, and when both grew it asks the user whether to save the difference. A yes runs
 * updateJumpData, which adds the session to today's totals in SQLite, then uploads it or saves it
 * locally. A no, a successful upload or a local save each send device command 20. updateJumpData
 * fills user, jumpCounts, cals, seconds, rate and uid, which mUploadCallBack reads later, so the
 * callback depends on that call having run first.
 */
package com.fennolio.handler.receiver;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.bean.User;
import com.fennolio.handler.service.BLEService;
import com.fennolio.handler.sqlite.SQLiteHelper;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.HttpPostAsyn;
import com.fennolio.handler.utils.PackageHandler;
import com.fennolio.handler.utils.PreferencesUtils;
import com.fennolio.handler.utils.TimeUtil;
import com.fennolio.handler.utils.ToastUtils;
import com.fennolio.handler.utils.Tool;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AsynDataReceiver extends BroadcastReceiver {

	private BLEService mService;

	private Context mContext;

	private static final int MSG_WHAT_ELE_DATA = 0x00;

	private static final int MSG_WHAT_STOP_SCAN = 0x01;

	private static final int MSG_WHAT_CLEAR_DATA = 0x02;

	private static final int MSG_WHAT_SYNC_DATA = 0x03;

	private byte[] mSyncJumpData = new byte[4];

	private User user;
	private int jumpCounts;

	private int seconds;
	private int rate;
	private int cals;
	private int uid;

	/**
	 * mService may be null; every send below checks it, so without a service the device is simply
	 * not sent command 20.
	 */
	public AsynDataReceiver(Context context, BLEService service) {
		this.mContext = context;
		this.mService = service;
		Log.d("crx", "mService=" + mService);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d("crx", "AsynDataReceiver 数据监听 action=" + action);
		// Only this action is handled, with its byte payload taken from the matching extra.
		if (action.equals("com.edg.device.datachanged")) {
			byte[] data = intent
					.getByteArrayExtra("com.edg.extra.data");
			if (data != null && data.length > 0) {
				byte tag = data[2];
				Log.d("crx", "AsynDataReceiver tag=" + tag);
				switch (tag) {
				// The payload is copied into a Bundle and handled on mHandler's thread, where the
				// dialog is built.
				case 19:
					Log.d("crx", "AsynDataReceiver 数据监听 TAG_GET_DATA_FROM_DEVICE_RSP");
					Message message = Message.obtain();
					message.what = MSG_WHAT_SYNC_DATA;
					Bundle bundleData = new Bundle();
					bundleData.putByteArray("data", data);
					message.setData(bundleData);
					mHandler.sendMessage(message);
					break;
				case 21:
					mHandler.sendMessage(mHandler
							.obtainMessage(MSG_WHAT_CLEAR_DATA, 0));
					break;
				}
			}
		}
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that constructs the receiver, so
	 * messages and the dialog they show run on that thread.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_SYNC_DATA:
				Bundle bundle = msg.getData();
				if (bundle != null) {
					final byte[] stepData = bundle.getByteArray("data");
					Log.d("crx", "stepData.length=" + stepData.length);
					// Bytes 4 to 11 are read. Each pair is little-endian and cast to short, so
					// values above 32767 turn negative. Example: bytes 4 and 5 of 0x2C and 0x01
					// give 300 jumps.
					if (stepData != null && stepData.length > 12) {
						/* 2 byte 最新跳绳次数 */
						final int counts_fb = (short) ((stepData[5] & 0xff) << 8 | (stepData[4] & 0xff));
						/* 2 byte 最新跳绳时间 */
						final int seconds_fb = (short) ((stepData[7] & 0xff) << 8 | (stepData[6] & 0xff));
						/* 2 byte 开始同步跳绳次数 */
						final int counts_sync = (short) ((stepData[9] & 0xff) << 8 | (stepData[8] & 0xff));
						/* 2 byte 开始同步跳绳时间 */
						final int seconds_sync = (short) ((stepData[11] & 0xff) << 8 | (stepData[10] & 0xff));
						// Offers a save only when both count and time moved past the sync-start
						// values. Example: 300 jumps at 200 s against 120 at 110 s offers 180
						// jumps in 90 s.
						if (counts_fb > counts_sync
								&& seconds_fb > seconds_sync) {
							Log.d("crx", "if show dialog?");
							Dialog dialog = new AlertDialog.Builder(mContext)
									.setTitle(
											mContext.getString(R.string.find_offline_data))
									.setMessage(
											mContext.getString(R.string.jump_num)
													+ (counts_fb - counts_sync)
													+ mContext
															.getString(R.string.jump_ci)
													+ mContext
															.getString(R.string.jump_time)
													+ (seconds_fb - seconds_sync)
													+ mContext
															.getString(R.string.seconds)
													+ "\n"
													+ mContext
															.getString(R.string.save_or_not))
									.setPositiveButton(
											mContext.getString(R.string.yes),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Keeps the raw latest count and time bytes before
													// the difference is stored.
													mSyncJumpData[0] = stepData[4];
													mSyncJumpData[1] = stepData[5];
													mSyncJumpData[2] = stepData[6];
													mSyncJumpData[3] = stepData[7];
													updateJumpData(counts_fb
															- counts_sync,
															seconds_fb
																	- seconds_sync);
												}
											})
									.setNegativeButton(
											mContext.getString(R.string.no),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Declining sends command 20, the same command every
													// save path sends, so the offline data is dropped
													// unsaved.
													if (mService != null) {
														mService.sendData(PackageHandler
																.composeData(
																		(byte) 20,
																		null));
													}
												}
											}).create();
							dialog.show();
						}
					}
				}
				break;
			}
		}

	};

	private HttpPostAsyn.HttpCallBack mUploadCallBack = new HttpPostAsyn.HttpCallBack() {

		@Override
		public void callBack(String result) {
			// An empty response is treated as a failed upload, and the session is saved locally
			// instead. Once saved, the device is told (command 20) to drop it, as after a local
			// save without network.
			if (TextUtils.isEmpty(result)) {
				SQLiteHelper.saveLinShiJumpData(mContext, String.valueOf(uid),
						jumpCounts, cals, seconds, rate, 0,
						user.getTarget_jumps(),
						String.valueOf(System.currentTimeMillis()),
						TimeUtil.getTodayDate());
				Toast.makeText(mContext,
						mContext.getString(R.string.upload_fail_save_local),
						Toast.LENGTH_SHORT).show();
				if (mService != null) {
					mService.sendData(PackageHandler.composeData((byte) 20, null));
				}
			} else {
				// A reply that is not JSON or lacks respCode throws JSONException, which is only
				// printed. Nothing is saved locally and command 20 is not sent, though today's
				// totals were already raised by updateJumpData.
				try {
					JSONObject jsonObj = new JSONObject(result);
					String respCode = jsonObj.getString("respCode");
					// Any other code takes the same local-save path as an empty reply.
					if (respCode.equals("0")) {
						// 上传服务器成功
						if (mService != null) {
							Log.d("crx", "sendClearData");
							mService.sendData(PackageHandler.composeData(
									(byte) 20, null));
						}
						ToastUtils.show(mContext,
								mContext.getString(R.string.upload_successful));
					} else {
						// 上传服务器失败
						ToastUtils.show(mContext,
								mContext.getString(R.string.upload_failure));
						SQLiteHelper
								.saveLinShiJumpData(mContext, String
										.valueOf(uid), jumpCounts, cals,
										seconds, rate, 0, user
												.getTarget_jumps(), String
												.valueOf(System
														.currentTimeMillis()),
										TimeUtil.getTodayDate());
						Toast.makeText(mContext,
								mContext.getString(R.string.upload_fail_save_local),
								Toast.LENGTH_SHORT).show();
						if (mService != null) {
							mService.sendData(PackageHandler.composeData((byte) 20, null));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	};

	/**
	 * Runs only for a positive count and time, which also keeps the rate division below from
	 * dividing by zero. Today's totals are raised first; the session is then checked and uploaded
	 * or saved.
	 */
	private void updateJumpData(int jumpCount, int second) {
		if (jumpCount > 0 && second > 0) {
			user = AppUtils.getCurrentUser(mContext);
			jumpCounts = jumpCount;
			seconds = second;

			// Indices 0 to 4 are read into named locals; only the jump totals at 0 to 2 are added
			// to below.
			int[] todayDatas = SQLiteHelper.getTodayData(mContext,
					String.valueOf(user.getUid()));
			int oldJumps = todayDatas[0];
			int oldJumpTime = todayDatas[1];
			int oldJumpCals = todayDatas[2];
			int oldSteps = todayDatas[3];
			int oldStepCals = todayDatas[4];
			cals = (int) AppUtils.calKalsBurned(user.getWeight(), second,
					jumpCount);
			SQLiteHelper.updateTodayData(mContext,
					String.valueOf(user.getUid()),
					TimeUtil.getTodayDate(), oldJumps + jumpCount, oldJumpTime
							+ second, cals + oldJumpCals, 0, 0);
			Log.d("yxl", "deviceStatus, uploadJumpCounts");
			HashMap<String, String> hashMap = new HashMap<String, String>();
			// The uid sent and saved comes from the "uid" preference, not from the user.getUid()
			// used for today's totals.
			uid = PreferencesUtils.getInt(mContext, "uid");
			hashMap.put("uid", String.valueOf(uid));
			hashMap.put("step", String.valueOf(0));
			Log.d("crx", "oldSteps=" + oldSteps);

			hashMap.put("step_ka", String.valueOf(0));
			// Jumps per minute in integer arithmetic: 180 jumps in 90 s gives 60 * 180 / 90 = 120.
			rate = 60 * jumpCount / second;
			// A rate outside 0 to 400 gets a toast and is neither uploaded nor saved, though
			// today's totals above already include the session.
			if (rate >= 0 && rate <= 400) {
				hashMap.put("jumps_num", String.valueOf(jumpCount));
				hashMap.put("end_jumps_num", String.valueOf(0));
				hashMap.put("jumps_ka", String.valueOf(cals));
				hashMap.put("jumps_time", String.valueOf(second));
				hashMap.put("jumps_type", String.valueOf(0));
				hashMap.put("jumps_speed", String.valueOf(rate));
				hashMap.put("target_jumps_num",
						String.valueOf(user.getTarget_jumps()));
				hashMap.put("sports_date", TimeUtil.getTodayDate());
				hashMap.put("scale", "100");
				// The fields set above must be in place before execute, since mUploadCallBack
				// reads them when the reply arrives.
				if (Tool.isConnectInternet(mContext)) {
					Log.e("yxl", "update sync data");
					new HttpPostAsyn("http://203.0.113.10:8080/interface/user_sprots/addUserSprots", hashMap,
							mUploadCallBack, null).execute();
				} else {
					// 本地保存
					SQLiteHelper.saveLinShiJumpData(mContext,
							String.valueOf(uid), jumpCount, cals, second,
							rate, 0, user.getTarget_jumps(),
							String.valueOf(System.currentTimeMillis()),
							TimeUtil.getTodayDate());
					Toast.makeText(mContext,
							mContext.getString(R.string.data_saved_local),
							Toast.LENGTH_SHORT).show();
					if (mService != null) {
						mService.sendData(PackageHandler.composeData(
								(byte) 20, null));
					}
				}
			} else {
				Toast.makeText(mContext,
						mContext.getString(R.string.abnormal_offline_data),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
