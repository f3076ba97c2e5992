/*
 * Plain holder for one article: id, title, body text and image address, with bean getters and
 * setters and no logic. Every field is a String, so Java serialization can write the whole object
 * without other serializable types.
 */
package com.zalralor.aoe.domain;

import java.io.Serializable;

/**
 * An article as listed on a homepage; also handed to PublisArticleActivity for editing.
 */
public class ArticleBean implements Serializable {
    /**
     * The id is kept as text, not as a number.
     */
    private String id;
    private String articleTitle;
    private String content;
    private String imageurl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }
}
