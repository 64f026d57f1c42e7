/*
 * Fills a leaderboard list: each row shows a rank label, the user's avatar, nickname, score and
 * date. The first three places also get a medal icon and a tinted background. Rows are recycled
 * through the nested ViewHolder kept in each view's tag, so findViewById runs only when a row is
 * first inflated. The isSpeed flag, fixed at construction, picks whether the score is jump speed
 * with its unit or the up count.
 */
package com.fennolio.handler.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.bean.TopUserInfo;
import com.fennolio.handler.utils.ImageLoadOptions;
import com.fennolio.handler.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 排行榜适配器
 */
public class MyTopRankAdapter extends BaseAdapter {
	private List<TopUserInfo>	lists;

	private Context				context;
	private boolean				isSpeed;

	public MyTopRankAdapter(Context context, List<TopUserInfo> lists, boolean isSpeed) {
		this.lists = lists;
		this.context = context;
		this.isSpeed = isSpeed;
	}

	@Override
	public int getCount() {

		return lists.size();
	}

	@Override
	public Object getItem(int position) {

		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final TopUserInfo userInfo = lists.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();

			// Inflated with a null parent, so the layout_ attributes on the root of
			// item_top_country are not applied.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_top_country, null);

			viewHolder.mHeaderImg = (CircleImageView) convertView
					.findViewById(R.id.iv_top_head);// 头像

			viewHolder.mNickName = (TextView) convertView
					.findViewById(R.id.tv_top_name);// 姓名
			viewHolder.mTopRank = (TextView) convertView
					.findViewById(R.id.tv_top_rank);// 排行
			viewHolder.mScore = (TextView) convertView
					.findViewById(R.id.tv_top_score);// 成绩
			viewHolder.mDate = (TextView) convertView.findViewById(R.id.tv_top_date);// 日期

			viewHolder.mLittleIcon = (ImageView) convertView
					.findViewById(R.id.iv_top3_icon);

			// The tag holds the looked-up children, which the else branch reads back when a
			// convertView is reused.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Every branch sets icon visibility, rank text and background, because a recycled view
		// keeps whatever an earlier position set.
		if (position < 3) {
			if (position == 0) {
				viewHolder.mLittleIcon.setImageResource(R.drawable.top_first);
				viewHolder.mLittleIcon.setVisibility(View.VISIBLE);
				viewHolder.mTopRank.setText(context.getString(R.string.first));
				convertView.setBackgroundColor(0xfffffff0);
			} else if (position == 1) {
				viewHolder.mLittleIcon.setImageResource(R.drawable.top_second);
				viewHolder.mLittleIcon.setVisibility(View.VISIBLE);
				viewHolder.mTopRank.setText(context.getString(R.string.second));
				convertView.setBackgroundColor(0xfffafaf0);
			} else {
				viewHolder.mLittleIcon.setImageResource(R.drawable.top_third);
				viewHolder.mLittleIcon.setVisibility(View.VISIBLE);
				viewHolder.mTopRank.setText(context.getString(R.string.third));
				convertView.setBackgroundColor(0xfff4f4f0);
			}
		} else {
			viewHolder.mLittleIcon.setVisibility(View.GONE);
			// Rank text is one-based: position 4 shows the No_ string followed by 5.
			viewHolder.mTopRank.setText(context.getString(R.string.No_) + (position + 1));
			// A low-alpha ARGB white that replaces any top-three tint a reused row might still
			// carry.
			convertView.setBackgroundColor(0x0fffffff);
		}

		String pic_url = null;
		if (userInfo.getHeadurl() != null) {
			pic_url = userInfo.getHeadurl();
		}
		// A null URL still goes through the loader, so it can cancel a pending load for this
		// reused view instead of leaving the previous user's avatar.
		if (pic_url != null) {
			ImageLoader.getInstance().displayImage("http://203.0.113.10:8080" + pic_url,
					viewHolder.mHeaderImg, ImageLoadOptions.getOptions());
		} else {
			ImageLoader.getInstance().displayImage(null, viewHolder.mHeaderImg,
					ImageLoadOptions.getOptions());
		}
		viewHolder.mNickName.setText(userInfo.getNick_name());

		// A speed of 120, for example, shows as 120 followed by the speed_unit string; the other
		// mode shows only the number.
		if (isSpeed) {
			viewHolder.mScore.setText(userInfo.getJumps_speed()
					+ context.getString(R.string.speed_unit));
		} else {
			viewHolder.mScore.setText(userInfo.getUpNum() + "");
		}

		viewHolder.mDate.setText(userInfo.getDate());

		return convertView;
	}

	/**
	 * Caches a row's child views so getView skips the lookups when a view is reused.
	 */
	static class ViewHolder {
		CircleImageView	mHeaderImg;
		ImageView		mLittleIcon;
		TextView		mTopRank;
		TextView		mNickName;
		TextView		mScore;
		TextView		mDate;
	}
}
