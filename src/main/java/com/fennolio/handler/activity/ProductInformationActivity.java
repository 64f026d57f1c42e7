/*
 * Builds one text block from the static product list and price held on ProductActivity, so it
 * shows whatever ProductActivity last stored there. Entries are joined with a blank line between
 * them, and the total line is filled only when the price is non-empty.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.bean.ProductInfo;

/**
 * 产品信息：列出产品列表中各产品的名称、描述和价格，以及已结算的金额。
 */
public class ProductInformationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_information);
		StringBuilder builder = new StringBuilder();
		for (ProductInfo productInfo : ProductActivity.productInfoList) {
			// The separator goes before every entry except the first, so the text has no trailing
			// blank line.
			if (builder.length() > 0) {
				builder.append("\n\n");
			}
			builder.append(getString(R.string.product_information_item, productInfo.getProductName(),
					productInfo.getProductDescribe(), productInfo.getProductPrice()));
		}
		((TextView) findViewById(R.id.product_information_text)).setText(builder.toString());
		TextView priceText = (TextView) findViewById(R.id.product_information_price);
		if (!TextUtils.isEmpty(ProductActivity.price)) {
			priceText.setText(getString(R.string.product_information_price, ProductActivity.price));
		}
	}
}
