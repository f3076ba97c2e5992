/*
 * Holds one comment on a piece of content: the target's type, id and owner, the commenter, an
 * optional mentioned user, the text and the time. Apart from plain getters and setters, it defines
 * identity by comment id alone, so collections and lookups treat two instances with the same id as
 * the same comment.
 */
package com.zalralor.aoe.activity.index.bean;

import java.io.Serializable;

public class ArtistEvalBean implements Serializable {
	private String contentType;//评论目标内容类型
	private String contentId;//评论目标内容ID
	private String id;//评论ID
	private String contentArtistId;//评论目标归属人ID
	private String contentArtistName;//评论目标归属人
	private String evalArtistId;//评论人ID
	private String evalArtistName;//评论人
	private String atArtistId;//被@的用户ID
	private String atArtistName;//被@的用户
	private String content;//评价内容
	private String createTime;//评论时间
	private String contentArtistAvatar;//评论目标归属人头像

	public String getAtArtistName() {
		return atArtistName;
	}

	public void setAtArtistName(String atArtistName) {
		this.atArtistName = atArtistName;
	}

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

	public String getEvalArtistName() {
		return evalArtistName;
	}

	public void setEvalArtistName(String evalArtistName) {
		this.evalArtistName = evalArtistName;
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

	public String getAtArtistId() {
		return atArtistId;
	}

	public void setAtArtistId(String atArtistId) {
		this.atArtistId = atArtistId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getEvalArtistId() {
		return evalArtistId;
	}

	public void setEvalArtistId(String evalArtistId) {
		this.evalArtistId = evalArtistId;
	}

	public String getContentArtistAvatar() {
		return contentArtistAvatar;
	}

	public void setContentArtistAvatar(String contentArtistAvatar) {
		this.contentArtistAvatar = contentArtistAvatar;
	}
	/**
	 * Any two ArtistEvalBean instances with equal id strings are equal regardless of the other
	 * fields; for example, id "42" with different content still matches. Ids compare as exact
	 * strings, so "42" and "042" differ. The receiver's id is dereferenced, so it must be set
	 * before comparing against another bean.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof ArtistEvalBean) {
			ArtistEvalBean item = (ArtistEvalBean) o;
			return this.id.equals(item.getId());
		} else {
			// For other types this falls back to Object identity, since the class extends Object
			// directly.
			return super.equals(o);
		}
	}

	/**
	 * Hashes the id only, matching equals so that equal ids give equal hashes; a null id hashes to
	 * 0.
	 */
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

}
