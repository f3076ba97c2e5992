/*
 * Holds one artwork record as plain mutable state: image, ids, artist details, sale and auction
 * times, counters, per-user flags, the nested upvote, comment and tip lists, and a result, message
 * and status carried in the same object. Every field starts null and changes only through its
 * setter. No method validates, converts or links one field to another. Values are read back
 * exactly as stored, so parsing the text times and price, and reading each integer flag, is left
 * to the caller.
 */
package com.zalralor.aoe.activity.index.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Serialization of this bean succeeds only if every held value can be serialized, so the lists
 * given to the three list setters must be serializable implementations as well as holding these
 * bean types.
 */
public class ArtWorkInfoBean implements Serializable {
    private String imageurl;//艺术品图片
    private String id;//艺术品编号
    private String artistName;//艺术品发布者姓名
    /**
     * The time fields are kept as strings in whatever format they were set, so ordering or
     * comparing them means parsing them first.
     */
    private String distrTime;//艺术品拍卖开始时间
    private String saleTime;//艺术品拍卖结束时间
    /**
     * Kept apart from upvoteList: setting either never updates the other, so upvotes 12 with a
     * 3-entry list is a valid state, and callers must not assume upvotes equals upvoteList.size().
     */
    private Integer upvotes;//艺术品点赞量
    /**
     * Likewise independent of evalList and not recomputed when that list changes.
     */
    private Integer comments;//艺术品评论量
    private Integer category;//艺术品类别
    private String desc;//艺术品描述
    /**
     * This flag and the others after it, plus isFrame and isTop, are boxed Integers that stay null
     * until set, so unboxing an unset one to int throws NullPointerException.
     */
    private Integer isFavorite;//是否已收藏
    private Integer hasFocus;//是否已关注
    private Integer hasUpvote;//当前 用户是否点过赞
    private Integer isOpenSale;//是否开启了售卖
    private Integer isSale;//是否已经售卖
    private String createTime;//创建时间
    private List<ArtistUpvoteBean> upvoteList;//艺术品点赞信息
    private List<ArtistEvalBean> evalList;//艺术品评论列表
    private List<ArtistTipBean> tipList;//艺术品打赏
    private String productName;//艺术品名
    private String productSpec;//艺术品规格
    /**
     * result, msg and statu travel in the same object as the artwork fields; nothing here checks
     * statu before the other fields are read.
     */
    private String result;//返回结果
    private String msg;//云端返回信息
    private Integer statu;//返回状态
    private Integer artistId;//艺术家ID
    private Integer isFrame;//是否有画框
    private String auctionTime;//竞拍结束时间
    /**
     * Stored as text, so any arithmetic on the price needs the caller to parse it and handle text
     * that is not a number.
     */
    private String salePrice;//售卖价格
    private String productTag;//产品标签
    private Integer isTop;//是否置顶
    private String easemobId;
    private String artistAvatar;//艺术家头像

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

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public Integer getArtistId() {
        return artistId;
    }

    public void setArtistId(Integer artistId) {
        this.artistId = artistId;
    }

    public Integer getIsFrame() {
        return isFrame;
    }

    public void setIsFrame(Integer isFrame) {
        this.isFrame = isFrame;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getProductTag() {
        return productTag;
    }

    public void setProductTag(String productTag) {
        this.productTag = productTag;
    }

    public Integer getIsTop() {
        return isTop;
    }

    public void setIsTop(Integer isTop) {
        this.isTop = isTop;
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

    public String getAuctionTime() {
        return auctionTime;
    }

    public void setAuctionTime(String auctionTime) {
        this.auctionTime = auctionTime;
    }

    public Integer getIsSale() {
        return isSale;
    }

    public void setIsSale(Integer isSale) {
        this.isSale = isSale;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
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

    public String getSaleTime() {
        return saleTime;
    }

    public void setSaleTime(String saleTime) {
        this.saleTime = saleTime;
    }

    public String getDistrTime() {
        return distrTime;
    }

    public void setDistrTime(String distrTime) {
        this.distrTime = distrTime;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public Integer getIsOpenSale() {
        return isOpenSale;
    }

    public void setIsOpenSale(Integer isOpenSale) {
        this.isOpenSale = isOpenSale;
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

    public Integer getCategory() {
        return category;
    }

    public void setCategory(Integer category) {
        this.category = category;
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
     * Returns the stored list itself, not a copy, so adding to or removing from it changes this
     * bean's list; null until setUpvoteList is called.
     */
    public List<ArtistUpvoteBean> getUpvoteList() {
        return upvoteList;
    }

    /**
     * Keeps the caller's list reference, so later edits the caller makes to that list show through
     * this bean.
     */
    public void setUpvoteList(List<ArtistUpvoteBean> upvoteList) {
        this.upvoteList = upvoteList;
    }

    /**
     * Same sharing as getUpvoteList: the live comment list, or null when never set.
     */
    public List<ArtistEvalBean> getEvalList() {
        return evalList;
    }

    public void setEvalList(List<ArtistEvalBean> evalList) {
        this.evalList = evalList;
    }

    /**
     * The live tip list, or null when never set.
     */
    public List<ArtistTipBean> getTipList() {
        return tipList;
    }

    public void setTipList(List<ArtistTipBean> tipList) {
        this.tipList = tipList;
    }

    public String getProductSpec() {
        return productSpec;
    }

    public void setProductSpec(String productSpec) {
        this.productSpec = productSpec;
    }

    public Integer getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(Integer isFavorite) {
        this.isFavorite = isFavorite;
    }
}
