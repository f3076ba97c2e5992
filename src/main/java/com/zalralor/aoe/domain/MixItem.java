/*
 * A feed item that can carry either community content or a product, exposed through plain getters
 * and setters over private fields. Every numeric field is an Integer rather than an int, so a
 * field never set reads back as null. A caller that unboxes a getter result into an int, or
 * compares it with == to an int literal, gets a NullPointerException in that case. It is
 * Serializable, so it can be handed whole between components.
 */
package com.zalralor.aoe.domain;

import java.io.Serializable;

public class MixItem implements Serializable {

    /**
     * Numeric here, while contentId below is a String; the two are stored apart and neither is
     * derived from the other.
     */
    private Integer id;
    private String title;
    private String content;
    private Integer upvotes;
    private Integer comments;
    private String imageurl;
    private Integer contentType;
    /**
     * An Integer, while ArtistProductBean and UserInfo hold artist or user ids as Strings, so
     * comparing across them needs a conversion such as String.valueOf.
     */
    private Integer artistId;
    private String artistName;
    private String artistAvatar;
    /**
     * With hasUpvote below, null when never set, which is distinct from 0.
     */
    private Integer hasFocus;
    private Integer hasUpvote;
    // 社区社区Table的id
    private String contentId;
    private String easemobId;
    private String createTime;

    //收藏
    private Integer statu;
    private Integer isFavorite;
    private String productSpec;
    /**
     * The price is kept as a String, so any arithmetic needs parsing first.
     */
    private String salePrice;
    private String isOpenSale;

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

    public Integer getArtistId() {
        return artistId;
    }

    public void setArtistId(Integer artistId) {
        this.artistId = artistId;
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

    public String getEasemobId() {
        return easemobId;
    }

    public void setEasemobId(String easemobId) {
        this.easemobId = easemobId;
    }

    public Integer getUpvotes() {
        return upvotes;
    }

    /**
     * Stores the value as given. A local increment must go through get and set, e.g.
     * setUpvotes(getUpvotes() + 1), which itself needs a non-null current value.
     */
    public void setUpvotes(Integer upvotes) {
        this.upvotes = upvotes;
    }

    public String getArtistName() {
        return artistName;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public Integer getContentType() {
        return contentType;
    }

    public void setContentType(Integer contentType) {
        this.contentType = contentType;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getProductSpec() {
        return productSpec;
    }

    public void setProductSpec(String productSpec) {
        this.productSpec = productSpec;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public String getIsOpenSale() {
        return isOpenSale;
    }

    public void setIsOpenSale(String isOpenSale) {
        this.isOpenSale = isOpenSale;
    }
}
