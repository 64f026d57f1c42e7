/*
 * Lists groups fetched page by page from the server and lets the user ask to join one. onCreate
 * requests page 1, and each time the list comes to rest with its last row visible, the scroll
 * listener asks for the next page. The page callback appends parsed teams to mTeamList and
 * refreshes the adapter, which reads that same list. Tapping a row opens a yes/no dialog, and yes
 * posts the stored uid with that row's group id. The server's reply text is then shown as a toast.
 * The page counter num is shared by the scroll listener, the page callback and onDestroy.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.bean.Team;
import com.fennolio.handler.bean.ViewHolder;
import com.fennolio.handler.utils.HttpPostAsyn;
import com.fennolio.handler.utils.PreferencesUtils;
import com.fennolio.handler.utils.ToastUtils;
import com.fennolio.handler.utils.Tool;
import com.fennolio.handler.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinTeamActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private EditText mEtInput;
	private Button mBtnSearch;
	private ListView mListTeams;
	
	/**
	 * Grows by appending each loaded page. Row positions index straight into it, both in the
	 * adapter and in the join dialog.
	 */
	private ArrayList<Team> mTeamList = new ArrayList<Team>();
	private MyTeamAdapter mAdapter;
	/**
	 * Sent as pageSize on every page request, so each page holds at most 20 teams.
	 */
	private static final int pageSize = 20;   //每页大小
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_team);
		findViewById(R.id.iv_join_back).setOnClickListener(this);
		
		mEtInput = (EditText) findViewById(R.id.et_input);
		mBtnSearch = (Button) findViewById(R.id.btn_search);
		mBtnSearch.setOnClickListener(this);
		
		mListTeams = (ListView) findViewById(R.id.lv_teams);
		mListTeams.setOnItemClickListener(this);
		// Paging is driven only by scroll state changes, and only while the device reports a
		// network connection.
		mListTeams.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (Tool.isConnectInternet(JoinTeamActivity.this)) {
					switch (scrollState) {
					// 当不滚动时
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// 判断滚动到最底部
						if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
							// With num at 2, reaching the bottom requests page 3. If page 3 adds
							// nothing, the callback lowers num back to 2, so the next rest at the
							// bottom asks for page 3 again.
							num++;
							getData(pageSize, num);
						}
						break;
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		mAdapter = new MyTeamAdapter();
		mListTeams.setAdapter(mAdapter);
		
		// The first request uses the field num, which starts at 1.
		getData(pageSize,num);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("JoinTeamActivity"); 
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		// Clears the list and puts the page counter back to 1 as the screen is torn down.
		mTeamList.clear();
		num = 1;
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("JoinTeamActivity"); 
		MobclickAgent.onPause(this);
	}

	/**
	 * The num parameter shadows the field, so this sends whatever page number the caller passes
	 * and never changes the counter itself.
	 */
	private void getData(int pageSize, int num) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageSize", String.valueOf(pageSize));
		params.put("pageNumber", String.valueOf(num));
		// When offline, only a toast is shown and no callback runs, so num keeps any increment the
		// scroll listener already made.
		if (Tool.isConnectInternet(this)) {
			new HttpPostAsyn("http://203.0.113.1:8080/interface/group_main/getGroupMainPages", params,
					mAllTeamCallBack, null).execute();
		} else {
			ToastUtils.show(this, getString(R.string.network_disconnected));
		}
	}

	private HttpPostAsyn.HttpCallBack mAllTeamCallBack = new HttpPostAsyn.HttpCallBack() {

		@Override
		public void callBack(String result) {
			// The list size is taken before parsing so the check at the end can tell whether this
			// page added any team.
			int before = mTeamList.size();
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(JoinTeamActivity.this, getString(R.string.data_load_failure));
			} else {
				Log.i("yxl", "[JoinTeamFragment] result:" + result);
				try {
					JSONObject jObj = new JSONObject(result);
					String code = jObj.getString("respCode");
					// Teams are only added for respCode "0". Any other code leaves the list
					// unchanged and falls through to the page rollback below.
					if ("0".equals(code)) {
						JSONArray jArray = jObj.getJSONArray("data");
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject obj = jArray.getJSONObject(i);
							Team team = new Team();
							// Each field is read with a getter that throws when the key is
							// missing. Teams parsed before the failing entry stay in the list.
							team.setGid(obj.getInt("id"));
							team.setName(obj.getString("name"));
							team.setHeadUri(obj.getString("img_url"));
							team.setDate(obj.getString("create_date"));
							team.setIntroduce(obj.getString("introduce"));
							mTeamList.add(team);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs even after a JSONException, so any teams appended before the error still
				// appear.
				mAdapter.notifyDataSetChanged();
			}
			// a page that brought no team is asked for again at the next rest at the bottom
			if (mTeamList.size() == before) {
				num--;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// position is final so the dialog's button handler can read the tapped row after this
		// method returns.
		new AlertDialog.Builder(this)
				   .setMessage(getString(R.string.if_join_group))
				   
				   .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					   
					   @Override
					   public void onClick(DialogInterface dialog, int which) {
						   // Reads the signed-in user's id from preferences and pairs it with the
						   // tapped row's group id as gid.
						   int uid = PreferencesUtils.getInt(JoinTeamActivity.this, "uid");
						   Map<String, String> params = new HashMap<String, String>();
						   params.put("uid", String.valueOf(uid));
						   params.put("gid", String.valueOf(mTeamList.get(position).getGid()));
						   Log.d("ender", "uid="+String.valueOf(uid));
						   Log.d("ender", "gid="+String.valueOf(mTeamList.get(position).getGid()));
						  
						   if(Tool.isConnectInternet( JoinTeamActivity.this)){
							   new HttpPostAsyn("http://203.0.113.1:8080/interface/group_main/userJoinGroupMain", params, mJoinCallBack,
										null).execute();
						    }else{
							ToastUtils.show(JoinTeamActivity.this, getString(R.string.network_disconnected));
						   }
					}
				})
				
				.setNegativeButton(getString(R.string.no) , null).create().show();
	}
	
private HttpPostAsyn.HttpCallBack mJoinCallBack = new HttpPostAsyn.HttpCallBack() {

	@Override
	public void callBack(String result) {
		if (TextUtils.isEmpty(result)) {
			ToastUtils.show(JoinTeamActivity.this, getString(R.string.data_load_failure));
		} else {
			Log.i("ender", "[JoinTeamFragment] mJoinCallBack result:" + result);
			try {
				JSONObject jObj = new JSONObject(result);
				// respCode is read but its value is not checked. If the key is missing, the
				// JSONException skips the toast.
				jObj.getString("respCode");
				String data = jObj.getString("data");
					// The server's data string is shown as it comes, whether or not the join
					// succeeded.
					Toast.makeText(JoinTeamActivity.this, data, Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_join_back:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * The page number most recently requested by the scroll listener. It starts at 1 and is reset
	 * in onDestroy.
	 */
	private int num = 1;
	/**
	 * Rows are built straight from mTeamList. Only getCount and getView are used to lay out the
	 * list.
	 */
	private final class MyTeamAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mTeamList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final Team team = mTeamList.get(position);
			// A recycled row is reused as it is. Only a new row is inflated from item_team_list.
			if(convertView==null){
				convertView = getLayoutInflater().inflate(R.layout.item_team_list, null);
			}
			
			CircleImageView head = ViewHolder.get(convertView, R.id.iv_team_item_head);
			TextView name = ViewHolder.get(convertView, R.id.tv_team_item_name);

			if (!TextUtils.isEmpty(team.getHeadUri())) {
				 // 提供的uri不完整，前面加上前缀
				ImageLoader.getInstance().displayImage(
						"http://203.0.113.1:8080" + team.getHeadUri(), head);
			} else {
				// Teams with an empty image path get the default head picture, which also replaces
				// a picture left on a recycled row.
				head.setImageResource(R.drawable.head_default);
			}
			name.setText(team.getName());
			
			return convertView;
		}
		
	} 
	
}
