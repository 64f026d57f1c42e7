/*
 * Shows the stored receiver addresses, returns the one the user picks to the caller, and opens
 * CreateReceiverAddressActivity to create or edit an entry. That activity's static getAddressInfo
 * and saveAllAddressInfo are the storage: loadAddress reads through the first into mAddressList,
 * and selectAddress writes the checked flags back through the second before returning the chosen
 * entry under "address_information". Any RESULT_OK from the create or edit screen triggers a
 * reload, so the list shows what the editor saved.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.bean.ReceiverInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址列表：点击一条地址即选为当前地址并返回给确认订单界面；可新建或编辑地址。
 */
public class AddressActivity extends Activity {
	/**
	 * onActivityResult does not tell the two request codes apart; on success, either one only
	 * triggers a reload.
	 */
	private static final int REQUEST_CREATE_ADDRESS = 1;
	private static final int REQUEST_EDIT_ADDRESS = 2;

	/**
	 * Backing list read by the adapter; it is cleared and refilled in place, so the adapter never
	 * needs a new reference.
	 */
	private List<ReceiverInfo> mAddressList = new ArrayList<ReceiverInfo>();
	private AddressAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		ListView addressListView = (ListView) findViewById(R.id.address_list);
		addressListView.setEmptyView(findViewById(R.id.address_empty));
		mAdapter = new AddressAdapter();
		addressListView.setAdapter(mAdapter);
		addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectAddress(position);
			}
		});
		findViewById(R.id.address_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddressActivity.this, CreateReceiverAddressActivity.class);
				// The create path sends only a marker extra, while the edit path sends the
				// existing ReceiverInfo under "address_information" instead.
				intent.putExtra("create_address", "create_address");
				startActivityForResult(intent, REQUEST_CREATE_ADDRESS);
			}
		});
		loadAddress();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result leaves the list untouched; reading and notifying happen only on
		// success.
		if (resultCode == RESULT_OK) {
			loadAddress();
		}
	}

	private void loadAddress() {
		mAddressList.clear();
		mAddressList.addAll(CreateReceiverAddressActivity.getAddressInfo(this));
		mAdapter.notifyDataSetChanged();
	}

	// 选中地址并返回
	private void selectAddress(int position) {
		// Exactly one entry ends up "checked": for position 1 of three entries the flags become
		// unChecked, checked, unChecked. The whole list is saved, so the previous selection's flag
		// is also cleared in storage.
		for (int i = 0; i < mAddressList.size(); i++) {
			mAddressList.get(i).setIsChecked(i == position ? "checked" : "unChecked");
		}
		CreateReceiverAddressActivity.saveAllAddressInfo(this, mAddressList);
		Intent intent = new Intent();
		// ReceiverInfo travels inside the Intent, so it must be Serializable or Parcelable for
		// putExtra to accept it.
		intent.putExtra("address_information", mAddressList.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}

	private class AddressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAddressList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAddressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The holder caches the child lookups on the row through setTag, so findViewById runs
			// only when a new row is inflated.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_address, parent, false);
				holder = new ViewHolder();
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_address_checked);
				holder.nameText = (TextView) convertView.findViewById(R.id.item_address_name);
				holder.addressText = (TextView) convertView.findViewById(R.id.item_address_detail);
				holder.editText = (TextView) convertView.findViewById(R.id.item_address_edit);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ReceiverInfo receiverInfo = mAddressList.get(position);
			// Only the exact string "checked" ticks the box; null or any other value shows it
			// unticked.
			holder.checkBox.setChecked("checked".equals(receiverInfo.getIsChecked()));
			holder.nameText.setText(receiverInfo.getReceiverName() + "  " + receiverInfo.getReceiverPhone());
			holder.addressText.setText(receiverInfo.getReceiverAddress() + "  " + receiverInfo.getReceiverPostCode());
			// The listener is set on every bind, because a recycled row would otherwise still open
			// the entry it showed before.
			holder.editText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AddressActivity.this, CreateReceiverAddressActivity.class);
					intent.putExtra("address_information", receiverInfo);
					startActivityForResult(intent, REQUEST_EDIT_ADDRESS);
				}
			});
			return convertView;
		}
	}

	static class ViewHolder {
		CheckBox checkBox;
		TextView nameText;
		TextView addressText;
		TextView editText;
	}
}
