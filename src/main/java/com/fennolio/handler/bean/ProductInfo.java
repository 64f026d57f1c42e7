/*
 * Plain mutable holder for one shop item; only the quantity starts at a non-default value, and no
 * setter checks its argument.
 */
package com.fennolio.handler.bean;

/**
 * 商城里的一件商品；productType 0=配件, 1=主机。数量与单价相乘，默认 1 件。
 */
public class ProductInfo {
	private String productName;
	private String productDescribe;
	private int productType;
	private double productPrice;
	/**
	 * Because the quantity starts at 1, a new item already counts as one piece; a caller can still
	 * set zero or a negative quantity, and it is stored.
	 */
	private int productNumber = 1;
	/**
	 * Selection flag, false until set; it is written through setIsProductChecked and read through
	 * isProductChecked.
	 */
	private boolean productChecked;

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDescribe() {
		return productDescribe;
	}

	public void setProductDescribe(String productDescribe) {
		this.productDescribe = productDescribe;
	}

	public int getProductType() {
		return productType;
	}

	public void setProductType(int productType) {
		this.productType = productType;
	}

	public double getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(double productPrice) {
		this.productPrice = productPrice;
	}

	public int getProductNumber() {
		return productNumber;
	}

	public void setProductNumber(int productNumber) {
		this.productNumber = productNumber;
	}

	public boolean isProductChecked() {
		return productChecked;
	}

	public void setIsProductChecked(boolean productChecked) {
		this.productChecked = productChecked;
	}
}
