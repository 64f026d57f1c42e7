/*
 * Lists purchasable products and keeps a running total in the money_count text, then checks out.
 * The rows are main units, added only when get_style is not "buy_ijump", and accessories. Main
 * units act like radio buttons, and the first is pre-selected. Accessories toggle independently
 * and carry a quantity. Every price change goes through setText4AccountTextView, which parses and
 * rewrites the displayed total. settleAccounts requires a selection and a saved receiver address
 * before it opens the order confirmation. The product list and the chosen price are public static
 * fields, so they outlive this activity instance.
 */
package com.fennolio.handler.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennolio.android.ijumpapp.R;
import com.fennolio.handler.bean.ProductInfo;
import com.fennolio.handler.bean.ReceiverInfo;

import java.util.ArrayList;
import java.util.List;

public class ProductActivity extends Activity
{
	private ListView productListView;
	private TextView productAccount;
	private Button accountsButton;
	/**
	 * Static and shared, so it is cleared and rebuilt on each onCreate. The adapter holds this
	 * same list.
	 */
	public static List<ProductInfo> productInfoList = new ArrayList<ProductInfo>();
	/**
	 * Set to the full total text, currency sign included, when checkout proceeds.
	 */
	public static String price = "";
	private ProductAdapter mProductAdapter;
	
	private static final String RECEIVER_ADDRESS = "receiver_address";
	/**
	 * These type values double as adapter view types, so they must stay 0 and 1 to fit
	 * getViewTypeCount of 2.
	 */
	private static final int PEIJIAN = 0;
	private static final int ZHUJIAN = 1;
	
	private String getStyle = "";
	/** Set once the first rope row has been pre-chosen and its price counted. */
	private boolean firstRowChosen;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product);
		// May be null; every comparison uses "buy_ijump".equals, which handles null.
		getStyle = getIntent().getStringExtra("get_style");
		
		initViews();
		initDataForProductList();
		
		mProductAdapter = new ProductAdapter(productInfoList);
		
		productListView.setAdapter(mProductAdapter);
		productListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent(ProductActivity.this, ProductInformationActivity.class);
				startActivity(intent);
			}
		});
		
		
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	private void initViews()
	{
		findViewById(R.id.head_view_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		((TextView) findViewById(R.id.head_view_title)).setText("产品列表");
		
		productListView = (ListView) findViewById(R.id.get_ijump_product_list);
		productAccount = (TextView) findViewById(R.id.money_count);
		accountsButton = (Button) findViewById(R.id.accounts_button);
		accountsButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				settleAccounts();
			}
		});
		
		if("buy_ijump".equals(getStyle))
		{
			findViewById(R.id.get_ijump_hint).setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化为产品列表提供的数据源.
	 */
	private void initDataForProductList()
	{
		// Clearing stops rows from a previous instance piling up in the static list.
		if(!productInfoList.isEmpty())
		{
			productInfoList.clear();
		}
		// Normal mode gives 3 main units at 188.00 followed by 4 accessories at 44.00, 7 rows in
		// all; "buy_ijump" mode gives only the 4 accessories.
		if(!"buy_ijump".equals(getStyle))
		{
			for(int i = 0; i < 3; i++)
			{
				ProductInfo productInfo = new ProductInfo();
				productInfo.setProductName("测试产品" + 1);
				productInfo.setProductDescribe("产品" + 1 + "的描述哈哈哈哈哈哈哈哈哈");
				productInfo.setProductPrice(188.00);
				productInfo.setProductType(ZHUJIAN);
				productInfoList.add(productInfo);
			}
		}
		for (int j = 0; j < 4; j++)
		{
			ProductInfo productInfo = new ProductInfo();
			productInfo.setProductName("配件产品" + 1);
			productInfo.setProductDescribe("产品" + 1 + "的描述哈哈哈哈哈哈哈哈哈");
			productInfo.setProductPrice(44.00);
			productInfo.setProductType(PEIJIAN);
			productInfoList.add(productInfo);
		}
	}
	
	/**
	 * The total is read back from the screen: the text is split on spaces and its second token
	 * parsed. For example, "￥ 188.0" with changeNum -44 becomes "￥ 144.0". The text must hold a
	 * number as its second space-separated token, or parsing fails.
	 */
	private void setText4AccountTextView(double changeNum)
	{
		String[] temp = productAccount.getText().toString().split(" ");
		double thePrice = Double.valueOf(temp[1]);
		thePrice += changeNum;
		productAccount.setText("￥ " + thePrice);
	}
	
	/**
	 * In normal mode only a checked main unit allows checkout; in "buy_ijump" mode any checked row
	 * does.
	 */
	private void settleAccounts()
	{
		boolean isSelected = false;
		
		if(!"buy_ijump".equals(getStyle))
		{
			for(ProductInfo productInfo : productInfoList)
			{
				if(productInfo.getProductType() == ZHUJIAN)
				{
					if(productInfo.isProductChecked())
					{
						isSelected = true;
						break;
					}
				}
			}
		} else
		{
			for(ProductInfo productInfo : productInfoList)
			{
				if(productInfo.isProductChecked())
				{
					isSelected = true;
					break;
				}
			}
		}
		if(!isSelected)
		{
			Toast.makeText(this, "您没有选择任何产品", Toast.LENGTH_SHORT).show();
		} else
		{
			price = productAccount.getText().toString();
			// With no saved address a dialog offers to create one instead of going to the order
			// confirmation.
			List<ReceiverInfo> receiverInfos = CreateReceiverAddressActivity.getAddressInfo(this);
			if (receiverInfos.isEmpty())
			{
				AlertDialog alertDialog = new AlertDialog.Builder(this)
						.setMessage("\n您还没有设置收货地址，点击确定添加收货地址。\n")
						.setNegativeButton("取消", new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											dialog.dismiss();
										}
									})
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog,
											int which)
									{
										startActivity(new Intent(
												ProductActivity.this,
												CreateReceiverAddressActivity.class));
									}
								}).create();
				alertDialog.show();
			} else
			{
				Intent intent = new Intent(ProductActivity.this, ConfirmOrderActivity.class);
				startActivity(intent);
			}
		}
	}
	
	private class ProductAdapter extends BaseAdapter
	{
		private List<ProductInfo> productList = new ArrayList<ProductInfo>();

		public ProductAdapter(List<ProductInfo> list)
		{
			productList = list;
		}
		@Override
		public int getCount()
		{
			return productList.size();
		}

		/**
		 * Using the product type as the view type means a recycled view always comes from a row of
		 * the same type. That is why accessory-only widgets and listeners remain valid on reuse.
		 */
		public int getItemViewType(int position)
		{
			return productList.get(position).getProductType();
		}
		
		public int getViewTypeCount()
		{
			return 2;
		}
		
		@Override
		public Object getItem(int position)
		{
			return productList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			// Views and listeners are set up only when a row is first inflated; recycled rows just
			// get thePosition refreshed below.
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				viewHolder.thePosition = position;
				convertView = getLayoutInflater().inflate(R.layout.item_product_list, null);
				
				if(getItemViewType(position) == PEIJIAN)
				{
					convertView.findViewById(R.id.choose_product_picker).setVisibility(View.VISIBLE);
					viewHolder.mReduceProduct = (ImageView) convertView.findViewById(R.id.product_reduce);
					viewHolder.mAddProduct = (ImageView) convertView.findViewById(R.id.product_add);
					viewHolder.mProductNumber = (TextView) convertView.findViewById(R.id.product_number);
					
					viewHolder.mReduceProduct.setOnClickListener(viewHolder.myClickListner);
					viewHolder.mAddProduct.setOnClickListener(viewHolder.myClickListner);
				}
				viewHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.product_check_button);
				viewHolder.mProductImg = (ImageView) convertView.findViewById(R.id.product_image);
				viewHolder.mProductName = (TextView) convertView.findViewById(R.id.product_name);
				viewHolder.mProductDescribe = (TextView) convertView.findViewById(R.id.product_describe);
				viewHolder.mProductPrice = (TextView) convertView.findViewById(R.id.product_price);
				
				// only once: the first row's view may be inflated again later
				if(position == 0 && !"buy_ijump".equals(getStyle) && !firstRowChosen)
				{
					// In normal mode row 0 is a main unit, because main units are added first, so
					// its 188.00 is added to the total.
					firstRowChosen = true;
					productList.get(position).setIsProductChecked(true);
					setText4AccountTextView(productList.get(position).getProductPrice());
				}
				
				if(getItemViewType(position) == ZHUJIAN)
				{
					// Radio behaviour: clicking the checked unit unchecks it and subtracts its
					// price. Otherwise every checked main unit is unchecked and subtracted first,
					// then this one is checked and added. For example, with A checked (total
					// 188.0), clicking B subtracts 188 and adds 188, leaving 188.0.
					viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// the row may show another product by now
							int position = viewHolder.thePosition;
							Log.d("crx", "position="+position);
							if(productList.get(position).isProductChecked())
							{
								productList.get(position).setIsProductChecked(false);
								mProductAdapter.notifyDataSetChanged();
								setText4AccountTextView(-productList.get(position).getProductPrice());
							} else
							{
								for(ProductInfo proInfo : productList)
								{
									if(proInfo.getProductType() == ZHUJIAN)
									{
										if(proInfo.isProductChecked())
										{
											proInfo.setIsProductChecked(false);
											setText4AccountTextView(-proInfo.getProductPrice());
										}
									}
								}
								
								productList.get(position).setIsProductChecked(true);
								mProductAdapter.notifyDataSetChanged();
								setText4AccountTextView(productList.get(position).getProductPrice());
							}
						}
					});
				} else
				{
					// Accessories toggle independently and count price times quantity. For
					// example, quantity 3 at 44.00 adds or removes 132.0.
					viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// the row may show another product by now
							int position = viewHolder.thePosition;
							if(productList.get(position).isProductChecked())
							{
								productList.get(position).setIsProductChecked(false);
								double price = productList.get(position).getProductNumber()*productList.get(position).getProductPrice();
								setText4AccountTextView(-price);
							} else
							{
								productList.get(position).setIsProductChecked(true);
								double price = productList.get(position).getProductNumber()*productList.get(position).getProductPrice();
								setText4AccountTextView(price);
							}
							Log.d("crx", "position="+position);
							Log.d("crx", "nothing happend!");
						}
					});
				}
				convertView.setTag(viewHolder);
			} else
			{
				viewHolder = (ViewHolder)convertView.getTag();
				viewHolder.thePosition = position;
			}

			// Binding runs for new and recycled rows alike, so the checkbox always reflects the
			// model.
			ProductInfo productInfo = productList.get(position);
			viewHolder.mProductName.setText(productInfo.getProductName());
			viewHolder.mProductPrice.setText(String.valueOf(productInfo.getProductPrice()));
			viewHolder.mProductDescribe.setText(productInfo.getProductDescribe());
			viewHolder.mProductImg.setImageResource(R.drawable.ic_launcher);
			viewHolder.mCheckBox.setChecked(productInfo.isProductChecked());
			// Only accessory rows find the quantity view; for main rows it stays null.
			if(viewHolder.mProductNumber != null)
			{
				viewHolder.mProductNumber.setText(String.valueOf(productInfo.getProductNumber()));
			}
			return convertView;
		}
		
		private class ViewHolder
		{
			ImageView mProductImg;
			ImageView mReduceProduct;
			ImageView mAddProduct;
			TextView mProductName;
			TextView mProductDescribe;
			TextView mProductNumber;
			TextView mProductPrice;
			CheckBox mCheckBox;
			/**
			 * Rewritten on every bind, so the listeners act on the product the row currently
			 * shows.
			 */
			int thePosition;
			
			/**
			 * The quantity never goes below 1. The total changes by one unit price only while the
			 * row is checked. For example, a checked row going from 2 to 3 adds 44.0.
			 */
			private View.OnClickListener myClickListner = new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					switch(v.getId())
					{
					case R.id.product_reduce:
						int num = Integer.valueOf(mProductNumber.getText().toString());
						if(num>1)
						{
							mProductNumber.setText(String.valueOf(num-1));
							productList.get(thePosition).setProductNumber(num-1);
							if(productList.get(thePosition).isProductChecked())
								setText4AccountTextView(-productList.get(thePosition).getProductPrice());
						}
						break;
					case R.id.product_add:
						int num2 = Integer.valueOf(mProductNumber.getText().toString());
						mProductNumber.setText(String.valueOf(num2+1));
						productList.get(thePosition).setProductNumber(num2+1);
						if(productList.get(thePosition).isProductChecked())
							setText4AccountTextView(productList.get(thePosition).getProductPrice());
						break;
					}
				}
			};
		}
	}
}
