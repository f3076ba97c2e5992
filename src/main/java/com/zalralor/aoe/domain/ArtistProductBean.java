/*
 * Holds one artwork listing with its artist, sale and social fields, and is Serializable so it can
 * be passed whole between components. Counts and flags such as upvotes, comments, hasFocus and
 * hasUpvote are ints, so they read 0 when never set, while every other field stays null.
 */
package com.zalralor.aoe.domain;

import java.io.Serializable;

public class ArtistProductBean implements Serializable {

    public String statu;
    public String imageurl;
    public String artistAvatar;
    public String artistId;
    public String desc;
    public String saleTime;
    public String auctionTime;
    public int upvotes;
    public String productName;
    public int hasFocus;
    public String isFrame;
    public int comments;
    public String tipList;
    public String distrTime;
    public String isOpenSale;
    public String artistName;
    public String easemobId;
    public int hasUpvote;
    public String evalList;
    public String category;
    public String salePrice;
    public String upvoteList;
    public String isTop;
    public String isSale;
    public String createTime;
    public String productSpec;
    public String id;


}
