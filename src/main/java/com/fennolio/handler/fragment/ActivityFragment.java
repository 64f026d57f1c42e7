/*
 * Loads the first page of promotions from a remote endpoint and shows each one as an
 * image-and-title row, and tapping a row opens HuoDongDetailActivity with that item's id and
 * title. onCreateView connects the ListView to the inner adapter and then starts the request. The
 * reply callback refills the shared activityList and calls notifyDataSetChanged, and the adapter
 * reads that same list for its count and its rows. The first item's create_time is also saved
 * through Preferences.setFindTabDate when it differs from the stored value.
 */
package com.fennolio.handler.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.HuoDongDetailActivity;
import com.fennolio.handler.bean.ActivityData;
import com.fennolio.handler.utils.HttpPostAsyn;
import com.fennolio.handler.utils.ImageLoadOptions;
import com.fennolio.handler.utils.Preferences;
import com.fennolio.handler.utils.ToastUtils;
import com.fennolio.handler.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFragment extends FragmentBase {
    private ListAdapter listAdapter;
    /**
     * Intent extra keys under which a tapped row's id and title are sent.
     */
    public static final String ACTIVITY_ID = "activity_id";
    public static final String ACTIVITY_TITLE = "activity_title";
    private ListView mList;
    /**
     * Written only by the reply callback and read by the adapter. It starts empty, so the list
     * shows no rows until a successful reply arrives, and each reply replaces its contents instead
     * of appending to them.
     */
    private List<ActivityData> activityList = new ArrayList<>();

    public ActivityFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View activityView = inflater.inflate(R.layout.fragment_activity, container, false);
        mList = (ListView)activityView.findViewById(R.id.huodong_list_view);
        // The adapter is set before the request starts, so the callback always has an adapter to
        // notify.
        listAdapter = new ListAdapter();
        mList.setAdapter(listAdapter);
        initActivityData();
        return activityView;
    }

    /**
     * Asks for page 1 at size 15, both sent as string parameters. The POST is sent only when
     * Tool.isConnectInternet reports a connection; otherwise a toast is shown and the list keeps
     * whatever it held.
     */
    private void initActivityData() {
        Map<String, String> params = new HashMap<>();
        params.put("pageSize", "15");
        params.put("pageNumber", "1");
        if(Tool.isConnectInternet(getActivity())) {
            new HttpPostAsyn("http://203.0.113.10:8080/interface/promote/selPromotePage", params, mGetActivityCallBack, null).execute();
        } else {
            ToastUtils.show(getActivity(), getString(R.string.network_disconnected));
        }
    }

    private HttpPostAsyn.HttpCallBack mGetActivityCallBack = new HttpPostAsyn.HttpCallBack(){
        @Override
        public void callBack(String result) {
            Log.d("dev_a", "result=" + result);
            // the user left before the reply came: nothing to show it on
            if (getActivity() == null) {
                return;
            }
            // A null result counts as a failed load: a toast is shown and the list is neither
            // changed nor refreshed.
            if(result==null){
                Toast.makeText(getActivity(), getString(R.string.data_load_failure), Toast.LENGTH_SHORT).show();
            }else{
                JSONObject jo;
                try {
                    jo = new JSONObject(result);
                    String code = jo.getString("respCode");
                    // Only respCode "0" counts as success. Any other code leaves the old rows in
                    // place, but notifyDataSetChanged below still runs.
                    if ("0".equals(code)) {
                        JSONObject jsonObj = jo.getJSONObject("data");
                        if (jsonObj != null&& jsonObj.has("list")) {
                            JSONArray activityArray = jsonObj.getJSONArray("list");
                            // Old rows are cleared only once a "list" array is present, so a reply
                            // without it keeps the previous content.
                            if(activityList.size() > 0) {
                                activityList.clear();
                            }
                            // Each element must carry id, order_no, promoteTitle, titleImgInput
                            // and create_time. A missing key throws JSONException and ends the
                            // loop. For example, if element 2 of 10 lacks titleImgInput, elements
                            // 0 and 1 stay in the list and the rest are dropped.
                            for(int i=0;i<activityArray.length();i++){
                                ActivityData activityData = new ActivityData();
                                JSONObject jsonObject = activityArray.getJSONObject(i);
                                activityData.setId(jsonObject.getInt("id"));
                                activityData.setOrder(jsonObject.getInt("order_no"));
                                activityData.setTitle(jsonObject.getString("promoteTitle"));
                                activityData.setImgUrl(jsonObject.getString("titleImgInput"));
                                String creat_time = jsonObject.getString("create_time");
                                Log.d("dev_b", "activity create_time="+creat_time);
                                // Only the first element's create_time is stored, and only when it
                                // differs from the saved value.
                                if(i==0){
                                    if(!creat_time.equals(Preferences.getFindTabDate(getActivity()))) {
                                        Preferences.setFindTabDate(getActivity(), creat_time);
                                    }
                                }
                                activityList.add(activityData);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both success and a parse failure, so a partly filled list is still
                // shown.
                listAdapter.notifyDataSetChanged();
            }
        }
    };

    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return  activityList.size();
        }

        @Override
        public Object getItem(int position) {
            return activityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position itself, not the item's id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // When there is no recycled row to reuse, the row layout is inflated and its two child
            // views are cached in the tag, so reused rows skip findViewById.
            if(convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_huodong_list, null);
                viewHolder.activityImg = (ImageView) convertView.findViewById(R.id.huodong_list_image);
                viewHolder.activityTitle = (TextView) convertView.findViewById(R.id.huodong_list_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            // Rebind on every call so recycled rows open their current item
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), HuoDongDetailActivity.class);
                    intent.putExtra(ACTIVITY_ID, activityList.get(position).getId());
                    intent.putExtra(ACTIVITY_TITLE, activityList.get(position).getTitle());
                    startActivity(intent);
                }
            });
            // Rows with an empty or null image name skip the load. Otherwise the name is appended
            // to a fixed image path on the same server.
            if(!TextUtils.isEmpty(activityList.get(position).getImgUrl())) {
                ImageLoader.getInstance().displayImage("http://203.0.113.10:8080/promoteImg/"+activityList.get(position).getImgUrl(),
                        viewHolder.activityImg, ImageLoadOptions.getActivityOptions());
            }
            viewHolder.activityTitle.setText(activityList.get(position).getTitle());
            return convertView;
        }

    }

    /**
     * Holds a row's two child views. Being static, it keeps no reference to the fragment.
     */
    static class ViewHolder {
        ImageView activityImg;
        TextView activityTitle;
    }

}
