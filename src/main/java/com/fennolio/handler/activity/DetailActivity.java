/*
 * Shows one article, passed as the "info" extra, as the header row of a ListView, and lists its
 * comments below it. onCreate runs initViews before initDetail because initDetail notifies
 * mAdapter, which initViews creates. initDetail posts uid and aid to the article content endpoint,
 * and mDetailCallback fills the shared comments list from the reply. The send button posts a new
 * comment, and on success mCommentCallback reloads the comments and adds one to the comment count
 * in the header. Page start and end are reported to MobclickAgent.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.bean.ArticleListInfo;
import com.fennolio.handler.bean.ViewHolder;
import com.fennolio.handler.receiver.MultiPointTouchListener;
import com.fennolio.handler.utils.HttpPostAsyn;
import com.fennolio.handler.utils.ImageLoadOptions;
import com.fennolio.handler.utils.PreferencesUtils;
import com.fennolio.handler.utils.ToastUtils;
import com.fennolio.handler.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends Activity implements View.OnClickListener {

	private ArticleListInfo article;
	private ListView mLvComments;
	private MyCommentsAdapter mAdapter;
	/**
	 * Shared by the adapter and both callbacks; it is cleared before every fetch and filled only
	 * by mDetailCallback.
	 */
	private List<ArticleListInfo> comments = new ArrayList<ArticleListInfo>();
	private View mLayoutComent;
	private EditText mEtComment;
	private TextView addComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		article = (ArticleListInfo) getIntent().getSerializableExtra("info");
		initViews();
		initDetail();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DetailActivity");
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DetailActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Clears and redraws first so old comments vanish before the reply arrives. When offline, only
	 * a toast is shown and the list stays empty.
	 */
	private void initDetail() {
		comments.clear();
		mAdapter.notifyDataSetChanged();
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", String.valueOf(PreferencesUtils.getInt(this, "uid")));
		params.put("aid", String.valueOf(article.getAid()));

		if (Tool.isConnectInternet(this)) {
			new HttpPostAsyn("http://203.0.113.10:8080/interface/article/content",
					params, mDetailCallback, null).execute();
		} else {
			ToastUtils
					.show(this, getString(R.string.network_disconnected));
		}
	}

	private void initViews() {
		mLayoutComent = findViewById(R.id.layout_add_comment);
		mEtComment = (EditText) findViewById(R.id.edit_user_comment);
		Button mBtnSend = (Button) findViewById(R.id.btn_chat_send);
		mBtnSend.setOnClickListener(this);
		View headView = initHeadView();
		mLvComments = (ListView) findViewById(R.id.lv_detail);
		// The header is added before setAdapter, which older platform versions require for header
		// views.
		mLvComments.addHeaderView(headView);
		mAdapter = new MyCommentsAdapter();
		mLvComments.setAdapter(mAdapter);
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" and reformats it as month and day in Chinese form when the
	 * locale country is CN, otherwise as day-month in English. A leading zero on the first field
	 * is dropped, so month 03 shows as 3. A parse failure returns an empty string.
	 */
	private String getFormatDateStr(String inputDate) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String output = "";
		Date intput_time;
		try {
			intput_time = format.parse(inputDate);
			SimpleDateFormat format1;
			if (getResources().getConfiguration().locale.getCountry()
					.equals("CN")) {
				format1 = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
			} else {
				format1 = new SimpleDateFormat("dd-MMM HH:mm", Locale.ENGLISH);
			}

			output = format1.format(intput_time);
			if (output.startsWith("0"))
				output = output.substring(1);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return output;

	}

	/**
	 * Builds the header row from the article fields; the comment count is shown as text that
	 * mCommentCallback later reads back and increments.
	 */
	private View initHeadView() {
		View headView = getLayoutInflater().inflate(R.layout.item_health_list,
				null);
		ImageView avatar = (ImageView) headView
				.findViewById(R.id.iv_health_head);
		TextView name = (TextView) headView.findViewById(R.id.tv_health_name);
		TextView time = (TextView) headView.findViewById(R.id.tv_health_time);
		TextView content = (TextView) headView
				.findViewById(R.id.tv_health_content);
		TextView view = (TextView) headView
				.findViewById(R.id.tv_health_support_info);
		addComment = (TextView) headView
				.findViewById(R.id.tv_health_add_comment);
		TextView addSupport = (TextView) headView
				.findViewById(R.id.tv_health_add_support);
		ImageView screenShot = (ImageView) headView
				.findViewById(R.id.iv_health_screenshot);
		// Tapping the screenshot opens a dialog with the full image, which can be pinched through
		// MultiPointTouchListener and closed by a tap.
		screenShot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				final Dialog dialog = new Dialog(DetailActivity.this,
						R.style.dialog_detail_img);
				View dialogView = getLayoutInflater().inflate(
						R.layout.dialog_share_image, null);
				ImageView mImage = (ImageView) dialogView
						.findViewById(R.id.dialog_share_image);
				mImage.setOnTouchListener(new MultiPointTouchListener());
				mImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				
				String img_url = article.getImg_url();
				if(!TextUtils.isEmpty(img_url)){
					// Image URLs are server-relative paths, so the server base is put in front of
					// them before loading.
					com.nostra13.universalimageloader.core.ImageLoader
							.getInstance().displayImage(
									"http://203.0.113.10:8080" + img_url, mImage,
									ImageLoadOptions.getOptions());
				}
				dialog.setContentView(dialogView);
				dialog.show();
			}

			
		});

		name.setText(article.getNick_name());
		time.setText(getFormatDateStr(article.getCreate_time()));
		content.setText(article.getContent());
		// String concatenation shows the count as text and keeps it parseable by Integer.valueOf
		// in mCommentCallback.
		addComment.setText(article.getComments() + "");
		addSupport.setText(article.getGreat() + "");
		String headurl = article.getHeadUrl();
		String img_url = article.getImg_url();
		// An avatar with no URL falls back to the default head drawable.
		if (!TextUtils.isEmpty(headurl)) {
			com.nostra13.universalimageloader.core.ImageLoader
			.getInstance().displayImage("http://203.0.113.10:8080" + headurl, avatar, ImageLoadOptions.getOptions());
		}else{
			avatar.setImageResource(R.drawable.head_default);
		}
		if(!TextUtils.isEmpty(img_url)){
			com.nostra13.universalimageloader.core.ImageLoader
					.getInstance().displayImage(
							"http://203.0.113.10:8080" + img_url, screenShot, ImageLoadOptions.getOptions());
		}else{
			avatar.setImageResource(R.drawable.head_default);
		}

		return headView;

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_chat_send:
			// Blank or whitespace-only comments are dropped without any message. The "ip"
			// parameter is sent as that literal word.
			String comment = mEtComment.getText().toString().trim();
			if (!TextUtils.isEmpty(comment)) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid",
						String.valueOf(PreferencesUtils.getInt(this, "uid")));
				params.put("ip", "ip");
				params.put("content", comment);
				params.put("passive_id", String.valueOf(article.getAid()));

				if (Tool.isConnectInternet(this)) {
					new HttpPostAsyn("http://203.0.113.10:8080/interface/comments/addComments", params,
							mCommentCallback, null).execute();
				} else {
					ToastUtils.show(this, getString(R.string.network_disconnected));
				}
			}
			break;

		default:
			break;
		}
	}
	
	private HttpPostAsyn.HttpCallBack mDetailCallback = new HttpPostAsyn.HttpCallBack() {
		@Override
		public void callBack(String result) {
			// An empty result is treated as a failed request and leaves the list empty.
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(DetailActivity.this,  getString(R.string.fail_get_comments));
			} else {
				Log.i("dbg", "[DetaiActivity] mDetailCallback result:" + result);
				try {
					JSONObject outJo = new JSONObject(result);
					String code = outJo.getString("respCode");
					// Only respCode "0" adds comments. Any other code, or a JSON error, still
					// reaches notifyDataSetChanged below with whatever was added so far.
					if ("0".equals(code)) {
						JSONArray ja = outJo.getJSONObject("data")
								.getJSONArray("comments");
						// Walks the array backwards, so the list shows the comments in reverse
						// server order: an array of 3 is added as items 2, 1, 0.
						for (int i = ja.length() - 1; i >= 0; i--) {
							ArticleListInfo comment = new ArticleListInfo();
							JSONObject jo = ja.getJSONObject(i);
							comment.setHeadUrl(jo.getString("head_img_url"));
							comment.setNick_name(jo.getString("nick_name"));
							comment.setCreate_time(jo.getString("create_time"));
							comment.setContent(jo.getString("content"));
							comments.add(comment);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mAdapter.notifyDataSetChanged();
			}
		}
	};
		
	private HttpPostAsyn.HttpCallBack mCommentCallback = new HttpPostAsyn.HttpCallBack() {
		@Override
		public void callBack(String result) {
			if (TextUtils.isEmpty(result)) {
				ToastUtils.show(DetailActivity.this,  getString(R.string.fail_to_comment));
			} else {
				Log.i("dbg", "[DetaiActivity] mCommentCallback result:" + result);
				try {
					JSONObject jo = new JSONObject(result);
					String code = jo.getString("respCode");
					if ("0".equals(code)) {
						// On success, the comments are refetched from the server instead of being
						// added locally. The header count is parsed and increased by one (for
						// example "4" becomes "5"), and the input layout is hidden.
						initDetail();
						mEtComment.setText("");
						String string = addComment.getText().toString();
						int newCommentNum = Integer.valueOf(string) + 1;
						addComment.setText(String.valueOf(newCommentNum));
						mLayoutComent.setVisibility(View.GONE);
					}else{
						ToastUtils.show(DetailActivity.this,  getString(R.string.fail_to_comment));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Binds rows straight from the comments list by position. The header row is not counted here,
	 * because ListView adds it itself.
	 */
	class MyCommentsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return comments.size();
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
			ArticleListInfo info = comments.get(position);
			// Rows are recycled, so each field below is set again on every call.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_detail_comment_list, null);
			}
			TextView name = ViewHolder.get(convertView,
					R.id.tv_comment_name);
			ImageView head_img = ViewHolder.get(convertView,
					R.id.comment_head_img);
			TextView time = ViewHolder.get(convertView,
					R.id.tv_comment_time);
			TextView content = ViewHolder.get(convertView,
					R.id.tv_comment_content);
			name.setText(info.getNick_name());
			time.setText(getFormatDateStr(info.getCreate_time()));
			content.setText(info.getContent());
			// Setting the default image when there is no URL stops a recycled row from keeping an
			// earlier comment's avatar.
			if(!TextUtils.isEmpty(info.getHeadUrl())){
				com.nostra13.universalimageloader.core.ImageLoader
				.getInstance().displayImage("http://203.0.113.10:8080" + info.getHeadUrl(), head_img, ImageLoadOptions.getOptions());
			}else{
				head_img.setImageResource(R.drawable.head_default);
			}
			return convertView;
		}
	}
	}
