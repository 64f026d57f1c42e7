/*
 * Shows the order confirmation screen. On each start it rebuilds the product list from the checked
 * items in ProductActivity's shared static list, shows ProductActivity's price string as the
 * total, and fills the receiver fields from the first stored address marked "checked". Tapping the
 * receiver block opens AddressActivity for a result, and a ReceiverInfo returned under
 * "address_information" replaces the shown address. Product rows reuse the shared product item
 * layout, with the check button hidden and the quantity shown.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.bean.ProductInfo;
import com.fennolio.handler.bean.ReceiverInfo;

import java.util.ArrayList;
import java.util.List;

public class ConfirmOrderActivity extends Activity {

    private RelativeLayout receiverAddress;// 所选地址信息
    private View yunfeiLayout;
    private TextView yunfeiTextView;
    private TextView receiverName;
    private TextView receiverPhone;
    private TextView receiverAddressDetail;

    /**
     * Pairs the startActivityForResult call in the receiver click handler with the check in
     * onActivityResult.
     */
    private static final int REQUEST_ADDRESS_CODE = 0x17;

    private ListView productListView;
    /**
     * Rebuilt in onStart and handed to the adapter as the same instance, so the adapter reads this
     * list directly.
     */
    private List<ProductInfo> theProductList;
    private ProductAdapter mAdapter;
    private TextView totalPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        // Must run before onStart, which writes to totalPrice and productListView that are looked
        // up here.
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilding in onStart picks up changes to the checked set after returning from another
        // screen; for example, if 3 of 5 products are checked, only those 3 rows appear.
        theProductList = new ArrayList<>();
        for (ProductInfo product : ProductActivity.productInfoList) {
            if (product.isProductChecked()) {
                theProductList.add(product);
            }
        }
        totalPrice.setText(ProductActivity.price);
        // A new adapter is set on every start; the footer stays because initViews added it to the
        // ListView once, before any setAdapter call here.
        mAdapter = new ProductAdapter(theProductList);
        productListView.setAdapter(mAdapter);
        // Only the first stored receiver whose flag equals "checked" is used; if none matches, the
        // receiver fields keep whatever text they already had.
        List<ReceiverInfo> receiverInfos = CreateReceiverAddressActivity.getAddressInfo(this);
        ReceiverInfo receiverInfo = null;
        for (ReceiverInfo receiver : receiverInfos) {
            // Comparing with the literal first means a null flag simply fails to match instead of
            // throwing.
            if ("checked".equals(receiver.getIsChecked())) {
                receiverInfo = receiver;
                break;
            }
        }
        if (receiverInfo != null) {
            setAddressInformation(receiverInfo.getReceiverName(), receiverInfo.getReceiverPhone(), receiverInfo.getReceiverAddress());
        }
    }

    private void initViews() {
        findViewById(R.id.head_view_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.head_view_title)).setText("确认订单");

        productListView = (ListView) findViewById(R.id.ijump_product_list);

        totalPrice = (TextView) findViewById(R.id.money_count);
        // The layout is inflated with no parent because it is only used as a ListView footer.
        yunfeiLayout = LayoutInflater.from(this).inflate(R.layout.yun_fei_layout, null);
        yunfeiTextView = (TextView) yunfeiLayout.findViewById(R.id.yun_fei_text_view);
        productListView.addFooterView(yunfeiLayout);
        receiverAddress = (RelativeLayout) findViewById(R.id.confirm_receiver_info);
        receiverAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ConfirmOrderActivity.this, AddressActivity.class);
                // The chosen address comes back through onActivityResult below.
                startActivityForResult(intent, REQUEST_ADDRESS_CODE);
            }
        });
        receiverName = (TextView) findViewById(R.id.confirm_address_name);
        receiverPhone = (TextView) findViewById(R.id.confirm_address_phone);
        receiverAddressDetail = (TextView) findViewById(R.id.confirm_address_detail);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code leaves the shown address unchanged.
        if (requestCode == REQUEST_ADDRESS_CODE && resultCode == Activity.RESULT_OK) {
            ReceiverInfo receiverInfo = (ReceiverInfo) data.getSerializableExtra("address_information");
            if (receiverInfo != null) {
                setAddressInformation(receiverInfo.getReceiverName(), receiverInfo.getReceiverPhone(), receiverInfo.getReceiverAddress());
            }
        }
    }

    /**
     * Each value gets a label prefix by string concatenation, so a null value is shown as the text
     * "null".
     */
    private void setAddressInformation(String name, String phone, String address) {
        receiverName.setText("收货人：" + name);
        receiverPhone.setText("联系电话：" + phone);
        receiverAddressDetail.setText("收货地址：" + address);
    }

    /**
     * Backed by the list passed in, not a copy; item ids are simply the row positions.
     */
    private class ProductAdapter extends BaseAdapter {

        private List<ProductInfo> productList = new ArrayList<>();

        public ProductAdapter(List<ProductInfo> list) {
            productList = list;
        }

        @Override
        public int getCount() {
            return productList.size();
        }

        @Override
        public Object getItem(int position) {
            return productList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // The check button is hidden and the quantity view shown only when a row is first
            // inflated; recycled rows keep that visibility, so it need not be set again.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.item_product_list, null);
                convertView.findViewById(R.id.product_check_button).setVisibility(View.GONE);
                viewHolder.mProductNumber = (TextView) convertView.findViewById(R.id.product_x_number);
                viewHolder.mProductNumber.setVisibility(View.VISIBLE);
                viewHolder.mProductImg = (ImageView) convertView.findViewById(R.id.product_image);
                viewHolder.mProductName = (TextView) convertView.findViewById(R.id.product_name);
                viewHolder.mProductDescribe = (TextView) convertView.findViewById(R.id.product_describe);
                viewHolder.mProductPrice = (TextView) convertView.findViewById(R.id.product_price);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ProductInfo productInfo = productList.get(position);
            viewHolder.mProductName.setText(productInfo.getProductName());
            viewHolder.mProductPrice.setText(String.valueOf(productInfo.getProductPrice()));
            viewHolder.mProductDescribe.setText(productInfo.getProductDescribe());
            // Every row shows the launcher icon, whatever the product.
            viewHolder.mProductImg.setImageResource(R.drawable.ic_launcher);
            // Quantity is shown with an "X" prefix; a product number of 3 gives "X3".
            viewHolder.mProductNumber.setText("X" + (String.valueOf(productInfo.getProductNumber())));
            return convertView;
        }

        /**
         * Caches the row's child views, stored as the row's tag, so recycled rows skip
         * findViewById.
         */
        private class ViewHolder {
            TextView mProductNumber;
            ImageView mProductImg;
            TextView mProductName;
            TextView mProductDescribe;
            TextView mProductPrice;
        }
    }
}
