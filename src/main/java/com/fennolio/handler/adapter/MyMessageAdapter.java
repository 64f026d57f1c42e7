/*
 * Lists incoming requests as rows showing the sender's avatar, the message text with a group
 * label, and the sender's name followed by a request label. It keeps its own reference to the list
 * given to the base class and answers getCount and getItem from it, so both work on one list
 * object.
 */
package com.fennolio.handler.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.bean.MsgListInfo;
import com.fennolio.handler.bean.ViewHolder;
import com.fennolio.handler.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyMessageAdapter extends BaseListAdapter<MsgListInfo> implements
		AdapterView.OnItemClickListener {
	private Context					mContext;
	private int						mCheckPosition;
	private List<MsgListInfo>		mMsgList;

	public MyMessageAdapter(Context mContext, List<MsgListInfo> mList) {
		super(mContext, mList);
		this.mContext = mContext;
		this.mMsgList = mList;
	}

	@Override
	public int getCount() {
		// Read from the same list object handed to super, so the count stays in step with the
		// positions bindView indexes.
		return mMsgList.size();
	}

	@Override
	public MsgListInfo getItem(int position) {
		return mMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View bindView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.item_message_list, parent, false);
		}
		CircleImageView head = (CircleImageView) ViewHolder.get(convertView,
				R.id.iv_message_head);
		TextView groupname = (TextView) ViewHolder.get(convertView,
				R.id.tv_message_groupname);
		TextView from = (TextView) ViewHolder.get(convertView, R.id.tv_message_from);
		Button button = (Button) ViewHolder.get(convertView, R.id.btn_message);

		// A row without a URL gets the bundled default head image set directly, which replaces any
		// avatar left on a recycled row.
		if (!TextUtils.isEmpty(mMsgList.get(position).getUrl())) {
			ImageLoader.getInstance().displayImage(
					"http://203.0.113.10:8080" + mMsgList.get(position).getUrl(), head);
		} else {
			head.setImageResource(R.drawable.head_default);
		}

		// Reads as the message text followed by the group label in parentheses; labels come from
		// the row view's context.
		groupname.setText(mMsgList.get(position).getMessage() + "("
				+ convertView.getContext().getString(R.string.group) + ")");
		// Three spaces separate the sender's name from the request label.
		from.setText(mMsgList.get(position).getName() + "   "
				+ convertView.getContext().getString(R.string.request));
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

}
