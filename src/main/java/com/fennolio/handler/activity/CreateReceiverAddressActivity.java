/*
 * Lets the user create or edit a receiver's name, phone, postcode and address, and stores all
 * saved addresses as one JSON array under ADDRESS_KEY in a private SharedPreferences file. When an
 * existing ReceiverInfo arrives in the "address_information" extra, the screen pre-fills the
 * fields and shows a delete option. On confirm, it removes the old entry by unique id before
 * saving the edited copy, so the new entry goes back into the old slot through the static
 * deletePosition that deleteAddressInfo records. Each save marks the new entry "checked" and every
 * other stored entry "unChecked". The static helpers read, rewrite and delete that list, and take
 * any Context.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.bean.ReceiverInfo;
import com.fennolio.handler.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CreateReceiverAddressActivity extends Activity { 
	
	private EditText receiverName_ET;
	private EditText receiverPhone_ET;
	private EditText receiverAddress_ET;
	private EditText receiverPostCode_ET;
	private TextView confirmButton;
	private TextView deleteView;
	private ReceiverInfo receiverAddress = null;
	/**
	 * Holds the "create_address" extra; a non-empty value makes confirm return a result to the
	 * caller instead of opening ConfirmOrderActivity.
	 */
	private String isCreateAddress = "";
	
	private static final String ADDRESS_KEY = "address_key";
	/**
	 * Static, so it is shared by every caller of the helpers. deleteAddressInfo sets it to the
	 * index of the removed entry, or to -1 when nothing matched, and saveAddressInfo inserts at
	 * that index.
	 */
	private static int deletePosition = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_receiver_address);
		// If reading the extras throws, the fields keep their defaults, so the screen opens in
		// create mode with no delete option.
		try {
			receiverAddress = (ReceiverInfo) getIntent().getSerializableExtra("address_information");
			isCreateAddress = getIntent().getStringExtra("create_address");
		} catch (Exception e) {
			
		}
		initViews();
	}

	private void initViews() {
		findViewById(R.id.head_view_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// A non-null receiverAddress means edit mode, which picks the title and, further down, the
		// prefilled fields and the delete view.
		if (receiverAddress != null) {
			((TextView) findViewById(R.id.head_view_title)).setText("编辑收货地址");
		} else {
			((TextView) findViewById(R.id.head_view_title)).setText("新建收货地址");
		}

		confirmButton = (TextView) findViewById(R.id.head_view_right);
		confirmButton.setText("确定");
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isOk = checkInputInfo();
				if (isOk) {
					ReceiverInfo receiverInfo = new ReceiverInfo();
					receiverInfo.setReceiverName(receiverName_ET.getText().toString().trim());
					receiverInfo.setReceiverPhone(receiverPhone_ET.getText().toString().trim());
					receiverInfo.setReceiverPostCode(receiverPostCode_ET.getText().toString().trim());
					receiverInfo.setReceiverAddress(receiverAddress_ET.getText().toString().trim());
					// The id comes from the current time in milliseconds, so an edited address
					// gets a new id and the old one is removed by its own id below.
					receiverInfo.setUniqueId(String.valueOf(System.currentTimeMillis()));
					receiverInfo.setIsChecked("checked");
					// Deleting first sets deletePosition to the old slot. For example, editing
					// index 2 of 4 entries leaves 3, sets deletePosition to 2, and saveAddressInfo
					// inserts the edited copy at index 2, so the order stays the same.
					if (receiverAddress != null) {
						deleteAddressInfo(CreateReceiverAddressActivity.this, receiverAddress.getUniqueId());
					}
					saveAddressInfo(CreateReceiverAddressActivity.this, receiverInfo);
					// Callers that passed the create flag, and every edit, get RESULT_OK and this
					// screen closes. A plain create opens ConfirmOrderActivity and leaves this
					// screen on the back stack.
					if (!TextUtils.isEmpty(isCreateAddress) || receiverAddress != null) {
						setResult(RESULT_OK);
						finish();
					} else {
						startActivity(new Intent(CreateReceiverAddressActivity.this, ConfirmOrderActivity.class));
					}
				}
			}
		});
		receiverName_ET = (EditText) findViewById(R.id.receiver_name_et);
		receiverPhone_ET = (EditText) findViewById(R.id.receiver_phone_et);
		receiverAddress_ET = (EditText) findViewById(R.id.receiver_address_et);
		receiverPostCode_ET = (EditText) findViewById(R.id.receiver_postcode_et);
		if (receiverAddress != null) {
			receiverName_ET.setText(receiverAddress.getReceiverName());
			receiverPhone_ET.setText(receiverAddress.getReceiverPhone());
			receiverAddress_ET.setText(receiverAddress.getReceiverAddress());
			receiverPostCode_ET.setText(receiverAddress.getReceiverPostCode());
			deleteView = (TextView) findViewById(R.id.delete_address);
			deleteView.setVisibility(View.VISIBLE);
			deleteView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(CreateReceiverAddressActivity.this);
					builder.setMessage("是否删除此收货地址？");
					builder.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Removes by the unique id of the address passed in, then
									// returns RESULT_OK so the caller can refresh its list.
									CreateReceiverAddressActivity.deleteAddressInfo(CreateReceiverAddressActivity.this, receiverAddress.getUniqueId());
									Toast.makeText(CreateReceiverAddressActivity.this, "删除完成", Toast.LENGTH_SHORT).show();
									setResult(RESULT_OK);
									finish();
								}
							});
					builder.show();
				}
			});
		}
	}

	/**
	 * Checks the fields in order and stops at the first failure with a toast: name at least 2
	 * trimmed characters, phone passing AppUtils.isPhoneNumeric, postcode exactly 6 characters
	 * (length only), address at least 9 characters.
	 */
	private boolean checkInputInfo() {
		if (receiverName_ET.getText().toString().trim().length() < 2) {
			Toast.makeText(this, "收货人姓名错误", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!AppUtils.isPhoneNumeric(receiverPhone_ET.getText().toString().trim())) {
			Toast.makeText(this, "收货人电话号码错误", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (receiverPostCode_ET.getText().toString().trim().length() != 6) {
			Toast.makeText(this, "邮政编码错误", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (receiverAddress_ET.getText().toString().trim().length() < 9) {
			Toast.makeText(this, "请填写详细收货地址", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	// 保存地址信息
	public static void saveAllAddressInfo(Context context, List<ReceiverInfo> infoList) {
		// Replaces the whole stored list with the given one, using the same file name and key as
		// the other helpers.
		SharedPreferences sp = context.getSharedPreferences("edg_ijump\r\n", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(ADDRESS_KEY, JSON.toJSONString(infoList));
		editor.commit();
	}
	
	// 保存地址信息
	public static void saveAddressInfo(Context context, ReceiverInfo receiverInfo) {
		SharedPreferences sp = context.getSharedPreferences("edg_ijump\r\n", MODE_PRIVATE);
		List<ReceiverInfo> receiverInfoList = new ArrayList<ReceiverInfo>();
		String addressData = sp.getString(ADDRESS_KEY, "");
		// With nothing stored, the new entry is the only one, and it keeps the "checked" mark set
		// by the caller.
		if (addressData.equals("")) {
			receiverInfoList.add(receiverInfo);
		} else {
			receiverInfoList = JSON.parseArray(addressData, ReceiverInfo.class);
			// Unchecks every stored entry so that the new entry ends up as the only checked one.
			for (ReceiverInfo receiverInfo1 : receiverInfoList) {
				if ("checked".equals(receiverInfo1.getIsChecked())) {
					receiverInfo1.setIsChecked("unChecked");
				}
			}
			// Adds only when ReceiverInfo equality finds no equal entry. The position is the slot
			// recorded by the last delete, or the end when that was -1.
			if (!receiverInfoList.contains(receiverInfo)) {
				if (deletePosition != -1) {
					receiverInfoList.add(deletePosition, receiverInfo);
				} else {
					receiverInfoList.add(receiverInfo);
				}
			}
			
		}
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(ADDRESS_KEY, JSON.toJSONString(receiverInfoList));
		editor.commit();
	}

	// 获取地址信息
	public static List<ReceiverInfo> getAddressInfo(Context context) {
		List<ReceiverInfo> receiverInfoList = new ArrayList<ReceiverInfo>();
		// Returns an empty list, not null, when nothing is stored.
		String data = context.getSharedPreferences("edg_ijump\r\n", MODE_PRIVATE).getString(ADDRESS_KEY, "");
		if (!data.equals("")) {
			receiverInfoList = JSON.parseArray(data, ReceiverInfo.class);
		}
		return receiverInfoList;
	}

	// 删除地址信息
	public static void deleteAddressInfo(Context context, String uniqueId) {
		SharedPreferences sp = context.getSharedPreferences("edg_ijump\r\n", MODE_PRIVATE);
		List<ReceiverInfo> receiverInfoList = new ArrayList<ReceiverInfo>();
		String addressData = sp.getString(ADDRESS_KEY, "");
		if (!TextUtils.isEmpty(addressData)) {
			receiverInfoList = JSON.parseArray(addressData, ReceiverInfo.class);
		}

		// Removes only the first entry whose id matches, records its index, writes the list back
		// and returns. With no match, storage is left unchanged and deletePosition is reset to -1.
		for (int i = 0; i < receiverInfoList.size(); i++) {
			if (receiverInfoList.get(i).getUniqueId().equals(uniqueId)) {
				receiverInfoList.remove(i);
				deletePosition = i;
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(ADDRESS_KEY, JSON.toJSONString(receiverInfoList));
				editor.commit();
				return;
			}
		}
		deletePosition = -1;
	}
}
