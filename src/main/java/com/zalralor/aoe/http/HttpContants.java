/*
 * Holds the server base URL and the relative endpoint paths the app appends to it. Paths
 * containing %s are String.format templates, filled before being passed to HttpRequestParams,
 * which prefixes SERVER_URL by plain concatenation.
 */
package com.zalralor.aoe.http;

public class HttpContants {

        /**
         * Read once when the class initializes, from the aoe.server.url system property, with a
         * built-in default. Setting the property afterwards has no effect. The value must end with
         * a slash, because paths such as "login/info" are appended directly.
         */
        public static final String SERVER_URL = System.getProperty("aoe.server.url", "https://www.server.example/app/mobile/");
    //    验证手机号码
    public static final String GET_VERIFICATION_CODE = "verify/mobile/code";
    //    用户注册
    public static final String REGISTER_VERIFICATION_CODE = "register/validate";
    //    登录
    public static final String LOGIN = "login/info";
    //    用户注册
    public static final String REGISTER_PWD = "register/pwd";
    //    完善信息
    public static final String REGISTER_EXTRA = "register/extra";
    //    找回密码请求验证码
    public static final String RETRIEVE_CODE = "login/retrieve/code";
    //    用户重置密码
    public static final String RETRIEVE = "login/retrieve";
    //    重置登录密码
    public static final String RETRIEVE_PWD = "login/retrieve/pwd";
    /**
     * One placeholder: String.format(GET_USERINFO, "42") yields "artist/42/info", and
     * HttpRequestParams turns that into SERVER_URL plus the path.
     */
    public static final String GET_USERINFO = "artist/%s/info";
    //    信息编辑 修改个人资料
    public static final String MODIFY_USERINFO = "artist/%s";
    /*  上传用户头像  */
    public static final String UPLOAD_AVATAR = "artist/%s/avatar";
    /*  获取艺术家头像  */
    public static final String GET_USER_AVATAR = "/artist/%s/avatar/%s";
    /*  艺术家搜索   */
    public static final String SEARCH_USER = "artist/search";
    /**
     * Two placeholders, filled in argument order, like RECEIVE_TASK, GET_USER_AVATAR,
     * DELETE_GROUP, EXIT_GROUP, FRIEND_INVITATION_ACCEPT and DELETE_FREIEND. Passing fewer
     * arguments makes String.format throw MissingFormatArgumentException; extra arguments are
     * ignored.
     */
    public static final String FINISH_TASK = "/task/%s/finish/%s";
    public static final String RECEIVE_TASK = "/task/%s/receive/%s";
    public static final String GET_TASK_LIST = "/task/%s/list";

    /**
     * No placeholder, so it is passed to HttpRequestParams as is.
     */
    public static final String SAVE_OPUS = "product/save";
    /**
     * PRODUCT_LIST and INDEX_PRODUCT_LIST each take one argument but end in different segments
     * (artist versus visible). Swapping them still compiles and formats, but requests a different
     * path.
     */
    public static final String PRODUCT_LIST = "product/%s/artist";
    public static final String FAVORITE_INFO = "artist/%s/favorite/info";
    public static final String INDEX_PRODUCT_LIST = "product/%s/visible";
    public static final String AUTH_ART = "/artist/%s/authen";
    public static final String PRODUCT_UPVOTE = "product/%s/upvote";
    public static final String PROVINCE_LIST = "area/province/list";
    public static final String CITY_LIST = "area/city/list";
    /* 首页社群相关 */
    public static final String MY_FRIENDS_LIST = "society/%s/artist";
    public static final String VIEW_FRIENDS_LIST = "society/%s/visible";
    public static final String PUBLISH_FRIENDS = "society/save";
    /**
     * One placeholder; DELETE_ARTICLE_COMMENT, ART_ZAN and ART_CANCLE_ZAN below share this
     * society/%s prefix.
     */
    public static final String SOCIETY_EVAL = "society/%s/eval";
    public static final String SECIETY_INFO = "/society/%s/info";
    /* 关注相关 */
    public static final String FOLLOW_USER = "/artist/focus/%s/%s";
    public static final String GET_FOLLOW_LIST = "/artist/%s/focus";
    public static final String GET_FANS_LIST = "/artist/%s/fans";
    public static final String FUZZY_SEARCH_PERSON = "/artist/%s/search";
    /* 艺术家服务内容 */
    public static final String ARTIST_SERVICE_CONTENTS = "/artist/service/contents";
    /* 分类相关 */
    public static final String CATEGORY_LIST = "category/list";
    /* 获取分组 */
    public static final String LABEL_LIST = "tag/%s/list";
    /* 新增标签 */
    public static final String ADD_TAG = "tag/info";
    /* 添加分组 */
    public static final String ADD_GROUP = "group/info";
    /* 修改分组成员 */
    public static final String MODIFY_GROUP_MEMBER = "group/memebers";
    /* 删除群组 */
    public static final String DELETE_GROUP = "group/%s/%s/info";
    /* 获取群组信息 */
    public static final String GROUP_LIST = "group/%s/list";
    /* 修改群组显示 */
    public static final String CHANGE_GROUP_PUB = "group/%s/pub";
    /* 修改群名称 */
    public static final String CHANGE_GROUP_NAME = "group/%s/name";
    /* 退出群组 */
    public static final String EXIT_GROUP = "group/%s/%s/member";
    /* 发送好友请求 */
    public static final String ADD_FRIEND_REQUEST = "friend/request";
    /* 好友申请同意/拒绝 */
    public static final String FRIEND_INVITATION_ACCEPT = "friend/accept/%s/%s";
    /** 文章艺术家推荐 */
    public static final String ARRICL_ARTIST = "/article/%s/artist";
    /** 删除文章评论 */
    public static final String DELETE_ARTICLE_COMMENT = "/society/%s/deleval";
    /** 模糊查询文章 */
    public static final String ARTICLE_FUZZY_LIST = "/article/fuzzy/list";
    /** 模糊查询作品 */
    public static final String PRODUCT_FUZZY_LIST = "/product/fuzzy/list";
    /** 删除社群*/
    public static final String DELETE_SOCIETY = "/society/%s/del";
    /** 删除好友 */
    public static final String DELETE_FREIEND = "/friend/remove/%s/%s";
    /**取消点赞*/
    public static final String ART_CANCLE_ZAN = "/society/%s/downvote";
    /**文章点赞*/
    public static final String ART_ZAN = "/society/%s/upvote";
    /**获取好友列表*/
    public static final String GET_FRIENDS_EXT = "friend/%s/friends";

}
