/*
 * Shows a paged feed of articles in a list, lets the user like an article or view its image full
 * screen, and takes or picks a photo that it hands to ShareEditActivity. getMsgData sends each
 * page request, and mArticleCallBack passes the reply to analyzeCallBackJson, which appends rows
 * to arrayList, the list that MessageAdapter displays. The raw reply is also cached in shared
 * preferences and parsed again when there is no network. Liking takes two requests in order: a
 * state check, then, if the article is not yet liked, an add request whose callback raises the
 * count of the article whose id is in mAid. A broadcast receiver registered in onCreate and
 * removed in onDestroy clears the feed and reloads page 1.
 */
package com.fennolio.handler.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.activity.ShareEditActivity;
import com.fennolio.handler.adapter.BaseListAdapter;
import com.fennolio.handler.adapter.MessageAdapter;
import com.fennolio.handler.bean.ArticleListInfo;
import com.fennolio.handler.utils.GetImagePath;
import com.fennolio.handler.utils.HttpPostAsyn;
import com.fennolio.handler.utils.ImageLoadOptions;
import com.fennolio.handler.utils.Preferences;
import com.fennolio.handler.utils.PreferencesUtils;
import com.fennolio.handler.utils.ToastUtils;
import com.fennolio.handler.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindFragment extends FragmentBase {

	private ListView mXlistView;

	/** 每页加载数量 */
	private final int PageSize = 10;

	/**
	 * Id of the article last tapped for liking. The support click handler sets it, and both like
	 * callbacks read it later, so a second tap before the replies arrive sends the count update to
	 * the newer article.
	 */
	private int mAid;

	private MessageAdapter mAdapter;

	/**
	 * Passed to MessageAdapter when the adapter is built and never reassigned afterwards; it is
	 * only cleared and appended to, and each change is followed by an adapter refresh or setList.
	 */
	ArrayList<ArticleListInfo> arrayList = new ArrayList<ArticleListInfo>();

	protected Integer actionPosition;
	private static final int requestCamera = 1;
	private static final int requestPhoto = 2;
	/**
	 * After the camera is launched this holds the full path of the file the photo will be written
	 * to; it is saved in onSaveInstanceState and read in onActivityResult.
	 */
	private String photoPath = "";// 存储照片的路径
	private ImageView cameraImg;

	// 添加addTime的偏移量，进行分页
	private int addTime = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View findView = inflater.inflate(R.layout.activity_health_zone,
				container, false);
		initXListView(findView);
		Log.d("ender", "onCreateView - FindFragment");
		// Clearing the list and resetting addTime to 1 makes every new view load from page one
		// rather than adding rows after the old ones.
		if (!arrayList.isEmpty()) {
			arrayList.clear();
		}
		addTime = 1;
		getMsgData(PageSize, addTime);

		cameraImg = (ImageView) findView.findViewById(R.id.camera_img);
		cameraImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String[] items = new String[] {
						getString(R.string.take_photo),
						getString(R.string.choose_photo) };
				Dialog dialog = new AlertDialog.Builder(getActivity())
						.setTitle(getString(R.string.get_photo))
						.setSingleChoiceItems(items, 0,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Choice 0 opens the camera; any other choice opens the
										// gallery picker.
										if (which == 0) {
											// 拍照
											photoPath = Environment
													.getExternalStorageDirectory()
													.getAbsolutePath()
													+ File.separator
													+ "fennolio";
											// mkdirs also creates any missing parent folders.
											File file = new File(photoPath);
											if (!file.exists()) {
												file.mkdirs();
											}
											// The file name is the current time in milliseconds
											// followed by .jpg, so successive photos get distinct
											// names.
											File profile = new File(photoPath,
													String.valueOf(System
															.currentTimeMillis())
															+ ".jpg");
											Uri uri = Uri.fromFile(profile);
											// photoPath now names the file instead of the folder,
											// and onActivityResult forwards this value to
											// ShareEditActivity.
											photoPath = uri.getPath();
											Intent intent = new Intent(
													MediaStore.ACTION_IMAGE_CAPTURE);
											// With EXTRA_OUTPUT the camera writes the image to
											// that file, so the result is taken from the
											// remembered path and not from the returned intent.
											intent.putExtra(
													MediaStore.EXTRA_OUTPUT,
													uri);
											startActivityForResult(intent,
													requestCamera);
										} else {
											// 选择图片
											Intent intent = new Intent(
													Intent.ACTION_PICK,
													MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
											startActivityForResult(intent,
													requestPhoto);
										}
										dialog.dismiss();
									}
								}).create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		});
		return findView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("crx", "requestCode=" + requestCode + ",resultCode="
				+ resultCode);
		// Both cases continue only on RESULT_OK; a cancelled camera or picker leads to nothing.
		switch (requestCode) {
		case requestCamera:
			if (resultCode == getActivity().RESULT_OK) {
				Intent intent = new Intent(getActivity(),
						ShareEditActivity.class);
				intent.putExtra("path", photoPath);
				getActivity().startActivity(intent);
			}
			break;
		case requestPhoto:
			if (resultCode == getActivity().RESULT_OK) {
				Uri uri = data.getData();
				// GetImagePath turns the content Uri into a file path; when it returns null, no
				// editor is opened.
				String path = GetImagePath.getPath(getActivity(), uri);
				if (path != null) {
					// 进入界面,跳转到编辑界面
					Intent intent = new Intent(getActivity(),
							ShareEditActivity.class);
					intent.putExtra("path", path);
					getActivity().startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * There is a single key, so only the most recent non-empty page reply is cached, and each new
	 * reply overwrites it.
	 */
	private final static String CALLBACK_KEY = "call_back_key";

	private HttpPostAsyn.HttpCallBack mArticleCallBack = new HttpPostAsyn.HttpCallBack() {

		// getActivity is null once the fragment is detached, and everything below needs a Context,
		// so a late reply is dropped.
		@Override
		public void callBack(String result) {
			// 请求未回来就离开了页面：不再处理
			if (getActivity() == null) {
				return;
			}
			if (!TextUtils.isEmpty(result)) {
				Log.i("yxl", "[mArticleCallBack] result:" + result);
				Log.d("crx", "result.length=" + result.length());
				// 获取到数据就缓存
				saveCallBackResult(result);
				// The parsed rows are appended to arrayList and the adapter is then told to
				// redraw.
				analyzeCallBackJson(result);
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * commit writes synchronously, so the cache is stored before parsing begins.
	 */
	private void saveCallBackResult(String result) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(CALLBACK_KEY, result);
		editor.commit();
	}

	/**
	 * Returns the cached reply, or an empty string when nothing has been saved yet.
	 */
	private String getCAllBackResult() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		return sharedPreferences.getString(CALLBACK_KEY, "");
	}

	/**
	 * Appends one ArticleListInfo for each entry of data.article when respCode is "0"; any other
	 * code adds nothing. A missing or mistyped field throws JSONException, which ends the loop,
	 * but rows already added stay in the list.
	 */
	private void analyzeCallBackJson(String json) {
		try {
			JSONObject jObj = new JSONObject(json);
			String code = jObj.getString("respCode");
			if ("0".equals(code)) {
				JSONArray articlearray = jObj.getJSONObject("data")
						.getJSONArray("article");
				for (int i = 0; i < articlearray.length(); i++) {
					ArticleListInfo articleListInfo = new ArticleListInfo();
					JSONObject obj = articlearray.getJSONObject(i);
					articleListInfo.setAuthorId(obj.getInt("uid"));
					articleListInfo.setAid(obj.getInt("id"));
					articleListInfo.setNick_name(obj.getString("nick_name"));
					articleListInfo.setImg_url(obj.getString("img_url"));
					articleListInfo.setHeadUrl(obj.getString("head_img_url"));
					articleListInfo.setComments(obj.getInt("comments"));
					articleListInfo.setGreat(obj.getInt("great"));
					articleListInfo.setContent(obj.getString("content"));
					String creat_time = obj.getString("create_time");
					articleListInfo.setCreate_time(creat_time);
					// Only the first article of page 1 is recorded, and it is written to
					// Preferences only when its create_time differs from the stored one.
					if (i == 0 && addTime == 1) {
						if (!creat_time.equals(Preferences
								.getHealthTabDate(getActivity()))) {
							Log.d("ender", "record create_time=" + creat_time);
							Preferences
									.setHealthTabDate(getActivity(), creat_time);
						}
					}
					arrayList.add(articleListInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the add reply. On code "0" it adds one to great for each row whose aid equals mAid,
	 * so an article showing 4 likes then shows 5.
	 */
	private HttpPostAsyn.HttpCallBack mGreatCallBack = new HttpPostAsyn.HttpCallBack() {

		@Override
		public void callBack(String result) {
			if (getActivity() == null) {
				return;
			}
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(getActivity(),
						getString(R.string.data_load_failure));
			} else {
				Log.i("yxl", "[mArticleCallBack] result:" + result);
				try {
					JSONObject jObj = new JSONObject(result);
					String code = jObj.getString("respCode");
					if ("0".equals(code)) {
						Toast.makeText(getActivity(),
								getString(R.string.like_succeed),
								Toast.LENGTH_SHORT).show();
						for (ArticleListInfo articleListInfo : arrayList) {
							if (articleListInfo.getAid() == mAid) {
								articleListInfo.setGreat(articleListInfo.getGreat() + 1);
							}
						}
					} else {
						Toast.makeText(getActivity(),
								getString(R.string.like_failure),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs for a success, a failure code and a parse error alike.
				mAdapter.setList(arrayList);
			}
		}
	};

	/**
	 * First step of liking. If data.isGreat is true, only a toast is shown. If it is false, the
	 * add request is sent with the same uid and aid and type 1, and its reply goes to
	 * mGreatCallBack. Codes other than "0" are ignored without a message.
	 */
	private HttpPostAsyn.HttpCallBack mArticleStateCallBack = new HttpPostAsyn.HttpCallBack() {

		@Override
		public void callBack(String result) {
			if (getActivity() == null) {
				return;
			}
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(getActivity(),
						getString(R.string.data_load_failure));
			} else {
				Log.i("yxl", "[mArticleStateCallBack] result:" + result);
				try {
					JSONObject jObj = new JSONObject(result);
					String code = jObj.getString("respCode");
					if ("0".equals(code)) {
						boolean isGreat = jObj.getJSONObject("data")
								.getBoolean("isGreat");
						if (isGreat) {
							// 已经点赞
							Toast.makeText(getActivity(),
									getString(R.string.like_already),
									Toast.LENGTH_SHORT).show();
						} else {
							// 没有点赞
							Map<String, String> params = new HashMap<String, String>();
							params.put("uid", String.valueOf(PreferencesUtils
									.getInt(getActivity(), "uid")));
							params.put("aid", String.valueOf(mAid));
							params.put("type", String.valueOf(1));
							if (Tool.isConnectInternet(getActivity())) {
								new HttpPostAsyn(
										"http://203.0.113.10:8080/interface/article/add_great",
										params, mGreatCallBack, null)
										.execute();
							} else {
								ToastUtils
										.show(getActivity(),
												getString(R.string.network_disconnected));
							}

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	// 自定义广播接收者，如果分享成功，就更新健康数据
	private BroadcastReceiver refreshHealthZoneReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Restarts from page 1. The list is cleared and the adapter refreshed first, so the
			// old rows vanish before the new first page arrives.
			if ("com.edg.ijump.share_successful".equals(intent.getAction())) {
				Log.d("crxcrx", "refresh article");
				addTime = 1;
				if (!arrayList.isEmpty()) {
					arrayList.clear();
				}
				mAdapter.notifyDataSetChanged();
				getMsgData(PageSize, addTime);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera file path if the fragment was recreated after the camera was
		// launched, so onActivityResult still has it.
		if (savedInstanceState != null) {
			photoPath = savedInstanceState.getString("photoPath", "");
		}
		// The receiver is registered on the host activity here and unregistered in onDestroy. The
		// two must stay paired, because unregistering a receiver that was never registered throws.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.edg.ijump.share_successful");
		// 注册自定义广播接收者，onDestroy 里注销
		getActivity()
				.registerReceiver(refreshHealthZoneReceiver, intentFilter);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photoPath", photoPath);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HealthFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HealthFragment");
	}

	@Override
	public void onDestroy() {
		// 注销自定义广播接收器
		getActivity().unregisterReceiver(refreshHealthZoneReceiver);
		// Emptying the list and resetting the page means nothing stale carries over if this
		// instance is reused.
		arrayList.clear();
		addTime = 1;
		super.onDestroy();
	}

	private void initXListView(View rootView) {
		mXlistView = (ListView) rootView.findViewById(R.id.xListView1);
		mAdapter = new MessageAdapter(getActivity(), arrayList);

		mXlistView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging happens only while the network is up and the list comes to rest with its
				// last row visible.
				if (Tool.isConnectInternet(getActivity())) {
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// getCount includes the header added below, so with the header and 10
						// articles the count is 11 and the check looks for last position 10.
						if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
							// For example, after the first page, reaching the end raises addTime
							// from 1 to 2 and requests pageNumber 2 with 10 rows per page.
							addTime++;
							getMsgData(PageSize, addTime);
							Log.d("crx", "addTime=" + addTime);
						}
						break;
					default:
						break;
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(
				getActivity()).inflate(
				R.layout.fragment_health_backgroundpic, null);
		// On older Android versions addHeaderView throws if it is called after setAdapter, so this
		// order matters.
		mXlistView.addHeaderView(linearLayout);
		mXlistView.setAdapter(mAdapter);

		mAdapter.setOnInViewClickListener(R.id.tv_health_add_support,
				new BaseListAdapter.onInternalClickListener() {

					@Override
					public void OnClickListener(View parentV, View v,
							Integer position, Object values) {
						// The adapter's position is used directly as an index into arrayList.
						actionPosition = position;
						Map<String, String> params = new HashMap<String, String>();
						params.put("uid", String.valueOf(PreferencesUtils
								.getInt(getActivity(), "uid")));
						// mAid is stored so the later callbacks know which article was tapped.
						mAid = arrayList.get(position).getAid();
						params.put("aid", String.valueOf(mAid));

						if (Tool.isConnectInternet(getActivity())) {
							new HttpPostAsyn(
									"http://203.0.113.10:8080/interface/article/articleState",
									params, mArticleStateCallBack, null)
									.execute();
						} else {
							ToastUtils.show(getActivity(),
									getString(R.string.network_disconnected));
						}
					}
				});

		mAdapter.setOnInViewClickListener(R.id.iv_health_screenshot,
				new BaseListAdapter.onInternalClickListener() {

					@Override
					public void OnClickListener(View parentV, View v,
							Integer position, Object values) {
						final Dialog dialog = new Dialog(getActivity(),
								R.style.dialog_share_img);
						View view = getActivity().getLayoutInflater().inflate(
								R.layout.dialog_share_image, null);
						ImageView mImage = (ImageView) view
								.findViewById(R.id.dialog_share_image);

						mImage.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

						// img_url is a path appended to the server root; when it is empty, the
						// image view stays blank.
						String img_url = arrayList.get(position).getImg_url();
						if (!TextUtils.isEmpty(img_url)) {
							ImageLoader.getInstance().displayImage(
									"http://203.0.113.10:8080" + img_url, mImage,
									ImageLoadOptions.getOptions());
						}
						dialog.setContentView(view);

						// The window size is set before show, so the dialog fills the screen below
						// the status bar.
						android.view.WindowManager.LayoutParams lay = dialog
								.getWindow().getAttributes();
						setParams(lay);
						dialog.show();
					}
				});
	}

	/**
	 * Uses the full screen width, and for the height the screen height minus the top of the
	 * visible frame. For example, a screen 1920 pixels high whose frame starts at 72 gives a
	 * height of 1848.
	 */
	private void setParams(android.view.WindowManager.LayoutParams lay) {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		Rect rect = new Rect();
		View view = getActivity().getWindow().getDecorView();
		view.getWindowVisibleDisplayFrame(rect);
		// 高度减去状态栏
		lay.height = dm.heightPixels - rect.top;
		lay.width = dm.widthPixels;
	}

	/**
	 * When online, sends uid, pageSize and pageNumber. When offline, it parses the cached last
	 * reply again, which appends those rows whatever page was asked for; with no cache, nothing
	 * happens.
	 */
	private void getMsgData(int pageSize, int pageNumber) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(PreferencesUtils.getInt(getActivity(),
				"uid")));
		params.put("pageSize", String.valueOf(pageSize));
		params.put("pageNumber", String.valueOf(pageNumber));
		if (Tool.isConnectInternet(getActivity())) {
			new HttpPostAsyn(
					"http://203.0.113.10:8080/interface/article/getArticlePage", params,
					mArticleCallBack, null).execute();
		} else {
			String lastSaving = getCAllBackResult();
			if (!lastSaving.equals("")) {
				analyzeCallBackJson(lastSaving);
				mAdapter.notifyDataSetChanged();
			}
		}

	}

}
