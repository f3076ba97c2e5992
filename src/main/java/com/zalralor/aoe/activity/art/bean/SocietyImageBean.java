package com.zalralor.aoe.activity.art.bean;

import java.io.Serializable;

/**
 * One image of a circle post; imageUrl is its absolute URL.
 */
public class SocietyImageBean implements Serializable {
    public String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
