package com.fennolio.handler.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.AddTeamActivity;
import com.fennolio.handler.activity.JoinTeamActivity;
import com.fennolio.handler.activity.TeamTopActivity;
import com.fennolio.handler.bean.Team;
import com.fennolio.handler.bean.ViewHolder;
import com.fennolio.handler.utils.HttpPostAsyn;
import com.fennolio.handler.utils.ImageLoadOptions;
import com.fennolio.handler.utils.PreferencesUtils;
import com.fennolio.handler.utils.ToastUtils;
import com.fennolio.handler.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//上网显示团队列表的fragment
public class TeamFragment extends FragmentBase implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private boolean isParentSpeed;
	private ListView mLvTeam;
	private MyTeamAdapter mAdapter;
	private TeamRankFragment mTeamRankFragment;
	private ArrayList<Team> mTeamList = new ArrayList<Team>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to true when the "speed" argument is absent; getArguments() must be non-null,
		// so this fragment needs an arguments Bundle.
		isParentSpeed = getArguments().getBoolean("speed", true);
		Log.i("lh", "[TeamFragment] isFromSpeed = " + isParentSpeed);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_team, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Reloads on every start so the list reflects teams created or joined in activities
		// launched from here; initData clears the list first to avoid duplicates.
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TeamFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TeamFragment");
	}

	private void initViews() {
		initLeftViews();
	}

	private void initLeftViews() {
		LinearLayout emptyView = (LinearLayout) findViewById(R.id.layout_team_empty);
		mLvTeam = (ListView) findViewById(R.id.lv_team_list);
		mAdapter = new MyTeamAdapter();
		mLvTeam.setEmptyView(emptyView);
		mLvTeam.setAdapter(mAdapter);
		mLvTeam.setOnItemClickListener(this);
		findViewById(R.id.iv_team_add).setOnClickListener(this);
		findViewById(R.id.iv_team_create).setOnClickListener(this);

	}

	/**
	 * Parses the team list response; only respCode "0" fills the list, any other code leaves it
	 * empty and shows nothing.
	 */
	private HttpPostAsyn.HttpCallBack mTeamCallBack = new HttpPostAsyn.HttpCallBack() {
		@Override
		public void callBack(String result) {

			// Null or empty result means the request failed; a toast is shown and the list stays
			// as cleared by initData.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(getActivity(),
						getString(R.string.data_load_failure));
				return;
			}
			Log.i("lh", "[TeamFragment] result:" + result);
			try {
				JSONObject jObj = new JSONObject(result);
				String code = jObj.getString("respCode");
				if ("0".equals(code)) {
					JSONArray jArray = jObj.getJSONArray("data");
					// Every field is read with a strict getter, so one entry missing a key throws
					// and stops the loop; teams parsed before it stay in the list.
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject obj = jArray.getJSONObject(i);
						Team team = new Team();
						team.setGid(obj.getInt("id"));
						team.setName(obj.getString("name"));
						team.setHeadUri(obj.getString("img_url"));
						team.setDate(obj.getString("create_date"));
						team.setIntroduce(obj.getString("introduce"));
						// teams of main type 2 are not listed
						if (obj.getInt("group_main_type_id") != 2){
							mTeamList.add(team);
						}
						}
					// Called once after the loop rather than per item, so the list redraws a
					// single time.
					mAdapter.notifyDataSetChanged();	
				}
				}catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private void initData() {
		// Cleared before the request so repeated onStart calls do not append the same teams twice.
		mTeamList.clear();
		mAdapter.notifyDataSetChanged();
		Map<String, String> params = new HashMap<String, String>();
      int uid = PreferencesUtils.getInt(getActivity(), "uid");
      Log.i("lihua", "teamuid="+uid);
		params.put("uid",
				String.valueOf(uid));
		// Only the first page of 20 is ever requested; teams beyond 20 are not shown.
		params.put("pageSize", String.valueOf(20));
		params.put("pageNumber", String.valueOf(1));
		if (Tool.isConnectInternet(getActivity())) {
			new HttpPostAsyn("http://203.0.113.10:8080/interface/group_main/getGroupMainOrderby",
					params, mTeamCallBack, null)
					.execute();
		} else {
			ToastUtils.show(getActivity(),
					getString(R.string.network_disconnected));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), TeamTopActivity.class);
		// Position indexes mTeamList directly, which is valid because the adapter's rows map one
		// to one onto the list.
		int gid = mTeamList.get(position).getGid();
		String headUri = mTeamList.get(position).getHeadUri();
		String name = mTeamList.get(position).getName();
		String creattime = mTeamList.get(position).getDate();
		String introduce = mTeamList.get(position).getIntroduce();
		intent.putExtra("gid", gid);
		intent.putExtra("groupurl", headUri);
        intent.putExtra("creattime", creattime);
		intent.putExtra("groupname", name);
		intent.putExtra("introduce", introduce);
		// Passed on so the next screen ranks by the same metric (speed or endurance) as the parent
		// tab.
		intent.putExtra("isParentSpeed", isParentSpeed);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_team_create:
			Intent intent = new Intent(getActivity(), AddTeamActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_team_add:
			Intent intent2 = new Intent(getActivity(), JoinTeamActivity.class);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	private final class MyTeamAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated only when no recycled row is given; ViewHolder.get then reuses child
				// lookups on recycled rows.
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_team_list, null);
			}
			ImageView head = ViewHolder.get(convertView,
					R.id.iv_team_item_head);
			TextView name = ViewHolder.get(convertView, R.id.tv_team_item_name);

			Team team = mTeamList.get(position);
			// The image URL is the server host plus a relative path; an empty path shows the default
			// image, not whatever image the recycled row held.
			if (!TextUtils.isEmpty(team.getHeadUri())) {
				ImageLoader.getInstance().displayImage("http://203.0.113.10:8080" + team.getHeadUri(), head,
						ImageLoadOptions.getOptions());
			} else {
				ImageLoader.getInstance().displayImage(null, head, ImageLoadOptions.getOptions());
			}
			
			name.setText(team.getName());
			return convertView;
		}

		@Override
		public int getCount() {
			return mTeamList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTeamList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

}
