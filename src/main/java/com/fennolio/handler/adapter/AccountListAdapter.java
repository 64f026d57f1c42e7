/*
 * Shows each stored account as a list row and lets a tap switch the current account. getView
 * builds each row from the User list given to the constructor and marks the row whose position
 * equals mCheckPosition. That position starts from the "index" preference, and onItemClick
 * rewrites it. A tap re-reads the stored users, saves the chosen one as the login user, records
 * its position and uid in preferences, then sends a local "refresh_data" broadcast so listeners
 * can reload.
 */
package com.fennolio.handler.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.bean.User;
import com.fennolio.handler.bean.ViewHolder;
import com.fennolio.handler.utils.AppUtils;
import com.fennolio.handler.utils.PreferencesUtils;
import com.fennolio.handler.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AccountListAdapter extends BaseAdapter implements
		AdapterView.OnItemClickListener {

	private Context							mContext;
	private List<User>						mItems;

	// 当前选中的位置
	private int								mCheckPosition;
	/**
	 * Fetched once in the constructor and reused by every click; local broadcasts stay inside this
	 * app's process.
	 */
	private LocalBroadcastManager			mLBM;

	public AccountListAdapter(Context context, List<User> items) {
		this.mContext = context;
		this.mItems = items;
		// Defaults to 0, so with no saved choice the first row carries the check mark.
		mCheckPosition = PreferencesUtils.getInt(context,
				"index", 0);
		mLBM = LocalBroadcastManager.getInstance(mContext);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public User getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.item_account, parent, false);
		}
		CircleImageView icon = (CircleImageView) ViewHolder.get(convertView,
				R.id.icon);
		TextView name = (TextView) ViewHolder.get(convertView, R.id.name);
		TextView type = (TextView) ViewHolder.get(convertView, R.id.type);
		TextView description = (TextView) ViewHolder.get(convertView,
				R.id.description);
		ImageView check = (ImageView) ViewHolder.get(convertView,
				R.id.iv_account_current);

		// Both branches set visibility because a recycled row may still show the mark from another
		// position.
		if (position == mCheckPosition) {
			check.setVisibility(View.VISIBLE);
		} else {
			check.setVisibility(View.GONE);
		}

		User item = getItem(position);
		// With no icon path a gender-based default avatar is set; otherwise the path is appended
		// to the server prefix and loaded asynchronously.
		if (TextUtils.isEmpty(item.getIcon_path())) {
			if (!item.isMale()) {
				icon.setImageResource(R.drawable.ic_avatar_female);
			} else {
				icon.setImageResource(R.drawable.ic_avatar_male);
			}
		} else {
			ImageLoader.getInstance().displayImage(
					"http://203.0.113.10:8080" + item.getIcon_path(), icon);
		}
		name.setText(item.getName());
		if (item.isMainAccount()) {
			type.setText(mContext.getString(R.string.main_account));
		} else {
			type.setText(mContext.getString(R.string.sub_account));
		}
		// Yields the gender text, then for example 170 followed by the cm string, then 60 followed
		// by the kg string, joined by single spaces.
		String s = item.isMale() ? mContext.getString(R.string.gender_male)
				: mContext.getString(R.string.gender_female);
		String height = item.getHeight() + mContext.getString(R.string.cm);
		String weight = item.getWeight() + mContext.getString(R.string.kg);
		description.setText(s + " " + height + " " + weight);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		List<User> readUsers = AppUtils.readUsers(mContext);
		// With no stored users the tap is ignored, and the check mark and saved index stay as they
		// were.
		if (readUsers == null || readUsers.isEmpty()) {
			return;
		}

		mCheckPosition = position;
		notifyDataSetChanged();

		// The user comes from the freshly read list at the tapped row position, so that list's
		// order has to match mItems.
		User user = readUsers.get(position);

		Log.d("crx", "AccountListAdapter user=" + user);

		AppUtils.saveLoginUser(mContext, user);

		// The constructor reads this index back, so the mark survives recreating the adapter.
		PreferencesUtils.putInt(mContext, "index",
				position);
		PreferencesUtils.putInt(mContext, "uid",
				user.getUid());

		// Sent last, after the login user and preferences are written, so receivers see the new
		// account.
		mLBM.sendBroadcast(new Intent("refresh_data"));
	}

}
