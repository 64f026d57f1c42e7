/*
 * Builds the same leaderboard rows on top of BaseListAdapter, looking up child views through
 * ViewHolder.get rather than a tag holder. bindView assigns rank labels, medal icons and
 * backgrounds by position, then loads the avatar asynchronously. It shows either speed with its
 * unit or the up count, depending on isParentSpeed, which is fixed when the adapter is created.
 */
package com.fennolio.handler.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.bean.TopUserInfo;
import com.fennolio.handler.bean.ViewHolder;
import com.fennolio.handler.utils.ImageLoadOptions;
import com.fennolio.handler.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TopRankAdapter extends BaseListAdapter<TopUserInfo> {

	Context					mContext;
	private List<TopUserInfo>	list;
	private boolean				isParentSpeed;

	public TopRankAdapter(Context mContext, List<TopUserInfo> list,
			boolean isParentSpeed) {
		super(mContext, list);
		this.mContext = mContext;
		// The same reference passed to super; bindView indexes it directly by row position.
		this.list = list;
		this.isParentSpeed = isParentSpeed;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_top_country, null);
		}
		TopUserInfo userInfo = list.get(position);

		CircleImageView ivHead = ViewHolder.get(convertView,
				R.id.iv_top_head);
		ImageView ivTop3 = ViewHolder.get(convertView, R.id.iv_top3_icon);
		TextView tvRank = ViewHolder.get(convertView, R.id.tv_top_rank);
		TextView tvName = ViewHolder.get(convertView, R.id.tv_top_name);
		TextView tvScore = ViewHolder.get(convertView, R.id.tv_top_score);
		TextView tvDate = ViewHolder.get(convertView, R.id.tv_top_date);
		// Positions 0 to 2 get a medal, a rank word and a tint, and every branch resets all three
		// because views are reused.
		if (position < 3) {
			if (position == 0) {
				ivTop3.setImageResource(R.drawable.top_first);
				ivTop3.setVisibility(View.VISIBLE);
				tvRank.setText(mContext.getString(R.string.first));
				convertView.setBackgroundColor(0xfffffff0);
			} else if (position == 1) {

				ivTop3.setImageResource(R.drawable.top_second);
				ivTop3.setVisibility(View.VISIBLE);
				tvRank.setText(mContext.getString(R.string.second));

				convertView.setBackgroundColor(0xfffafaf0);
			} else {
				ivTop3.setImageResource(R.drawable.top_third);
				ivTop3.setVisibility(View.VISIBLE);
				tvRank.setText(mContext.getString(R.string.third));
				convertView.setBackgroundColor(0xfff4f4f0);
			}
		} else {
			ivTop3.setVisibility(View.GONE);
			// One-based: position 9 shows the No_ string followed by 10.
			tvRank.setText(mContext.getString(R.string.No_) + (position + 1));
			// A near-transparent ARGB white that clears a medal tint left on a recycled row.
			convertView.setBackgroundColor(0x0fffffff);
		}

		String pic_url = userInfo.getHeadurl();

		// Empty or null URLs fall to the default: a null URI lets the loader cancel an earlier load
		// on a recycled row and show the options' empty image in place of its avatar.
		if (!TextUtils.isEmpty(pic_url)) {
			ImageLoader.getInstance().displayImage("http://203.0.113.10:8080" + pic_url,
					ivHead, ImageLoadOptions.getOptions());
		} else {
			ImageLoader.getInstance().displayImage(null, ivHead, ImageLoadOptions.getOptions());
		}
		tvName.setText(userInfo.getNick_name());
		// The flag is fixed per adapter, so one list shows only one kind of score.
		if (isParentSpeed) {
			tvScore.setText(userInfo.getJumps_speed()
					+ mContext.getString(R.string.speed_unit));
		} else {
			tvScore.setText(userInfo.getUpNum() + "");
		}
		tvDate.setText(userInfo.getDate());
		return convertView;
	}
}
