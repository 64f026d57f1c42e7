/*
 * Shows a pull-to-refresh list of articles loaded from a server and lets the user open an article
 * or like it. onStart and each delayed refresh call getMsgData, which empties arrayList and posts
 * a page request; mArticleCallBack then fills arrayList and greatIdList, the same list objects
 * MessageAdapter was built with, so the adapter sees the new rows. A like tap first asks the
 * article-state endpoint whether the user has already liked the article, and only on a false
 * answer does mArticleStateCallBack post the add request, whose callback raises the local count.
 * mAid carries the article id through that chain of callbacks.
 */
package com.fennolio.handler.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.DetailActivity;
import com.fennolio.handler.adapter.BaseListAdapter;
import com.fennolio.handler.adapter.MessageAdapter;
import com.fennolio.handler.bean.ArticleListInfo;
import com.fennolio.handler.utils.HttpPostAsyn;
import com.fennolio.handler.utils.HttpResponseHandler;
import com.fennolio.handler.utils.PreferencesUtils;
import com.fennolio.handler.utils.ToastUtils;
import com.fennolio.handler.utils.Tool;
import com.fennolio.handler.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthFragment extends FragmentBase implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {

	/**
	 * Holds the TimerRun that autoScroll posts on a pager.
	 */
	private TimerRun mAction;
	/** xlistview */
	private XListView mXlistView;
	private MessageAdapter mAdapter;
	private RadioGroup mGroup;
	private ViewPager mPager;
	private int mAid;
	
	/**
	 * Row data shared with mAdapter: getMsgData clears it, mArticleCallBack appends to it, and the
	 * click handlers index it by adapter position.
	 */
	ArrayList<ArticleListInfo> arrayList = new ArrayList<ArticleListInfo>();
	/**
	 * Article ids from the reply's userGrep list, kept unique by the contains check in
	 * mArticleCallBack; getMsgData clears only arrayList, so ids from earlier loads stay here.
	 */
	ArrayList<Integer> greatIdList = new ArrayList<Integer>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.i("yxl", "[HealthFragment] onAttach");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("yxl", "[HealthFragment] onCreateView");
		return inflater.inflate(R.layout.fragment_health, container, false);
	}
	
	/**
	 * Builds the list and adapter here, before onStart calls getMsgData, because the request
	 * callbacks use mXlistView and mAdapter.
	 */
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.i("yxl", "[HealthFragment] onActivityCreated");
		initXListView();
	}
	
	/**
	 * Expects a reply with respCode "0" holding data.article (one object per row) and
	 * data.userGrep.list. A missing key throws JSONException and skips the rest, but rows added
	 * before the throw stay; for example, if the third article lacks "comments", the first two
	 * remain in arrayList.
	 */
	private HttpPostAsyn.HttpCallBack mArticleCallBack = new HttpPostAsyn.HttpCallBack() {
		
		@Override
		public void callBack(String result) {
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(getActivity(), "获取数据失败！");
				mXlistView.stopRefresh();
			} else {
				Log.i("yxl", "[mArticleCallBack] result:" + result);
				try {
					JSONObject jObj = new JSONObject(result);
					String code = jObj.getString("respCode");
					if ("0".equals(code)) {
						JSONObject object = jObj.getJSONObject("data");
						JSONArray articlearray = object.getJSONArray("article");
						for (int i = 0; i < articlearray.length(); i++) {
							ArticleListInfo articleListInfo = new ArticleListInfo();
							JSONObject obj = articlearray.getJSONObject(i);
							articleListInfo.setAuthorId(obj.getInt("uid"));
							articleListInfo.setAid(obj.getInt("id"));
							articleListInfo.setNick_name(obj.getString("nick_name"));
							articleListInfo.setImg_url(obj.getString("img_url"));
							articleListInfo.setUrl(obj.getString("head_img_url"));
							articleListInfo.setComments(obj.getInt("comments"));
							articleListInfo.setGreat(obj.getInt("great"));
							articleListInfo.setContent(obj.getString("content"));
							articleListInfo.setCreate_time(obj.getString("create_time"));
							arrayList.add(articleListInfo);
						}
						//TODO 对点过赞的文章进行红色标示
						JSONArray listarray = object.getJSONObject("userGrep").getJSONArray("list");
						for (int i = 0; i < listarray.length(); i++) {
							JSONObject obj = listarray.getJSONObject(i);
							int greatId = obj.getInt("passive_id");
							if (greatIdList.contains(greatId)) {
								continue;
							}
							greatIdList.add(greatId);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after a parse error or a non-"0" respCode too, so the refresh indicator
				// always stops once a reply arrives (an empty one stops it above).
				mXlistView.stopRefresh();
				mAdapter.setList(arrayList);
			}
		}
	};
	
	/**
	 * Advances the pager one page with animation, then posts itself on the same pager 2000 ms
	 * later, so once started it repeats for as long as it stays in the pager's queue.
	 */
	private class TimerRun implements Runnable {
		private final ViewPager pager;

		private TimerRun(ViewPager pager) {
			this.pager = pager;
		}

		@Override
		public void run() {
			int currentItem = pager.getCurrentItem();
			pager.setCurrentItem(currentItem + 1, true);
			pager.postDelayed(this, 2000);
		}
	}
	
	/**
	 * Reports 10000000 pages and builds a new AdvertiseFragment for each requested position.
	 */
	class MyADAdapter extends FragmentPagerAdapter {

		public MyADAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return new AdvertiseFragment(position);
		}

		@Override
		public int getCount() {
			return 10000000;
		}

	}
	
	private void initADLayout() {
	}
	
	/**
	 * The first step runs 3000 ms after this call; TimerRun spaces each later step 2000 ms apart.
	 */
	private void autoScroll(ViewPager pager){
		mAction = new TimerRun(pager);
		pager.postDelayed(mAction, 3000);
	}
	
	private void initXListView() {
		mXlistView = (XListView)findViewById(R.id.xListView1);
		// Load-more is off and pull-to-refresh is on, so list reloads come through onRefresh.
		mXlistView.setPullLoadEnable(false);
		mXlistView.setPullRefreshEnable(true);
		mXlistView.setXListViewListener(this);
		mXlistView.setDividerHeight(0);
		// Puts the list into its refreshing state for the first load that onStart starts;
		// mArticleCallBack or the offline branch of getMsgData stops it.
		mXlistView.pullRefreshing();
		// The adapter gets the same list objects this fragment mutates, so later changes show once
		// the adapter is notified.
		mAdapter = new MessageAdapter(getActivity(),arrayList, greatIdList);
		mXlistView.setOnItemClickListener(this);
		mXlistView.setAdapter(mAdapter);
		// The comment view and the screenshot view of a row both open the detail screen for that
		// row.
		mAdapter.setOnInViewClickListener(R.id.tv_health_add_comment,
				new BaseListAdapter.onInternalClickListener() {

					@Override
					public void OnClickListener(View parentV, View v,
							Integer position, Object values) {
						jumpToDetail(position);
					}
				});

		mAdapter.setOnInViewClickListener(R.id.tv_health_add_support,
				new BaseListAdapter.onInternalClickListener() {

					@Override
					public void OnClickListener(View parentV, View v,
							Integer position, Object values) {
						// The row of the last tap. mGreatCallBack, which runs later, bumps the like
						// count of the article whose id is kept in mAid below; a second tap before it
						// returns moves the target.
						actionPosition = position;
						Map<String, String> params = new HashMap<String, String>();
						params.put("uid", String.valueOf(PreferencesUtils.getInt(getActivity(), "uid")));
						// Reads the row's article id now, so the later callbacks use the article
						// that was tapped rather than whatever sits at that position after a
						// reload.
						mAid = arrayList.get(position).getAid();
						params.put("aid", String.valueOf(mAid));
						if (Tool.isConnectInternet(getActivity())) {
							new HttpPostAsyn("http://203.0.113.10:8080/interface/article/articleState", params,
									mArticleStateCallBack, null).execute();
						} else {
							ToastUtils.show(getActivity(), "请检查您的网络");
						}
					}
				});

		mAdapter.setOnInViewClickListener(R.id.iv_health_screenshot,
				new BaseListAdapter.onInternalClickListener() {

					@Override
					public void OnClickListener(View parentV, View v,
							Integer position, Object values) {
						jumpToDetail(position);
					}
				});
	}
	
	private void refreshUI(int newMsg){
	}
	
	/**
	 * Empties the list and notifies the adapter right away, then asks for page 1 with 20 articles
	 * for the stored uid. If there is no connection it shows a toast and stops the refresh
	 * indicator itself, since no callback will come.
	 */
	private void getMsgData(){
		arrayList.clear();
		mAdapter.notifyDataSetChanged();
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(PreferencesUtils.getInt(getActivity(), "uid")));
		params.put("pageSize", String.valueOf(20));
		params.put("pageNumber", String.valueOf(1));
		if (Tool.isConnectInternet(getActivity())) {
			new HttpPostAsyn("http://203.0.113.10:8080/interface/article/getArticlePage", params,
					mArticleCallBack, null).execute();
		} else {
			ToastUtils.show(getActivity(), "请检查您的网络");
			mXlistView.stopRefresh();
		}
	}
	
	/**
	 * On respCode "0" it reads data.isGreat: true shows a toast, false posts the add-like request
	 * for mAid with type 1. A reply with any other code does nothing here; an empty reply shows a
	 * toast.
	 */
	private HttpPostAsyn.HttpCallBack mArticleStateCallBack = new HttpPostAsyn.HttpCallBack() {
        @Override
        public void callBack(String result) {
            if (TextUtils.isEmpty(result)) {
                ToastUtils.show(getActivity(), "获取数据失败！");
            } else {
                Log.i("yxl", "[mArticleStateCallBack] result:" + result);
                try {
                	JSONObject jObj = new JSONObject(result);
                	String code = jObj.getString("respCode");
                	if("0".equals(code)) {
                		JSONObject dataO = jObj.getJSONObject("data");
                    	boolean isGreat = dataO.getBoolean("isGreat");
                    	if(isGreat) {
                    		Toast.makeText(getActivity(), "您已经点赞过了", Toast.LENGTH_SHORT).show();
                    	} else {
                    		Map<String, String> params = new HashMap<String, String>();
                    		params.put("uid", String.valueOf(PreferencesUtils.getInt(getActivity(), "uid")));
        					params.put("aid", String.valueOf(mAid));
        					params.put("type", String.valueOf(1));
        					if (Tool.isConnectInternet(getActivity())) {
        						new HttpPostAsyn("http://203.0.113.10:8080/interface/article/add_great", params,
        								mGreatCallBack, null).execute();
        					} else {
        						ToastUtils.show(getActivity(), "请检查您的网络");
        					}
                    	}
                	}
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    
    private HttpPostAsyn.HttpCallBack mGreatCallBack = new HttpPostAsyn.HttpCallBack() {
        @Override
        public void callBack(String result) {
            if (TextUtils.isEmpty(result)) {
            	ToastUtils.show(getActivity(), "获取数据失败！");
            } else {
                Log.i("yxl", "[mArticleCallBack] result:" + result);
                try {
                	JSONObject jObj = new JSONObject(result);
                	String code = jObj.getString("respCode");
                	if("0".equals(code)) {
                		Toast.makeText(getActivity(), "点赞成功", Toast.LENGTH_SHORT).show();
                		// Finds the liked article by its id (mAid), since a refresh may have
                		// replaced the rows. The count is raised locally, not read back from the server.
                		for (ArticleListInfo articleListInfo : arrayList) {
                			if (articleListInfo.getAid() == mAid) {
                				articleListInfo.setGreat(articleListInfo.getGreat() + 1);
                			}
                		}
                	} else {
                		Toast.makeText(getActivity(), "点赞失败", Toast.LENGTH_SHORT).show();
                	}
                	
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Also stops the refresh indicator and hands the list back to the adapter so a
                // raised count is redrawn.
                mXlistView.stopRefresh();
    			mAdapter.setList(arrayList);
            }
        }
    };
	
	/**
	 * Stops the refresh indicator on either outcome; the failure path also shows a toast.
	 */
	private HttpResponseHandler getMsgCallback = new HttpResponseHandler() {

		@Override
		public void onSuccess(String response) {
			mXlistView.stopRefresh();
		}
		
		@Override
		public void onFailure() {
			ToastUtils.show(getActivity(), "onFailure");
			mXlistView.stopRefresh();
		}
	};

	@Override
	public void onRefresh() {
		// Waits 3000 ms before reloading. getMsgData then clears the list when this fires, not
		// when the pull starts, and only while the fragment still has its activity.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// the user may have left the screen during the wait
				if (getActivity() != null) {
					getMsgData();
				}
			}
		}, 3000);
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
	protected Integer actionPosition;
	/**
	 * Created with the no-argument constructor, so the delayed reload runs on the looper of the
	 * thread that constructs the fragment.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Passes the row's ArticleListInfo as the "info" extra, which putExtra accepts only as a
	 * Serializable or Parcelable.
	 */
	private void jumpToDetail(int position) {
		Intent intent = new Intent(getActivity(), DetailActivity.class);
		ArticleListInfo articleListInfo = arrayList.get(position);
		intent.putExtra("info", articleListInfo);
		startActivity(intent);
	}
	
	/**
	 * Reloads on every start, so coming back to this screen clears the list and fetches page 1
	 * again.
	 */
	@Override
	public void onStart() {
		super.onStart();
		getMsgData();
	}
}
