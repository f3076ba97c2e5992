/*
 * Package-private holder of an article's fields, all strings, with no behaviour.
 */
package com.zalralor.aoe.activity.publish;

class PubArticle {
    String articleTitle;

    String content;
    String statu;
    String articleType;
    String artistId;
    String artistName;
    String blocklist;
    String imageurl;
}
