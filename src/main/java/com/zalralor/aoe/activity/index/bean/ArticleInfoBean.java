/*
 * Holds one article record as plain mutable state: title, image, content, type, author details,
 * timestamps, counters, per-user flags, the nested upvote, comment and tip lists, a block list
 * string, and a result, status and message in the same object. Fields start null and change only
 * through their setters, which store values as given without checks. The getters return exactly
 * what was stored. It uses the same nested list types as the artwork record, so code reading
 * either can treat the counters and lists the same way.
 */
package com.zalralor.aoe.activity.index.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serialization succeeds only if the lists handed to the list setters are themselves serializable
 * implementations.
 */
public class ArticleInfoBean implements Serializable {
    private String articleTitle;//文章标题
    private String imageurl;//文章图片
    private String id;//文章ID
    private String artistName;//文章发表艺术家姓名
    private String updateTime;//文章发表或修改时间
    /**
     * Not tied to upvoteList: neither setter updates the other, so the count and the list size can
     * differ.
     */
    private Integer upvotes;//文章点赞数
    /**
     * Likewise independent of evalList.
     */
    private Integer comments;//文章评论数
    private String content;//文章内容
    private Integer articleType;//文章类型
    /**
     * isFavorite, hasFocus, hasUpvote, articleType, artistId and statu are boxed Integers that are
     * null until set; unboxing an unset one to int throws NullPointerException.
     */
    private Integer isFavorite;//是否已收藏
    private Integer hasFocus;//是否已关注
    private Integer hasUpvote;//当前 用户是否点过赞
    private String createTime;//创建时间
    private List<ArtistUpvoteBean> upvoteList;//文章点赞信息
    private List<ArtistEvalBean> evalList;//文章评论列表
    private List<ArtistTipBean> tipList;//文章打赏
    private String result;//返回结果
    private Integer artistId;//艺术家ID
    /**
     * Held as a single string rather than a list; any splitting into entries is left to the
     * reader.
     */
    private String blocklist;//拉黑列表
    private String easemobId;
    private String artistAvatar;//艺术家头像
    private Integer statu;
    private String msg;

    public String getArtistAvatar() {
        return artistAvatar;
    }

    public void setArtistAvatar(String artistAvatar) {
        this.artistAvatar = artistAvatar;
    }

    public Integer getStatu() {
        return statu;
    }

    public void setStatu(Integer statu) {
        this.statu = statu;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Integer getArtistId() {
        return artistId;
    }

    public void setArtistId(Integer artistId) {
        this.artistId = artistId;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public Integer getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(Integer isFavorite) {
        this.isFavorite = isFavorite;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getBlocklist() {
        return blocklist;
    }

    public void setBlocklist(String blocklist) {
        this.blocklist = blocklist;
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

    public Integer getArticleType() {
        return articleType;
    }

    public void setArticleType(Integer articleType) {
        this.articleType = articleType;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public Integer getComments() {
        return comments;
    }

    public void setComments(Integer comments) {
        this.comments = comments;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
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

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public Integer getHasFocus() {
        return hasFocus;
    }

    public void setHasFocus(Integer hasFocus) {
        this.hasFocus = hasFocus;
    }

    public Integer getHasUpvote() {
        return hasUpvote;
    }

    public void setHasUpvote(Integer hasUpvote) {
        this.hasUpvote = hasUpvote;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this bean; null
     * until set.
     */
    public List<ArtistUpvoteBean> getUpvoteList() {
        return upvoteList;
    }

    /**
     * Keeps the caller's reference, so the caller's later edits to that list show through this
     * bean.
     */
    public void setUpvoteList(List<ArtistUpvoteBean> upvoteList) {
        this.upvoteList = upvoteList;
    }

    public List<ArtistEvalBean> getEvalList() {
        return evalList;
    }

    public void setEvalList(List<ArtistEvalBean> evalList) {
        this.evalList = evalList;
    }

    public List<ArtistTipBean> getTipList() {
        return tipList;
    }

    public void setTipList(List<ArtistTipBean> tipList) {
        this.tipList = tipList;
    }
}
