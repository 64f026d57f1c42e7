/*
 * Serializable holder for one circle post or comment: its aid, the author's id, nick name and head
 * image, the post image, the content, the creation time and the comments and great counts. Being
 * Serializable lets it travel whole as an Intent extra.
 */
package com.fennolio.handler.bean;

import java.io.Serializable;

/**
 * 健康圈的一条文章或评论，create_time 形如 "yyyy-MM-dd HH:mm:ss"。以 extra "info" 传给 DetailActivity。
 */
public class ArticleListInfo implements Serializable {
	/**
	 * Fixed at 1 so serialized instances stay readable after compatible field changes; changing it
	 * makes previously serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private int aid;
	private int authorId;
	private String nick_name;
	private String headUrl;
	private String img_url;
	private String content;
	private String create_time;
	private int comments;
	private int great;

	public int getAid() {
		return aid;
	}

	public void setAid(int aid) {
		this.aid = aid;
	}

	public int getAuthorId() {
		return authorId;
	}

	public void setAuthorId(int authorId) {
		this.authorId = authorId;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public int getGreat() {
		return great;
	}

	public void setGreat(int great) {
		this.great = great;
	}
}
