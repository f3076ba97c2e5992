/*
 * Holds one friend-circle post together with its author, images, comments and upvotes, as plain
 * public fields that each also have a getter and setter. Because it implements Serializable, Java
 * serialization of an instance succeeds only if every element placed in the images, evalList and
 * upvoteList lists is itself serializable.
 */
package com.zalralor.aoe.activity.art.bean;

import com.zalralor.aoe.activity.index.bean.ArtistEvalBean;
import com.zalralor.aoe.activity.index.bean.ArtistUpvoteBean;

import java.io.Serializable;
import java.util.List;

/**
 * 朋友圈实体类
 */
public class FriendCircleBean implements Serializable {
    public String artistAvatar;
    public String artistId;
    public String artistName;
    public String comments;
    public String content;
    /**
     * Times are boxed Long values, so they stay null when unset; unboxing a null createTime or
     * updateTime into a long throws NullPointerException.
     */
    public Long createTime;
    public String easemobId;
    public List<ArtistEvalBean> evalList;
    /**
     * These flags are strings rather than booleans, so they hold whatever text is assigned and may
     * be null; nothing inside this class interprets their value.
     */
    public String hasFocus;
    public String hasUpvote;
    public String id;
    public List<SocietyImageBean> images;
    /**
     * A primitive boolean, so it starts as false and, unlike the boxed fields, is never null.
     */
    public boolean isSeeMore;
    public Long updateTime;
    public List<ArtistUpvoteBean> upvoteList;
    /**
     * Boxed count that may be null; arithmetic on it after unboxing needs a null check first.
     */
    public Integer upvotes;

    public String getArtistAvatar() {
        return artistAvatar;
    }

    public void setArtistAvatar(String artistAvatar) {
        this.artistAvatar = artistAvatar;
    }

    public String getArtistId() {
        return artistId;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public String getEasemobId() {
        return easemobId;
    }

    public void setEasemobId(String easemobId) {
        this.easemobId = easemobId;
    }

    public Integer getUpvotes() {
        return upvotes;
    }

    public void setUpvotes(Integer upvotes) {
        this.upvotes = upvotes;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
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

    public String getHasFocus() {
        return hasFocus;
    }

    public void setHasFocus(String hasFocus) {
        this.hasFocus = hasFocus;
    }

    public List<SocietyImageBean> getImages() {
        return images;
    }

    public void setImages(List<SocietyImageBean> images) {
        this.images = images;
    }

    public List<ArtistUpvoteBean> getUpvoteList() {
        return upvoteList;
    }

    public void setUpvoteList(List<ArtistUpvoteBean> upvoteList) {
        this.upvoteList = upvoteList;
    }

    public List<ArtistEvalBean> getEvalList() {
        return evalList;
    }

    public void setEvalList(List<ArtistEvalBean> evalList) {
        this.evalList = evalList;
    }

    public String getHasUpvote() {
        return hasUpvote;
    }

    public void setHasUpvote(String hasUpvote) {
        this.hasUpvote = hasUpvote;
    }

    /**
     * Bean-style accessor pair for isSeeMore; with the is/set prefixes, the property name that
     * bean tools derive is seeMore, not isSeeMore.
     */
    public boolean isSeeMore() {
        return isSeeMore;
    }

    public void setSeeMore(boolean seeMore) {
        isSeeMore = seeMore;
    }
}
