/*
 * Holds one upvote record: the target content's type and id, its owner, the user who upvoted and
 * the creation time, all as strings behind plain accessors. There is no equals or hashCode
 * override, so unlike the comment record, two upvotes with the same id are distinct in lists and
 * sets. Spotting a repeat upvote by the same user means comparing upvoteArtistId and contentId by
 * hand.
 */
package com.zalralor.aoe.activity.index.bean;

import java.io.Serializable;

public class ArtistUpvoteBean implements Serializable {
	private String contentType;//点赞目标内容类型
	private String contentId;//点赞目标内容ID
	private String id;//点赞ID
	private String contentArtistId;//点赞目标归属人ID
	private String contentArtistName;//点赞目标归属人
	private String upvoteArtistId;//点赞人ID
	private String upvoteArtistName;//点赞人
	private String createTime;//创建时间

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getContentArtistId() {
		return contentArtistId;
	}

	public void setContentArtistId(String contentArtistId) {
		this.contentArtistId = contentArtistId;
	}

	public String getContentArtistName() {
		return contentArtistName;
	}

	public void setContentArtistName(String contentArtistName) {
		this.contentArtistName = contentArtistName;
	}

	public String getUpvoteArtistId() {
		return upvoteArtistId;
	}

	public void setUpvoteArtistId(String upvoteArtistId) {
		this.upvoteArtistId = upvoteArtistId;
	}

	public String getUpvoteArtistName() {
		return upvoteArtistName;
	}

	public void setUpvoteArtistName(String upvoteArtistName) {
		this.upvoteArtistName = upvoteArtistName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
