/*
 * Renders articles as feed rows: author avatar, name, relative post time, text, comment and like
 * counts, and an optional screenshot. bindView reads from the list passed to the constructor and
 * loads both images asynchronously through the shared ImageLoader. The avatar uses
 * ImageLoadOptions' settings and the screenshot uses the options built here. getTimeDiff turns the
 * article's create-time string into a localized "how long ago" phrase.
 */
package com.fennolio.handler.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.bean.ArticleListInfo;
import com.fennolio.handler.bean.ViewHolder;
import com.fennolio.handler.utils.ImageLoadOptions;
import com.fennolio.handler.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MessageAdapter extends BaseListAdapter<ArticleListInfo> {

	/**
	 * Replaced in the constructor by the caller's list itself, so later changes to that list show
	 * here once the adapter is notified.
	 */
	List<ArticleListInfo>	arrayList	= new ArrayList<ArticleListInfo>();
	private Context			mContext;
	DisplayImageOptions		options;

	public MessageAdapter(Context context, List<ArticleListInfo> list) {
		super(context, list);
		mContext = context;
		arrayList = list;

		// Screenshot options show a loading placeholder and clear the view before each load, so a
		// recycled row doesn't flash its old image. They also cache in memory and on disk, honour
		// EXIF rotation, and decode as RGB_565, which takes two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading).resetViewBeforeLoading(true)
				.cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).displayer(new SimpleBitmapDisplayer())
				.build();
	}

	private ImageLoadingListener	animateFirstListener	= new AnimateFirstDisplayListener();

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		ArticleListInfo item = arrayList.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_health_list, null);
		}
		CircleImageView avatar = (CircleImageView) ViewHolder.get(convertView,
				R.id.iv_health_head);
		TextView name = (TextView) ViewHolder.get(convertView, R.id.tv_health_name);
		TextView time = (TextView) ViewHolder.get(convertView, R.id.tv_health_time);
		TextView content = (TextView) ViewHolder.get(convertView,
				R.id.tv_health_content);

		TextView view = (TextView) ViewHolder.get(convertView,
				R.id.tv_health_support_info);

		TextView addComment = (TextView) ViewHolder.get(convertView,
				R.id.tv_health_add_comment);
		TextView addSupport = (TextView) ViewHolder.get(convertView,
				R.id.tv_health_add_support);

		ImageView screenShot = (ImageView) ViewHolder.get(convertView,
				R.id.iv_health_screenshot);

		name.setText(item.getNick_name());
		// Computed relative to the moment the row is bound, so the text only changes when the row
		// is bound again.
		time.setText(getTimeDiff(item.getCreate_time()));

		content.setText(item.getContent());

		// Appending "" makes the value a String; a bare int would be taken by setText as a
		// resource id.
		addComment.setText(item.getComments() + "");
		addSupport.setText(item.getGreat() + "");
		String headurl = item.getHeadUrl();
		String img_url = item.getImg_url();

		// A missing avatar still goes through the loader as null, so it cancels any load pending
		// on a recycled row and falls back to what the shared options give for an empty URI.
		if (!TextUtils.isEmpty(headurl)) {
			ImageLoader.getInstance().displayImage(
					"http://203.0.113.10:8080" + headurl, avatar,
					ImageLoadOptions.getOptions());
		} else {
			ImageLoader.getInstance().displayImage(null, avatar,
					ImageLoadOptions.getOptions());
		}
		// With no screenshot URL the loader is called with null too, so a recycled row drops an
		// earlier picture.
		if (!TextUtils.isEmpty(img_url)) {
			ImageLoader.getInstance().displayImage("http://203.0.113.10:8080" + img_url,
					screenShot, options);
		} else {
			ImageLoader.getInstance().displayImage(null, screenShot, options);
		}

		return convertView;
	}

	private String getTimeDiff(String inputtime) {
		long currentTime = System.currentTimeMillis(); // 获得系统当前时间
		long inputTime = 0;

		// Expects times as "yyyy-MM-dd HH:mm:ss" in the device's default time zone. A new
		// formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// If parsing fails, inputTime stays 0, so the difference is the whole epoch time and the
		// result is the month-ago text.
		try {
			inputTime = sdf.parse(inputtime).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		long diffTime = currentTime - inputTime; // 获得两个时间的毫秒时间差异
		// Integer division truncates. For example, 47 hours gives day 1 ("a day ago"), and 3 days
		// 5 hours gives "3" plus the days-ago text. Anything of 31 days or more gives the
		// month-ago text.
		int day = (int) (diffTime / 1000 / 60 / 60 / 24);
		String difftime;
		if (day >= 31) {
			difftime = mContext.getString(R.string.a_month_ago);
		} else if (day >= 1 && day < 31) {
			if (day == 1) {
				difftime = mContext.getString(R.string.a_day_ago);
			} else {
				difftime = day + mContext.getString(R.string.days_ago);
			}
		} else if (day < 1) {
			// Under a day: 90 minutes gives hour 1 and the one-hour text, and 5 hours gives "5"
			// plus the hours-ago text.
			int hour = (int) (diffTime / 1000 / 60 / 60);
			if (hour >= 1) {
				if (hour == 1) {
					difftime = mContext.getString(R.string.one_hour_ago);
				} else {
					difftime = hour + mContext.getString(R.string.hours_ago);
				}
			} else {
				int minute = (int) (diffTime / 1000 / 60);
				// Under two minutes (minute 0 or 1) shows the within-one-minute text, and 5
				// minutes gives "5" plus minutes-ago. A time slightly in the future also lands
				// here, because truncation makes day, hour and minute all 0.
				if (minute > 1) {
					difftime = minute + mContext.getString(R.string.minutes_ago);
				} else {
					difftime = mContext.getString(R.string.within_one_minute);
				}
			}
		} else {
			difftime = mContext.getString(R.string.unknown);
		}
		return difftime;
	}

	private String getImageUrl(Object item) {
		return "";
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String>	displayedImages	= Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
