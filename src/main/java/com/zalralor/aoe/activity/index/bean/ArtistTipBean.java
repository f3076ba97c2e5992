/*
 * Holds one tip record: the target content's type and id, the owner receiving it, the tipper, the
 * amount and the creation time. All fields are strings set and read through plain accessors with
 * no checks. There is no equals override, so two instances are equal only when they are the same
 * object.
 */
package com.zalralor.aoe.activity.index.bean;

import java.io.Serializable;

public class ArtistTipBean implements Serializable {
	private String contentType;//打赏目标内容类型
	private String contentId;//打赏目标内容ID
	private String id;//打赏ID
	private String contentArtistId;//打赏目标归属人ID
	private String contentArtistName;//打赏目标归属人
	private String contentArtistAvatar;//打赏目标归属人头像
	private String tipArtistId;//打赏人ID
	private String tipArtistName;//打赏人
	/**
	 * The amount is kept as text, so summing or comparing tips needs the caller to parse it, and a
	 * non-numeric string is stored as readily as a number.
	 */
	private String tipAmount;//打赏金额
	private String createTime;//创建时间

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getContentArtistName() {
		return contentArtistName;
	}

	public void setContentArtistName(String contentArtistName) {
		this.contentArtistName = contentArtistName;
	}

	public String getTipArtistName() {
		return tipArtistName;
	}

	public void setTipArtistName(String tipArtistName) {
		this.tipArtistName = tipArtistName;
	}

	public String getTipAmount() {
		return tipAmount;
	}

	public void setTipAmount(String tipAmount) {
		this.tipAmount = tipAmount;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContentArtistId() {
		return contentArtistId;
	}

	public void setContentArtistId(String contentArtistId) {
		this.contentArtistId = contentArtistId;
	}

	public String getTipArtistId() {
		return tipArtistId;
	}

	public void setTipArtistId(String tipArtistId) {
		this.tipArtistId = tipArtistId;
	}

	public String getContentArtistAvatar() {
		return contentArtistAvatar;
	}

	public void setContentArtistAvatar(String contentArtistAvatar) {
		this.contentArtistAvatar = contentArtistAvatar;
	}
}
