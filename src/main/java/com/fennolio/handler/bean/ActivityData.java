/*
 * Plain data holder for one promotion entry, with a getter and setter for each of its id, display
 * order, title and image URL.
 */
package com.fennolio.handler.bean;

/**
 * 一条活动推广：id、排序、标题和图片地址。
 */
public class ActivityData {
	private int id;
	private int order;
	private String title;
	private String imgUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
