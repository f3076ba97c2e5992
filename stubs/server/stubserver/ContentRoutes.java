package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The stand-in server's works, articles, circle posts, comments, favourites and search. Replies
 * carry the field names of the app's ArtWorkInfoBean / ArtistProductBean (works), ArticleInfoBean /
 * ArticleBean (articles), FriendCircleBean (circle posts), MixItem (mixed feeds) and the upvote,
 * comment and tip beans; pages of works, articles and posts come as {"page":{"list":[...]}}, mixed
 * feeds as {"list":[...]}.
 */
public class ContentRoutes {
    public static final int WORK = 0, ARTICLE = 1, POST = 2;
    private static final String[] KIND = {"作品", "文章", "动态"};
    private static final String[] WORK_FIELDS = {"productName", "desc", "statu", "category", "isTop", "salePrice",
            "isSale", "isOpenSale", "productSpec", "isFrame", "productTag"};
    private static final String[] ARTICLE_FIELDS = {"articleTitle", "content", "statu", "articleType", "blocklist", "imageurl"};

    /** An upvote, a comment or a tip. */
    public static class Act {
        public long id;
        /** Who upvoted, commented or tipped. */
        public String by;
        /** A comment's addressee ("0" or "-1" for none). */
        public String at;
        public String text;
        public int amount;
        public long time;
    }

    /** A work, an article or a circle post. */
    public static class Content {
        public int type;
        public long id;
        public String artistId;
        public long time;
        public long updated;
        /** The fields as the app sent them: productName, desc, articleTitle, content, blocklist, imageurl, ... */
        public final Map<String, String> fields = new HashMap<>();
        /** A circle post's photos (absolute URLs). */
        public final List<String> images = new ArrayList<>();
        public final List<Act> upvotes = new ArrayList<>();
        public final List<Act> evals = new ArrayList<>();
        public final List<Act> tips = new ArrayList<>();

        String get(String key) {
            String v = fields.get(key);
            return v == null ? "" : v;
        }

        boolean upvotedBy(String id) {
            for (Act a : upvotes) {
                if (a.by.equals(id)) {
                    return true;
                }
            }
            return false;
        }
    }

    final StubServer server;
    /** Every work, article and post by id, oldest first; ids are shared by all three kinds. */
    public final Map<Long, Content> contents = new LinkedHashMap<>();
    /** Each user's favourite content ids, newest first. */
    public final Map<String, List<Long>> favorites = new HashMap<>();
    private static long seq;

    ContentRoutes(StubServer server) {
        this.server = server;
        for (int type : new int[]{WORK, ARTICLE}) {
            final int t = type;
            String p = t == WORK ? "product/" : "article/";
            server.route(p + "%s/info", r -> info(t, r, r.get("artistId")));
            server.route(p + "%s/del", r -> delete(t, r));
            server.route(p + "%s/upvote", r -> upvote(t, r));
            server.route(p + "%s/downvote", r -> downvote(t, r));
            server.route(p + "%s/favorite", r -> favorite(t, r, true));
            server.route(p + "%s/delfav", r -> favorite(t, r, false));
            server.route(p + "%s/eval", r -> eval(t, r));
            server.route(p + "%s/tip", r -> tip(t, r));
            server.route(p + "%s/artist", r -> page(t, r, r.get("currentArtistId"), c -> c.artistId.equals(r.slot(0))));
            server.route(p + "%s/visible", r -> page(t, r, r.slot(0), c -> true));
            server.route(p + "%s/favlist", r -> {
                List<Long> ids = favoritesOf(r.slot(0));
                List<Content> items = new ArrayList<>();
                for (Long id : ids) {
                    Content c = contents.get(id);
                    if (c != null && c.type == t) {
                        items.add(c);
                    }
                }
                return pageReply(items, r, r.slot(0));
            });
            server.route(p + "fuzzy/list", r -> {
                String key = r.get("fuzzy", "").toLowerCase();
                String[] fields = t == WORK ? new String[]{"productName", "desc"} : new String[]{"articleTitle", "content"};
                return page(t, r, r.get("artistId"), c -> c.get(fields[0]).toLowerCase().contains(key)
                        || c.get(fields[1]).toLowerCase().contains(key));
            });
        }
        server.route("product/save", r -> {
            Content c = create(WORK, r.get("artistId"));
            if (c == null) {
                return StubServer.fail("请先登录");
            }
            setFields(c, r, WORK_FIELDS);
            setImage(c, r);
            return StubServer.ok("id", String.valueOf(c.id));
        });
        server.route("product/%s/modify", r -> {
            Content c = find(WORK, r);
            if (c == null) {
                return StubServer.fail("作品不存在");
            }
            setFields(c, r, WORK_FIELDS);
            setImage(c, r);
            c.updated = System.currentTimeMillis();
            return StubServer.ok();
        });

        server.route("article/upload", r -> {
            byte[] file = r.files.get("upfile");
            return file == null ? StubServer.fail("没有图片") : StubServer.ok("msg", server.save(file, ".jpg"));
        });
        // Works' and articles' pictures are served by their stored file names.
        server.route("article/dl", r -> server.files.get(r.get("image", "")));
        server.route("product/dl", r -> server.files.get(r.get("image", "")));
        server.route("article/save", r -> {
            Content c = create(ARTICLE, r.get("artistId"));
            if (c == null) {
                return StubServer.fail("请先登录");
            }
            setFields(c, r, ARTICLE_FIELDS);
            return StubServer.ok("id", String.valueOf(c.id));
        });
        server.route("article/%s/modify", r -> {
            Content c = find(ARTICLE, r);
            if (c == null) {
                return StubServer.fail("文章不存在");
            }
            setFields(c, r, ARTICLE_FIELDS);
            c.updated = System.currentTimeMillis();
            return StubServer.ok();
        });
        // Home tab: every work and article the user may see, newest first.
        server.route("article/%s/mainpage", r -> mixPage(r, c -> true));
        server.route("article/%s/focuslist", r -> mixPage(r, c -> server.accounts.follows(r.slot(0), c.artistId)));
        // Home banner: the five newest articles with a cover.
        server.route("article/%s/top", r -> {
            List<Object> items = new ArrayList<>();
            for (Content c : newest(ARTICLE, r.slot(0), c -> !c.get("imageurl").isEmpty())) {
                if (items.size() < 5) {
                    items.add(article(c, r.slot(0), false));
                }
            }
            return StubServer.list(items);
        });

        server.route("society/save", r -> {
            Content c = create(POST, r.get("artistId"));
            if (c == null) {
                return StubServer.fail("请先登录");
            }
            setFields(c, r, new String[]{"content", "blocklist"});
            for (Map.Entry<String, byte[]> e : r.files.entrySet()) {
                if (e.getKey().startsWith("upfile")) {
                    c.images.add(server.store(e.getValue(), ".jpg"));
                }
            }
            return StubServer.ok("id", String.valueOf(c.id));
        });
        server.route("society/%s/artist", r -> page(POST, r, r.get("currentArtistId"), c -> c.artistId.equals(r.slot(0))));
        // A user's circle: own posts and those of friends and followed artists.
        server.route("society/%s/visible", r -> {
            String me = r.slot(0);
            List<String> friends = server.accounts.friendIds(me);
            return page(POST, r, me, c -> c.artistId.equals(me) || friends.contains(c.artistId)
                    || server.accounts.follows(me, c.artistId));
        });
        server.route("society/%s/info", r -> info(POST, r, r.get("currentArtistId")));
        server.route("society/%s/del", r -> delete(POST, r));
        server.route("society/%s/upvote", r -> upvote(POST, r));
        server.route("society/%s/downvote", r -> downvote(POST, r));
        server.route("society/%s/eval", r -> eval(POST, r));
        // Deletes any comment by its id, for its author or the content's owner.
        server.route("society/%s/deleval", r -> {
            String me = r.get("currentArtistId", "");
            for (Content c : contents.values()) {
                for (Iterator<Act> it = c.evals.iterator(); it.hasNext(); ) {
                    Act a = it.next();
                    if (String.valueOf(a.id).equals(r.slot(0))) {
                        if (!me.equals(a.by) && !me.equals(c.artistId)) {
                            return StubServer.fail("不能删除别人的评论");
                        }
                        it.remove();
                        return StubServer.ok();
                    }
                }
            }
            return StubServer.fail("评论不存在");
        });
    }

    // --- state -----------------------------------------------------------------------------------

    private Content create(int type, String artistId) {
        if (server.accounts.artist(artistId) == null) {
            return null;
        }
        Content c = new Content();
        c.type = type;
        c.id = ++seq;
        c.artistId = artistId;
        c.time = c.updated = System.currentTimeMillis();
        contents.put(c.id, c);
        return c;
    }

    private static void setFields(Content c, StubServer.Req r, String[] names) {
        for (String name : names) {
            if (r.params.containsKey(name)) {
                c.fields.put(name, r.get(name));
            }
        }
    }

    /** A work's picture: an uploaded file, or (when editing without a new one) the name sent back. */
    private void setImage(Content c, StubServer.Req r) {
        byte[] file = r.files.get("upfile");
        if (file != null) {
            c.fields.put("imageurl", server.save(file, ".jpg"));
        } else if (!r.get("upfile", "").isEmpty()) {
            c.fields.put("imageurl", r.get("upfile"));
        }
    }

    private Content find(int type, StubServer.Req r) {
        try {
            Content c = contents.get(Long.parseLong(r.slot(0)));
            return c != null && c.type == type ? c : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private List<Long> favoritesOf(String artistId) {
        List<Long> ids = favorites.get(artistId);
        return ids == null ? new ArrayList<>() : ids;
    }

    /** The owner sees everything; others don't see what names them in its blocklist. */
    private static boolean visibleTo(Content c, String viewer) {
        return c.artistId.equals(viewer) || !Arrays.asList(c.get("blocklist").split(" *, *")).contains(viewer);
    }

    /** Content of one kind that the viewer may see and the filter accepts, newest first. */
    private List<Content> newest(int type, String viewer, Predicate<Content> filter) {
        List<Content> items = new ArrayList<>();
        for (Content c : contents.values()) {
            if (c.type == type && visibleTo(c, viewer) && filter.test(c)) {
                items.add(0, c);
            }
        }
        return items;
    }

    // --- handlers --------------------------------------------------------------------------------

    private Object info(int type, StubServer.Req r, String viewer) {
        Content c = find(type, r);
        if (c == null || !visibleTo(c, viewer)) {
            return StubServer.fail(KIND[type] + "不存在");
        }
        Map<String, Object> m = StubServer.ok();
        m.putAll(render(c, viewer, true));
        return m;
    }

    private Object delete(int type, StubServer.Req r) {
        Content c = find(type, r);
        if (c == null) {
            return StubServer.fail(KIND[type] + "不存在");
        }
        if (!c.artistId.equals(r.get("currentArtistId"))) {
            return StubServer.fail("只能删除自己的" + KIND[type]);
        }
        contents.remove(c.id);
        for (List<Long> ids : favorites.values()) {
            ids.remove(c.id);
        }
        return StubServer.ok();
    }

    private Object upvote(int type, StubServer.Req r) {
        Content c = find(type, r);
        String me = r.get("upvoteArtistId");
        AccountRoutes.Artist artist = server.accounts.artist(me);
        if (c == null || artist == null) {
            return StubServer.fail(c == null ? KIND[type] + "不存在" : "请先登录");
        }
        if (c.upvotedBy(me)) {
            return StubServer.fail("已经赞过了");
        }
        c.upvotes.add(act(me));
        if (!me.equals(c.artistId)) {
            server.accounts.push(c.artistId, 1, type, c.id, artist.nickName + "赞了你的" + KIND[type]);
        }
        return StubServer.ok();
    }

    private Object downvote(int type, StubServer.Req r) {
        Content c = find(type, r);
        String me = r.get("upvoteArtistId", "");
        if (c == null || !c.upvotedBy(me)) {
            return StubServer.fail(c == null ? KIND[type] + "不存在" : "还没有赞过");
        }
        c.upvotes.removeIf(a -> a.by.equals(me));
        return StubServer.ok();
    }

    private Object favorite(int type, StubServer.Req r, boolean add) {
        Content c = find(type, r);
        if (c == null || server.accounts.artist(r.get("artistId")) == null) {
            return StubServer.fail(c == null ? KIND[type] + "不存在" : "请先登录");
        }
        List<Long> ids = favorites.computeIfAbsent(r.get("artistId"), k -> new ArrayList<>());
        if (add == ids.contains(c.id)) {
            return StubServer.fail(add ? "已经收藏过了" : "还没有收藏");
        }
        if (add) {
            ids.add(0, c.id);
        } else {
            ids.remove(c.id);
        }
        return StubServer.ok();
    }

    /** A comment; atArtistId names the user it answers ("0" or "-1": none). Replies with its id. */
    private Object eval(int type, StubServer.Req r) {
        Content c = find(type, r);
        String me = r.get("evalArtistId");
        AccountRoutes.Artist artist = server.accounts.artist(me);
        if (c == null || artist == null) {
            return StubServer.fail(c == null ? KIND[type] + "不存在" : "请先登录");
        }
        if (r.get("content", "").trim().isEmpty()) {
            return StubServer.fail("评论内容不能为空");
        }
        Act a = act(me);
        a.at = r.get("atArtistId", "0");
        a.text = r.get("content");
        c.evals.add(a);
        if (!me.equals(c.artistId)) {
            server.accounts.push(c.artistId, 2, type, c.id, artist.nickName + "评论了你的" + KIND[type]);
        }
        return StubServer.ok("id", String.valueOf(a.id));
    }

    /** Moves tipAmount points from the tipper to the owner. */
    private Object tip(int type, StubServer.Req r) {
        Content c = find(type, r);
        String me = r.get("tipArtistId");
        int amount = r.getInt("tipAmount", 0);
        if (c == null || server.accounts.artist(me) == null) {
            return StubServer.fail(c == null ? KIND[type] + "不存在" : "请先登录");
        }
        if (me.equals(c.artistId)) {
            return StubServer.fail("不能打赏自己");
        }
        if (amount <= 0 || !server.accounts.addScore(me, -amount)) {
            return StubServer.fail(amount <= 0 ? "打赏积分无效" : "您的积分不足");
        }
        server.accounts.addScore(c.artistId, amount);
        Act a = act(me);
        a.amount = amount;
        c.tips.add(a);
        return StubServer.ok();
    }

    private Act act(String by) {
        Act a = new Act();
        a.id = ++seq;
        a.by = by;
        a.time = System.currentTimeMillis();
        return a;
    }

    private Object page(int type, StubServer.Req r, String viewer, Predicate<Content> filter) {
        return pageReply(newest(type, viewer, filter), r, viewer);
    }

    private Object pageReply(List<Content> items, StubServer.Req r, String viewer) {
        List<Object> list = new ArrayList<>();
        for (Content c : StubServer.page(items, r)) {
            list.add(render(c, viewer, false));
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("list", list);
        return StubServer.ok("page", page);
    }

    /** Works and articles the user (the path's slot) may see and the filter accepts, newest first, as MixItems. */
    private Object mixPage(StubServer.Req r, Predicate<Content> filter) {
        String viewer = r.slot(0);
        List<Content> items = new ArrayList<>();
        for (Content c : contents.values()) {
            if (c.type != POST && visibleTo(c, viewer) && filter.test(c)) {
                items.add(0, c);
            }
        }
        List<Object> list = new ArrayList<>();
        for (Content c : StubServer.page(items, r)) {
            list.add(mixItem(c, viewer));
        }
        return StubServer.list(list);
    }

    // --- reply shapes ----------------------------------------------------------------------------

    private Map<String, Object> render(Content c, String viewer, boolean full) {
        return c.type == WORK ? work(c, viewer, full) : c.type == ARTICLE ? article(c, viewer, full) : post(c, viewer);
    }

    /** A user id as a number where it is one (the beans keep artistId as Integer). */
    private static Object idValue(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return id;
        }
    }

    private static int intField(Content c, String name) {
        try {
            return Integer.parseInt(c.get(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String nameOf(String artistId) {
        AccountRoutes.Artist a = server.accounts.artist(artistId);
        return a == null ? "" : a.nickName;
    }

    /** The author's fields and the viewer's flags, shared by works and articles. */
    private Map<String, Object> common(Content c, String viewer, boolean full) {
        AccountRoutes.Artist a = server.accounts.artist(c.artistId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(c.id));
        m.put("artistId", idValue(c.artistId));
        m.put("artistName", a == null ? "" : a.nickName);
        m.put("artistAvatar", a == null ? "" : a.avatar);
        m.put("easemobId", a == null ? "" : a.easemobId);
        m.put("imageurl", c.get("imageurl"));
        m.put("createTime", String.valueOf(c.time));
        m.put("upvotes", c.upvotes.size());
        m.put("comments", c.evals.size());
        m.put("hasUpvote", c.upvotedBy(String.valueOf(viewer)) ? 1 : 0);
        m.put("hasFocus", server.accounts.follows(viewer, c.artistId) ? 1 : 0);
        m.put("isFavorite", favoritesOf(viewer).contains(c.id) ? 1 : 0);
        m.put("statu", intField(c, "statu"));
        // List replies leave the three lists out: ArtistProductBean declares them as strings.
        if (full) {
            m.put("upvoteList", upvoteList(c));
            m.put("evalList", evalList(c));
            m.put("tipList", tipList(c));
        }
        return m;
    }

    private Map<String, Object> work(Content c, String viewer, boolean full) {
        Map<String, Object> m = common(c, viewer, full);
        // A work's creation date, as the edit form shows it.
        m.put("createTime", new SimpleDateFormat("yyyy-MM-dd").format(new Date(c.time)));
        m.put("productName", c.get("productName"));
        m.put("desc", c.get("desc"));
        m.put("category", intField(c, "category"));
        m.put("productSpec", c.get("productSpec"));
        m.put("salePrice", c.get("salePrice"));
        m.put("isOpenSale", intField(c, "isOpenSale"));
        m.put("isSale", intField(c, "isSale"));
        m.put("isFrame", intField(c, "isFrame"));
        m.put("isTop", intField(c, "isTop"));
        m.put("productTag", c.get("productTag"));
        return m;
    }

    private Map<String, Object> article(Content c, String viewer, boolean full) {
        Map<String, Object> m = common(c, viewer, full);
        m.put("articleTitle", c.get("articleTitle"));
        // List rows show the text; the detail renders the HTML.
        m.put("content", full ? c.get("content") : plain(c));
        m.put("articleType", intField(c, "articleType"));
        m.put("blocklist", c.get("blocklist"));
        m.put("updateTime", String.valueOf(c.updated));
        return m;
    }

    /** A circle post as FriendCircleBean reads it. */
    private Map<String, Object> post(Content c, String viewer) {
        AccountRoutes.Artist a = server.accounts.artist(c.artistId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(c.id));
        m.put("artistId", c.artistId);
        m.put("artistName", a == null ? "" : a.nickName);
        m.put("artistAvatar", a == null ? "" : a.avatar);
        m.put("easemobId", a == null ? "" : a.easemobId);
        m.put("content", c.get("content"));
        m.put("createTime", c.time);
        m.put("updateTime", c.updated);
        List<Object> images = new ArrayList<>();
        for (String url : c.images) {
            Map<String, Object> image = new LinkedHashMap<>();
            image.put("imageUrl", url);
            images.add(image);
        }
        m.put("images", images);
        m.put("upvotes", c.upvotes.size());
        m.put("comments", String.valueOf(c.evals.size()));
        m.put("hasUpvote", c.upvotedBy(String.valueOf(viewer)) ? "1" : "0");
        m.put("hasFocus", server.accounts.follows(viewer, c.artistId) ? "1" : "0");
        m.put("upvoteList", upvoteList(c));
        m.put("evalList", evalList(c));
        return m;
    }

    private Map<String, Object> mixItem(Content c, String viewer) {
        Map<String, Object> m = common(c, viewer, false);
        m.put("id", c.id);
        m.put("contentId", String.valueOf(c.id));
        m.put("contentType", c.type);
        if (c.type == WORK) {
            m.put("title", c.get("productName"));
            m.put("content", c.get("desc"));
            m.put("productSpec", c.get("productSpec"));
            m.put("salePrice", c.get("salePrice"));
            m.put("isOpenSale", String.valueOf(intField(c, "isOpenSale")));
        } else {
            m.put("title", c.get("articleTitle"));
            m.put("content", plain(c));
        }
        return m;
    }

    /** An article's text without its HTML tags. */
    private static String plain(Content c) {
        return c.get("content").replaceAll("<[^>]*>", "");
    }

    /** Fields shared by the upvote, comment and tip beans. */
    private Map<String, Object> actMap(Content c, Act a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(a.id));
        m.put("contentType", String.valueOf(c.type));
        m.put("contentId", String.valueOf(c.id));
        m.put("contentArtistId", c.artistId);
        m.put("contentArtistName", nameOf(c.artistId));
        m.put("createTime", String.valueOf(a.time));
        return m;
    }

    private List<Object> upvoteList(Content c) {
        List<Object> list = new ArrayList<>();
        for (Act a : c.upvotes) {
            Map<String, Object> m = actMap(c, a);
            m.put("upvoteArtistId", a.by);
            m.put("upvoteArtistName", nameOf(a.by));
            list.add(m);
        }
        return list;
    }

    private List<Object> evalList(Content c) {
        List<Object> list = new ArrayList<>();
        for (Act a : c.evals) {
            Map<String, Object> m = actMap(c, a);
            AccountRoutes.Artist by = server.accounts.artist(a.by);
            m.put("evalArtistId", a.by);
            m.put("evalArtistName", by == null ? "" : by.nickName);
            // The comment list shows this as the commenter's avatar (WorkCommentAdapter).
            m.put("contentArtistAvatar", by == null ? "" : by.avatar);
            m.put("atArtistId", a.at);
            m.put("atArtistName", nameOf(a.at));
            m.put("content", a.text);
            list.add(m);
        }
        return list;
    }

    private List<Object> tipList(Content c) {
        List<Object> list = new ArrayList<>();
        AccountRoutes.Artist owner = server.accounts.artist(c.artistId);
        for (Act a : c.tips) {
            Map<String, Object> m = actMap(c, a);
            m.put("contentArtistAvatar", owner == null ? "" : owner.avatar);
            m.put("tipArtistId", a.by);
            m.put("tipArtistName", nameOf(a.by));
            m.put("tipAmount", String.valueOf(a.amount));
            list.add(m);
        }
        return list;
    }
}
