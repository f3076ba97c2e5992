/*
 * Plain holder for the fields of a push command's JSON body: its own id, the kind of content it
 * points to, that content's id and a message text.
 */
package com.zalralor.aoe.domain;

/**
 * The JSON body of a push command message. contentType: 0 work, 1 article, 2 circle post.
 */
public class PushMsgBody {
    private int id;
    private int contentType;
    /**
     * contentId is a long, while id is an int. Together with contentType it names the item; for
     * example, contentType 1 with contentId 42 is article 42.
     */
    private long contentId;
    private String msg;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public long getContentId() {
        return contentId;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
