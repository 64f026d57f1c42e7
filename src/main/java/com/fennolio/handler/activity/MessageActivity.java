/*
 * Shows the join requests waiting on the current user and lets the user accept each one. onCreate
 * builds the views and adapter first, then initData posts one page request whose callback parses
 * the JSON into MsgListInfo entries, appends them to mMsgList (the list the adapter shares) and
 * switches between the list and the empty notice. Tapping a row's accept button stores that button
 * in mTappedButton and posts the row's uid and group id. The agree callback relabels the stored
 * button when the server answers respCode "0". Either request is skipped with a toast when Tool
 * reports no connection.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.adapter.BaseListAdapter;
import com.fennolio.handler.adapter.MyMessageAdapter;
import com.fennolio.handler.bean.MsgListInfo;
import com.fennolio.handler.utils.HttpPostAsyn;
import com.fennolio.handler.utils.PreferencesUtils;
import com.fennolio.handler.utils.ToastUtils;
import com.fennolio.handler.utils.Tool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends Activity {

	private ImageView mIv_message_back;// 返回键
	private ListView mLv_message;// 显示申请的ListView
	private MyMessageAdapter mAdapter; // 自定义的消息适配器
	/**
	 * The same list instance is given to MyMessageAdapter in initUI, so appending here and then
	 * calling notifyDataSetChanged is how new rows reach the ListView.
	 */
	private ArrayList<MsgListInfo> mMsgList = new ArrayList<MsgListInfo>();// 消息实体类集合
	private TextView mtv_nomessage;// “暂无消息”的提示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		// initUI has to run before initData because both callbacks use mAdapter, mLv_message and
		// mtv_nomessage, which are only assigned there.
		initUI();
		initData();
	}

	// 被点的"接受"按钮，同意成功后标成已接受
	private Button mTappedButton;

	private void initUI() {
		TextView tv_title = (TextView) this.findViewById(R.id.head_view_title);
		tv_title.setText(this.getString(R.string.message));

		mIv_message_back = (ImageView) this.findViewById(R.id.head_view_back);
		mLv_message = (ListView) findViewById(R.id.lv_message);
		mtv_nomessage = (TextView) findViewById(R.id.tv_nomessage);

		mAdapter = new MyMessageAdapter(this, mMsgList);
		mLv_message.setAdapter(mAdapter);
		
		// The adapter sends clicks on a row's R.id.btn_message child here together with the row
		// position, and the position selects the MsgListInfo whose ids are posted.
		mAdapter.setOnInViewClickListener(R.id.btn_message,
				new BaseListAdapter.onInternalClickListener() {
					@Override
					public void OnClickListener(View parentV, View v,
							Integer position, Object values) {
						MsgListInfo info = mAdapter.getItem(position);
						// Only the most recently tapped button is kept, and mAgreeCallBack updates
						// whichever button is stored when its response arrives.
						mTappedButton = (Button) v;
						Map<String, String> params = new HashMap<String, String>();
						int uid = info.getUid();
						int groupid = info.getGroupid();
						Log.e("msgdebug", "int uid=" + uid);
						Log.e("msgdebug", "int groupid=" + groupid);
						// Both ids go out as decimal strings; a uid of 42 is sent as "42".
						params.put("uid", String.valueOf(info.getUid()));
						params.put("gid", String.valueOf(info.getGroupid()));	
						
						if (Tool.isConnectInternet(MessageActivity.this)) {
							new HttpPostAsyn(
									"http://203.0.113.10:8080/interface/group_main/agreeUserJoinGroupMain", params,
									mAgreeCallBack, null).execute();
						} else {
							ToastUtils.show(MessageActivity.this,
									getString(R.string.network_disconnected));
						}
					}
				});

		mIv_message_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MessageActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MessageActivity"); // onPageEnd 需在 MobclickAgent.onPause 之前调用
		MobclickAgent.onPause(this);
	}

	/**
	 * Asks only for page 1 with a page size of 20 for the uid saved in preferences; nothing in
	 * this class asks for later pages.
	 */
	private void initData() {
		int uid = PreferencesUtils.getInt(this, "uid");
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(uid));
		params.put("pageSize", String.valueOf(20));
		params.put("pageNumber", String.valueOf(1));
		if (Tool.isConnectInternet(this)) {
			new HttpPostAsyn("http://203.0.113.10:8080/interface/group_main/getJoinGroupMainPage", params,
					mMessageCallBack, null).execute();
		} else {
			ToastUtils.show(this, getString(R.string.network_disconnected));
		}
		
	}
	
	/**
	 * An empty result or any respCode other than "0" shows the join failure toast; "0" relabels
	 * the stored button as accepted, clears its click listener and shows a success toast.
	 */
	private HttpPostAsyn.HttpCallBack mAgreeCallBack = new HttpPostAsyn.HttpCallBack() {

		@Override
		public void callBack(String result) {
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(MessageActivity.this,
						getString(R.string.join_failure));
				return;
			} else {
				Log.i("msglog", "[mAgreeCallBack] mAgreeCallBack result:" + result);
				try {
					JSONObject jObj = new JSONObject(result);
					String respCode = jObj.getString("respCode");
					if ("0".equals(respCode)) {
						mTappedButton.setText(getString(R.string.accepted));
						mTappedButton.setOnClickListener(null);
						Toast.makeText(MessageActivity.this, getString(R.string.join_successful), Toast.LENGTH_SHORT).show();
						return;
					} else {
						ToastUtils.show(MessageActivity.this,
								getString(R.string.join_failure));
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	};
	
	// 获取请求消息的HttpCallBack请求
	private HttpPostAsyn.HttpCallBack mMessageCallBack = new HttpPostAsyn.HttpCallBack() {

		// On respCode "0" every element of data must hold nick_name, head_img_url, id,
		// group_main_id and gmname. A missing key throws JSONException and ends the loop, but
		// entries appended before it stay in the list.
		@Override
		public void callBack(String result) {

			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(MessageActivity.this,
						getString(R.string.data_load_failure));
				return;
			} else {
				Log.i("msglog", "[mMessageCallBack] mMessageCallBack result:" + result);
				try {
					JSONObject jObj = new JSONObject(result);
					String respCode = jObj.getString("respCode");
					if ("0".equals(respCode)) {
						JSONArray data = jObj.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject msgObj = data.getJSONObject(i);
							MsgListInfo info = new MsgListInfo();
							info.setName(msgObj.getString("nick_name"));
							info.setUrl(msgObj.getString("head_img_url"));
							int id = msgObj.getInt("id");
							Log.i("msgdebug", "int id =" + id);
							// The element's id becomes the uid that a later accept tap posts, and
							// group_main_id becomes the gid.
							info.setUid(msgObj.getInt("id"));
							int group_main_id = msgObj.getInt("group_main_id");
							Log.i("msgdebug", "group_main_id="+group_main_id);
							info.setGroupid(msgObj.getInt("group_main_id"));
							info.setMessage(msgObj.getString("gmname"));
							mMsgList.add(info);
						}

						// The check counts the whole list, so an empty data array shows the notice
						// only when nothing was added before.
						if (mMsgList.size() == 0) {
							mtv_nomessage.setVisibility(View.VISIBLE);
							mLv_message.setVisibility(View.GONE);
						} else {
							mtv_nomessage.setVisibility(View.GONE);
							mLv_message.setVisibility(View.VISIBLE);
						}
					} else {
						// A non-zero respCode shows the notice and leaves the list's visibility
						// unchanged.
						mtv_nomessage.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after both success and a JSON exception, so rows parsed before a failure
				// are still displayed.
				mAdapter.notifyDataSetChanged();
			}
		}
	};
}
