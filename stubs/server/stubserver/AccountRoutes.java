/*
 * Keeps users, follows, friends, verification codes, groups, labels and task progress in in-memory
 * maps, and in its constructor binds a handler for each of the app's request paths on the
 * StubServer; handlers read request fields with Req.get and path parts with slot, and most answer
 * with ok, fail or list replies. Sign-up needs its steps in order: issueCode stores a code per
 * mobile, validate consumes it and marks the mobile as validated, and register consumes that mark
 * and creates the user. A password reset follows the same order through issueResetCode,
 * checkResetCode and resetPassword. Registration, friend invitations, group changes and push are
 * mirrored to the chat side through EMCloud. The public review method settles a pending
 * certification while holding the server's lock.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMCloud;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.list;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.page;

/** The stand-in server's accounts, people, social graph, groups and labels. */
public class AccountRoutes {
    final StubServer server;

    /** A user as the server keeps it; its fields carry the names of the app's UserInfo. */
    public static class Artist {
        public String id;
        public String mobile;
        public String email;
        /** Never sent back: Gson leaves transient fields out. */
        public transient String password;
        public String easemobId;
        public String easemobPassword;
        public String nickName;
        public String fullName;
        /** The avatar's file name, served at artist/ID/avatar/NAME. */
        public String avatar;
        public int integral;
        /** 0 not applied, 2 under review, 3 certified, 9 refused. */
        public int authenStatu;
        /** 0 shows the certified badge. */
        public int isAuth = 1;
        public int isVip = 1;
        public String signature;
        public String mental;
        public String indentityImg;
        public String indentityNum;
        /** "0" male, "1" female. */
        public String sex;
        /** Epoch milliseconds, as text. */
        public String birthDay;
        public String province;
        public String city;
        public String address;
        public String categorys;
        public String srvContents;
    }

    /** Every user by id, in the order they registered. */
    public final Map<String, Artist> artists = new LinkedHashMap<>();
    /** Who follows whom: fan id to the ids it follows. */
    public final Map<String, List<String>> follows = new LinkedHashMap<>();
    /** Friends of each user id. */
    public final Map<String, List<String>> friends = new LinkedHashMap<>();
    /** The last verification code issued per mobile (or e-mail, for a password reset); there is no SMS gateway. */
    public final Map<String, String> codes = new LinkedHashMap<>();

    private final Set<String> validated = new HashSet<>();
    private final Set<String> resetAllowed = new HashSet<>();
    private final Map<String, byte[]> avatars = new LinkedHashMap<>();
    private final Map<String, byte[]> authImages = new LinkedHashMap<>();
    private final Map<String, JsonObject> requests = new LinkedHashMap<>();
    private final Map<String, GroupRec> groups = new LinkedHashMap<>();
    private final Map<String, LabelRec> labels = new LinkedHashMap<>();
    private final Map<String, Set<String>> received = new LinkedHashMap<>();
    private final Map<String, Set<String>> claimed = new LinkedHashMap<>();
    private final Random random = new Random();
    private static int userSeq;
    private static int seq;

    private static class GroupRec {
        String id, ownerId, name, pub, easemobGroupId;
        final List<String> memberIds = new ArrayList<>();
        final Map<String, String> remarkNames = new LinkedHashMap<>();
    }

    private static class LabelRec {
        String id, name, owner;
        final List<String> memberIds = new ArrayList<>();
    }

    private static final String[][] PROVINCES = {{"110000", "北京市"}, {"330000", "浙江省"}, {"440000", "广东省"}};
    /** Province code, city code, city name; Beijing has none, so the app offers it as its own city. */
    private static final String[][] CITIES = {{"330000", "330100", "杭州市"}, {"330000", "330200", "宁波市"},
            {"440000", "440100", "广州市"}, {"440000", "440300", "深圳市"}};
    private static final String[][] CATEGORIES = {{"1", "油画"}, {"2", "国画"}, {"3", "书法"}, {"4", "雕塑"}, {"5", "摄影"}};
    private static final String[][] SERVICES = {{"1", "作品出售", "原作与版画出售"}, {"2", "定制创作", "按需创作作品"},
            {"3", "艺术培训", "绘画与书法课程"}};
    /** Task id, name, reward; each is done when its check in taskDone holds. */
    private static final String[][] TASKS = {{"1", "每日登录", "10"}, {"2", "上传头像", "20"}, {"3", "完善个人简介", "20"},
            {"4", "关注一位艺术家", "10"}, {"5", "添加一位好友", "10"}};

    AccountRoutes(StubServer server) {
        this.server = server;
        // registration and login
        server.route("verify/mobile/code", this::issueCode);
        server.route("register/validate", this::validate);
        server.route("register/pwd", this::register);
        server.route("register/extra", this::registerExtra);
        server.route("login/info", this::login);
        server.route("login/retrieve/code", this::checkResetCode);
        server.route("login/retrieve/pwd", this::resetPassword);
        server.route("login/retrieve", this::issueResetCode);
        // people (fixed paths before artist/%s, which would take them as an id)
        server.route("artist/search", this::searchOne);
        server.route("artist/isfocus", r -> ok("id", follows(r.get("currentArtistId"), r.get("artistId")) ? "0" : "1"));
        server.route("artist/service/contents", r -> list(rows(SERVICES, "id", "name", "remark")));
        server.route("artist/focus/%s/%s", this::follow);
        server.route("artist/%s/info", r -> known(r.slot(0)) ? info(artist(r.slot(0))) : fail("unknown user"));
        server.route("artist/%s/avatar/%s", r -> avatars.get(r.slot(0) + "/" + r.slot(1)));
        server.route("artist/%s/avatar", this::uploadAvatar);
        server.route("artist/%s/img", r -> authImages.get(r.slot(0)));
        server.route("artist/%s/search", this::search);
        server.route("artist/%s/focus", r -> people(new ArrayList<>(follows.getOrDefault(r.slot(0), new ArrayList<>())), r.slot(0), r));
        server.route("artist/%s/fans", r -> people(fans(r.slot(0)), r.slot(0), r));
        server.route("artist/%s/favorite/info", this::counts);
        server.route("artist/%s/authen", this::authen);
        server.route("artist/%s", this::modify);
        // plain data
        server.route("area/province/list", r -> list(rows(PROVINCES, "code", "name")));
        server.route("area/city/list", this::cities);
        server.route("category/list", r -> {
            Map<String, Object> m = list(rows(CATEGORIES, "id", "name"));
            m.put("result", "success");
            return m;
        });
        // score
        server.route("task/%s/list", this::tasks);
        server.route("task/%s/receive/%s", this::receiveTask);
        server.route("task/%s/finish/%s", this::finishTask);
        server.route("tip/%s/tipartist", this::tipRecords);
        // friends
        server.route("friend/request", this::friendRequest);
        server.route("friend/accept/%s/%s", this::friendAccept);
        server.route("friend/%s/friends", r -> list(infos(friendIds(r.slot(0)))));
        server.route("friend/remove/%s/%s", this::removeFriend);
        // groups
        server.route("group/info", this::createGroup);
        server.route("group/memebers", this::groupMembers);
        server.route("group/%s/list", this::groupList);
        server.route("group/%s/pub", r -> editGroup(r, "pub"));
        server.route("group/%s/name", r -> editGroup(r, "name"));
        server.route("group/%s/%s/name", this::groupNickName);
        server.route("group/%s/%s/info", this::deleteGroup);
        server.route("group/%s/%s/member", this::leaveGroup);
        // labels
        server.route("tag/info", this::saveLabel);
        server.route("tag/%s/list", this::labelList);
        server.route("tag/%s", r -> labels.remove(r.slot(0)) == null ? fail("unknown label") : ok());
    }

    public Artist artist(String id) {
        return id == null ? null : artists.get(id);
    }

    public boolean follows(String fanId, String artistId) {
        List<String> ids = follows.get(fanId);
        return ids != null && ids.contains(artistId);
    }

    public List<String> friendIds(String id) {
        List<String> ids = friends.get(id);
        return ids == null ? new ArrayList<>() : ids;
    }

    /** Adds delta to a user's score; refuses (false) where the score would fall below zero. */
    public boolean addScore(String id, int delta) {
        Artist a = artist(id);
        if (a == null || a.integral + delta < 0) {
            return false;
        }
        a.integral += delta;
        return true;
    }

    /** Sends a user the command message that the app shows as a notification (NotificationUtil). */
    public void push(String toArtistId, int cmd, int contentType, long contentId, String msg) {
        Artist to = artist(toArtistId);
        if (to == null) {
            return;
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("id", (int) (System.nanoTime() & 0xffff));
        body.put("contentType", contentType);
        body.put("contentId", contentId);
        body.put("msg", msg);
        EMCloud.sendCmdMessage("admin", to.easemobId, String.valueOf(cmd), server.gson.toJson(body));
    }

    /** The last verification code issued to a mobile or e-mail (what the SMS would have said). */
    public String code(String mobileOrEmail) {
        return codes.get(mobileOrEmail);
    }

    /** The user registered with this mobile or e-mail, or null. */
    public Artist byAccount(String name) {
        for (Artist a : artists.values()) {
            if (name != null && (name.equals(a.mobile) || name.equals(a.email))) {
                return a;
            }
        }
        return null;
    }

    // --- registration and login ---------------------------------------------------------------

    private String newCode(String to) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(to, code);
        System.out.println("[stub server] verification code for " + to + ": " + code);
        return code;
    }

    private Object issueCode(StubServer.Req r) {
        String mobile = r.get("mobile", "");
        if (mobile.isEmpty()) {
            return fail("mobile is empty");
        }
        if (byAccount(mobile) != null) {
            return fail("mobile already registered");
        }
        newCode(mobile);
        return ok();
    }

    private Object validate(StubServer.Req r) {
        String mobile = r.get("mobile", "");
        if (byAccount(mobile) != null) {
            return fail("mobile already registered");
        }
        if (codes.get(mobile) == null || !codes.get(mobile).equals(r.get("code"))) {
            return fail("wrong verification code");
        }
        codes.remove(mobile);
        validated.add(mobile);
        return ok();
    }

    private Object register(StubServer.Req r) {
        String mobile = r.get("mobile", "");
        String pwd = r.get("pwd", "");
        if (byAccount(mobile) != null) {
            return fail("mobile already registered");
        }
        if (!validated.contains(mobile)) {
            return fail("mobile not verified");
        }
        if (pwd.isEmpty()) {
            return fail("password is empty");
        }
        validated.remove(mobile);
        Artist a = new Artist();
        a.id = String.valueOf(++userSeq);
        a.mobile = mobile;
        a.password = pwd;
        a.nickName = "user" + a.id;
        a.easemobId = "aoe" + a.id;
        a.easemobPassword = Long.toHexString(random.nextLong());
        a.integral = 100;
        artists.put(a.id, a);
        EMCloud.register(a.easemobId, a.easemobPassword);
        return ok("id", Integer.parseInt(a.id));
    }

    private Object registerExtra(StubServer.Req r) {
        Artist a = artist(r.get("id"));
        if (a == null) {
            a = byAccount(r.get("mobile"));
        }
        if (a == null) {
            return fail("unknown user");
        }
        String name = r.get("name", "");
        if (!name.isEmpty()) {
            a.nickName = name;
            a.fullName = name;
        }
        a.sex = r.get("sex", a.sex);
        a.birthDay = millis(r.get("birthday", a.birthDay));
        return ok();
    }

    private Object login(StubServer.Req r) {
        Artist a = byAccount(r.get("mobile"));
        if (a == null) {
            return fail("unknown user");
        }
        if (!a.password.equals(r.get("pwd"))) {
            return fail("wrong password");
        }
        return info(a);
    }

    private Object issueResetCode(StubServer.Req r) {
        String rec = r.get("rec", "");
        if (byAccount(rec) == null) {
            return fail("unknown user");
        }
        newCode(rec);
        return ok();
    }

    private Object checkResetCode(StubServer.Req r) {
        String rec = r.get("rec", "");
        if (byAccount(rec) == null) {
            return fail("unknown user");
        }
        if (codes.get(rec) == null || !codes.get(rec).equals(r.get("code"))) {
            return fail("wrong verification code");
        }
        codes.remove(rec);
        resetAllowed.add(rec);
        return ok();
    }

    private Object resetPassword(StubServer.Req r) {
        String rec = r.get("mobile", "");
        Artist a = byAccount(rec);
        if (a == null || !resetAllowed.contains(rec)) {
            return fail("verify the code first");
        }
        if (r.get("pwd", "").isEmpty()) {
            return fail("password is empty");
        }
        resetAllowed.remove(rec);
        a.password = r.get("pwd");
        return ok();
    }

    // --- people -------------------------------------------------------------------------------

    private boolean known(String id) {
        return artist(id) != null;
    }

    /** A user in the app's UserInfo shape, with "result":"success" so it can be a whole reply. */
    private JsonObject info(Artist a) {
        JsonObject o = server.gson.toJsonTree(a).getAsJsonObject();
        o.addProperty("result", "success");
        return o;
    }

    /** A user as others see it: UserInfo without the chat password. */
    private JsonObject pub(Artist a) {
        JsonObject o = server.gson.toJsonTree(a).getAsJsonObject();
        o.remove("easemobPassword");
        return o;
    }

    private List<Object> infos(List<String> ids) {
        List<Object> out = new ArrayList<>();
        for (String id : ids) {
            if (known(id)) {
                out.add(pub(artist(id)));
            }
        }
        return out;
    }

    private Object searchOne(StubServer.Req r) {
        String c = r.get("condition", "");
        for (Artist a : artists.values()) {
            if (c.equals(a.mobile) || c.equals(a.email) || c.equals(a.nickName) || c.equals(a.fullName)) {
                return info(a);
            }
        }
        return ok("id", "0");
    }

    /** People whose name or mobile holds val, the viewer left out, each with isFocus ("0" followed, "1" not). */
    private Object search(StubServer.Req r) {
        String viewer = r.slot(0);
        String val = r.get("val", "");
        List<Object> found = new ArrayList<>();
        for (Artist a : artists.values()) {
            if (!a.id.equals(viewer) && (contains(a.nickName, val) || contains(a.fullName, val) || contains(a.mobile, val))) {
                JsonObject o = pub(a);
                o.addProperty("isFocus", follows(viewer, a.id) ? "0" : "1");
                found.add(o);
            }
        }
        return ok("page", list(page(found, r)));
    }

    private static boolean contains(String s, String part) {
        return s != null && s.contains(part);
    }

    private Object follow(StubServer.Req r) {
        String fan = r.slot(0);
        String to = r.slot(1);
        if (!known(fan) || !known(to)) {
            return fail("unknown user");
        }
        List<String> ids = follows.computeIfAbsent(fan, k -> new ArrayList<>());
        if ("DELETE".equals(r.method)) {
            ids.remove(to);
        } else if (fan.equals(to)) {
            return fail("cannot follow yourself");
        } else if (!ids.contains(to)) {
            ids.add(to);
        }
        return ok();
    }

    private List<String> fans(String id) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : follows.entrySet()) {
            if (e.getValue().contains(id)) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    /** A page of people (FansBean: id, nickName, avatar, easemobId, isFocus as seen by viewer). */
    private Object people(List<String> ids, String viewer, StubServer.Req r) {
        List<Object> rows = new ArrayList<>();
        for (String id : ids) {
            Artist a = artist(id);
            if (a != null) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", a.id);
                m.put("nickName", a.nickName);
                m.put("avatar", a.avatar);
                m.put("easemobId", a.easemobId);
                m.put("isFocus", follows(viewer, id) ? "0" : "1");
                rows.add(m);
            }
        }
        return ok("page", list(page(rows, r)));
    }

    private Object counts(StubServer.Req r) {
        String id = r.slot(0);
        if (!known(id)) {
            return fail("unknown user");
        }
        List<String> f = follows.get(id);
        return ok("fansNum", fans(id).size(), "interestNum", f == null ? 0 : f.size(),
                "favorateNum", server.content.favorites.getOrDefault(id, new ArrayList<>()).size());
    }

    private Object uploadAvatar(StubServer.Req r) {
        Artist a = artist(r.slot(0));
        byte[] data = r.files.get("upfile");
        if (a == null) {
            return fail("unknown user");
        }
        if (data == null) {
            return fail("no image");
        }
        a.avatar = "avatar" + (++seq) + ".jpg";
        avatars.put(a.id + "/" + a.avatar, data);
        return ok("avatar", a.avatar);
    }

    /** The edited fields of PersonalInfoActivity (or ChangePhoneActy's new mobile with its code), sent as one JSON object; area codes are kept as names. */
    private Object modify(StubServer.Req r) {
        Artist a = artist(r.slot(0));
        if (a == null) {
            return fail("unknown user");
        }
        String mobile = r.get("mobile");
        if (mobile != null) {
            if (byAccount(mobile) != null) {
                return fail("mobile already registered");
            }
            if (codes.get(mobile) == null || !codes.get(mobile).equals(r.get("code"))) {
                return fail("wrong verification code");
            }
            codes.remove(mobile);
            a.mobile = mobile;
        }
        a.nickName = r.get("nickName", a.nickName);
        a.sex = r.get("sex", a.sex);
        a.birthDay = millis(r.get("birthDay", a.birthDay));
        a.signature = r.get("signature", a.signature);
        a.address = r.get("address", a.address);
        a.province = areaName(r.get("province", null), a.province);
        a.city = areaName(r.get("city", null), a.city);
        return ok();
    }

    private Object authen(StubServer.Req r) {
        Artist a = artist(r.slot(0));
        if (a == null) {
            return fail("unknown user");
        }
        if (r.get("mental", "").isEmpty()) {
            return fail("mental is empty");
        }
        a.indentityNum = r.get("certifiNum", a.indentityNum);
        a.categorys = names(r.get("categorys", ""), CATEGORIES, 1, a.categorys);
        a.srvContents = names(r.get("srvContents", ""), SERVICES, 1, a.srvContents);
        a.province = areaName(r.get("province", null), a.province);
        a.city = areaName(r.get("city", null), a.city);
        a.mental = r.get("mental");
        byte[] img = r.files.get("upfile");
        if (img != null) {
            authImages.put(a.id, img);
            a.indentityImg = server.store(img, ".jpg");
        }
        a.authenStatu = 2;
        System.out.println("[stub server] certification of user " + a.id + " waits for review: approve " + a.id + " / reject " + a.id);
        return ok();
    }

    /**
     * The reviewer's decision on the user's pending certification: approved, the user is certified
     * (authenStatu 3, isAuth 0); rejected, it is refused (9). False for a user with none pending.
     */
    public boolean review(String id, boolean approve) {
        synchronized (server) {
            Artist a = artists.get(id);
            if (a == null || a.authenStatu != 2) {
                return false;
            }
            a.authenStatu = approve ? 3 : 9;
            if (approve) {
                a.isAuth = 0;
            }
            return true;
        }
    }

    /** "yyyy-MM-dd" as epoch milliseconds (how the app reads birthDay); anything else as given. */
    private static String millis(String date) {
        if (date == null || !date.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
            return date;
        }
        try {
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime());
        } catch (ParseException e) {
            return date;
        }
    }

    private static String areaName(String code, String def) {
        if (code == null || code.isEmpty()) {
            return def;
        }
        for (String[] c : CITIES) {
            if (c[1].equals(code)) {
                return c[2];
            }
        }
        for (String[] p : PROVINCES) {
            if (p[0].equals(code)) {
                return p[1];
            }
        }
        return code;
    }

    /** Comma-separated ids to their names in table (id in column 0, name in column col). */
    private static String names(String ids, String[][] table, int col, String def) {
        if (ids.isEmpty()) {
            return def;
        }
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            for (String[] row : table) {
                if (row[0].equals(id.trim())) {
                    sb.append(sb.length() > 0 ? "," : "").append(row[col]);
                }
            }
        }
        return sb.toString();
    }

    private static List<Object> rows(String[][] table, String... keys) {
        List<Object> out = new ArrayList<>();
        for (String[] row : table) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int i = 0; i < keys.length; i++) {
                m.put(keys[i], row[i]);
            }
            out.add(m);
        }
        return out;
    }

    private Object cities(StubServer.Req r) {
        List<Object> out = new ArrayList<>();
        for (String[] c : CITIES) {
            if (c[0].equals(r.get("provinceCode"))) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("code", c[1]);
                m.put("name", c[2]);
                out.add(m);
            }
        }
        return list(out);
    }

    // --- score --------------------------------------------------------------------------------

    private boolean taskDone(Artist a, String taskId) {
        switch (taskId) {
            case "1":
                return true;
            case "2":
                return a.avatar != null;
            case "3":
                return a.signature != null && !a.signature.isEmpty();
            case "4":
                return follows.get(a.id) != null && !follows.get(a.id).isEmpty();
            default:
                return !friendIds(a.id).isEmpty();
        }
    }

    /** 0 not received, 1 received, 2 done and its score ready to claim, 3 claimed. */
    private int taskStatu(Artist a, String taskId) {
        if (claimed.computeIfAbsent(a.id, k -> new HashSet<>()).contains(taskId)) {
            return 3;
        }
        if (taskDone(a, taskId)) {
            return 2;
        }
        return received.computeIfAbsent(a.id, k -> new HashSet<>()).contains(taskId) ? 1 : 0;
    }

    /** ArtistTaskInfo: id, name, reward (text), statu. */
    private Object tasks(StubServer.Req r) {
        Artist a = artist(r.slot(0));
        if (a == null) {
            return fail("unknown user");
        }
        List<Object> out = new ArrayList<>();
        for (String[] t : TASKS) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", t[0]);
            m.put("name", t[1]);
            m.put("reward", t[2]);
            m.put("statu", taskStatu(a, t[0]));
            out.add(m);
        }
        Map<String, Object> m = list(out);
        m.put("result", "success");
        return m;
    }

    private String[] task(String id) {
        for (String[] t : TASKS) {
            if (t[0].equals(id)) {
                return t;
            }
        }
        return null;
    }

    private Object receiveTask(StubServer.Req r) {
        Artist a = artist(r.slot(0));
        if (a == null || task(r.slot(1)) == null) {
            return fail("unknown task");
        }
        received.computeIfAbsent(a.id, k -> new HashSet<>()).add(r.slot(1));
        return ok();
    }

    private Object finishTask(StubServer.Req r) {
        Artist a = artist(r.slot(0));
        String[] t = task(r.slot(1));
        if (a == null || t == null) {
            return fail("unknown task");
        }
        int statu = taskStatu(a, t[0]);
        if (statu == 3) {
            return fail("already claimed");
        }
        if (statu != 2) {
            return fail("task not finished");
        }
        claimed.get(a.id).add(t[0]);
        addScore(a.id, Integer.parseInt(t[2]));
        return ok("integral", a.integral);
    }

    /** The tips a user gave on works, articles and posts (ContentRoutes keeps them), newest first, as ArtistTipBean. */
    private Object tipRecords(StubServer.Req r) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (ContentRoutes.Content c : server.content.contents.values()) {
            Artist to = artist(c.artistId);
            for (ContentRoutes.Act t : c.tips) {
                if (t.by.equals(r.slot(0)) && to != null) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("id", String.valueOf(t.id));
                    m.put("contentType", String.valueOf(c.type));
                    m.put("contentId", String.valueOf(c.id));
                    m.put("contentArtistId", to.id);
                    m.put("contentArtistName", to.nickName);
                    m.put("contentArtistAvatar", to.avatar);
                    m.put("tipArtistId", t.by);
                    m.put("tipArtistName", artist(t.by) == null ? null : artist(t.by).nickName);
                    m.put("tipAmount", String.valueOf(t.amount));
                    m.put("createTime", String.valueOf(t.time));
                    mine.add(m);
                }
            }
        }
        mine.sort((a, b) -> Long.compare(Long.parseLong((String) b.get("id")), Long.parseLong((String) a.get("id"))));
        return ok("page", list(page(mine, r)));
    }

    // --- friends ------------------------------------------------------------------------------

    private static String idOf(StubServer.Req r, String key) {
        String v = r.get(key);
        if (v == null || !v.trim().startsWith("{")) {
            return null;
        }
        JsonElement id = JsonParser.parseString(v).getAsJsonObject().get("id");
        return id == null || id.isJsonNull() ? null : id.getAsString();
    }

    private Object friendRequest(StubServer.Req r) {
        Artist from = artist(idOf(r, "proposeArtist"));
        Artist to = artist(idOf(r, "acceptorArtist"));
        if (from == null || to == null) {
            return fail("unknown user");
        }
        if (from == to) {
            return fail("cannot add yourself");
        }
        if (friendIds(from.id).contains(to.id)) {
            return fail("already friends");
        }
        JsonObject invite = new JsonObject();
        invite.addProperty("id", String.valueOf(++seq));
        invite.addProperty("proposer", from.id);
        invite.addProperty("proposerName", from.nickName);
        invite.addProperty("proposerAvatar", from.avatar);
        invite.addProperty("acceptor", to.id);
        invite.addProperty("remark", r.get("remark", ""));
        requests.put(invite.get("id").getAsString(), invite);
        EMCloud.sendInvitation(from.easemobId, to.easemobId, invite.toString());
        return ok("id", invite.get("id").getAsString());
    }

    private Object friendAccept(StubServer.Req r) {
        JsonObject invite = requests.get(r.slot(1));
        if (invite == null || !invite.get("acceptor").getAsString().equals(r.slot(0))) {
            return fail("unknown request");
        }
        requests.remove(r.slot(1));
        if ("1".equals(r.get("isAgree", "1"))) {
            String a = invite.get("proposer").getAsString();
            String b = r.slot(0);
            if (!friendIds(a).contains(b)) {
                friends.computeIfAbsent(a, k -> new ArrayList<>()).add(b);
                friends.computeIfAbsent(b, k -> new ArrayList<>()).add(a);
            }
        }
        return ok();
    }

    private Object removeFriend(StubServer.Req r) {
        if (!friendIds(r.slot(0)).contains(r.slot(1))) {
            return fail("not friends");
        }
        friendIds(r.slot(0)).remove(r.slot(1));
        friendIds(r.slot(1)).remove(r.slot(0));
        return ok();
    }

    // --- groups -------------------------------------------------------------------------------

    /** Member ids and easemob ids from a JSON array of {id, easemobId}, known users only. */
    private List<Artist> members(StubServer.Req r) {
        List<Artist> out = new ArrayList<>();
        String v = r.get("members");
        if (v == null || !v.trim().startsWith("[")) {
            return out;
        }
        JsonArray arr = JsonParser.parseString(v).getAsJsonArray();
        for (JsonElement e : arr) {
            JsonElement id = e.getAsJsonObject().get("id");
            Artist a = id == null || id.isJsonNull() ? null : artist(id.getAsString());
            if (a != null && !out.contains(a)) {
                out.add(a);
            }
        }
        return out;
    }

    private Object createGroup(StubServer.Req r) {
        Artist owner = artist(r.get("ownerId"));
        if (owner == null) {
            return fail("unknown user");
        }
        GroupRec g = new GroupRec();
        g.id = String.valueOf(++seq);
        g.ownerId = owner.id;
        g.name = r.get("name", "");
        g.pub = r.get("pub", "");
        g.memberIds.add(owner.id);
        List<String> easemobIds = new ArrayList<>();
        for (Artist a : members(r)) {
            if (!g.memberIds.contains(a.id)) {
                g.memberIds.add(a.id);
                easemobIds.add(a.easemobId);
            }
        }
        g.easemobGroupId = EMCloud.createGroup(owner.easemobId, easemobIds);
        groups.put(g.id, g);
        return ok("groupId", g.id, "easemobGroupId", g.easemobGroupId);
    }

    /** PUT adds the members, DELETE removes them. */
    private Object groupMembers(StubServer.Req r) {
        GroupRec g = groups.get(r.get("id"));
        if (g == null) {
            return fail("unknown group");
        }
        boolean remove = "DELETE".equals(r.method);
        List<String> added = new ArrayList<>();
        for (Artist a : members(r)) {
            if (remove && g.memberIds.contains(a.id) && !a.id.equals(g.ownerId)) {
                g.memberIds.remove(a.id);
                g.remarkNames.remove(a.id);
                EMCloud.removeGroupMember(g.easemobGroupId, a.easemobId);
            } else if (!remove && !g.memberIds.contains(a.id)) {
                g.memberIds.add(a.id);
                added.add(a.easemobId);
            }
        }
        if (!added.isEmpty()) {
            EMCloud.addGroupMembers(g.easemobGroupId, added);
        }
        return ok();
    }

    /** The user's groups (Group: id, ownerId, name, pub, easemobGroupId, memberList of GroupMember). */
    private Object groupList(StubServer.Req r) {
        List<Object> out = new ArrayList<>();
        for (GroupRec g : groups.values()) {
            if (!g.memberIds.contains(r.slot(0))) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", g.id);
            m.put("ownerId", g.ownerId);
            m.put("name", g.name);
            m.put("pub", g.pub);
            m.put("easemobGroupId", g.easemobGroupId);
            List<Object> members = new ArrayList<>();
            for (String id : g.memberIds) {
                Artist a = artist(id);
                Map<String, Object> gm = new LinkedHashMap<>();
                gm.put("id", a.id);
                gm.put("avatar", a.avatar);
                gm.put("easemobId", a.easemobId);
                gm.put("nickName", a.nickName);
                gm.put("groupId", g.id);
                gm.put("remarkName", g.remarkNames.get(id));
                members.add(gm);
            }
            m.put("memberList", members);
            out.add(m);
        }
        return list(out);
    }

    private Object editGroup(StubServer.Req r, String field) {
        GroupRec g = groups.get(r.slot(0));
        if (g == null) {
            return fail("unknown group");
        }
        if ("name".equals(field)) {
            g.name = r.get("name", g.name);
        } else {
            g.pub = r.get("pub", g.pub);
        }
        return ok();
    }

    private Object groupNickName(StubServer.Req r) {
        GroupRec g = groups.get(r.slot(0));
        if (g == null || !g.memberIds.contains(r.slot(1))) {
            return fail("not a member");
        }
        g.remarkNames.put(r.slot(1), r.get("ownerName", ""));
        return ok();
    }

    private Object deleteGroup(StubServer.Req r) {
        GroupRec g = groups.get(r.slot(0));
        if (g == null) {
            return fail("unknown group");
        }
        if (!g.ownerId.equals(r.slot(1))) {
            return fail("only the owner can delete the group");
        }
        groups.remove(g.id);
        EMCloud.destroyGroup(g.easemobGroupId);
        return ok();
    }

    private Object leaveGroup(StubServer.Req r) {
        GroupRec g = groups.get(r.slot(0));
        Artist a = artist(r.slot(1));
        if (g == null || a == null || !g.memberIds.contains(a.id)) {
            return fail("not a member");
        }
        if (a.id.equals(g.ownerId)) {
            return fail("the owner deletes the group instead");
        }
        g.memberIds.remove(a.id);
        g.remarkNames.remove(a.id);
        EMCloud.removeGroupMember(g.easemobGroupId, a.easemobId);
        return ok();
    }

    // --- labels -------------------------------------------------------------------------------

    private List<String> ids(StubServer.Req r, String key) {
        List<String> out = new ArrayList<>();
        String v = r.get(key);
        if (v != null && v.trim().startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(v).getAsJsonArray()) {
                if (!e.isJsonNull() && known(e.getAsString())) {
                    out.add(e.getAsString());
                }
            }
        }
        return out;
    }

    /** PUT creates a label {owner, name, adds}; POST edits one {id, name, adds, removes}. */
    private Object saveLabel(StubServer.Req r) {
        LabelRec l;
        if ("PUT".equals(r.method)) {
            if (!known(r.get("owner"))) {
                return fail("unknown user");
            }
            l = new LabelRec();
            l.id = String.valueOf(++seq);
            l.owner = r.get("owner");
            labels.put(l.id, l);
        } else {
            l = labels.get(r.get("id"));
            if (l == null) {
                return fail("unknown label");
            }
            l.memberIds.removeAll(ids(r, "removes"));
        }
        l.name = r.get("name", l.name);
        for (String id : ids(r, "adds")) {
            if (!l.memberIds.contains(id)) {
                l.memberIds.add(id);
            }
        }
        return ok("id", l.id);
    }

    /** Label: id, name, owner, memebers of LabelMember (memberId, memeberName, avatar). */
    private Object labelList(StubServer.Req r) {
        List<Object> out = new ArrayList<>();
        for (LabelRec l : labels.values()) {
            if (!l.owner.equals(r.slot(0))) {
                continue;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", l.id);
            m.put("name", l.name);
            m.put("owner", l.owner);
            List<Object> members = new ArrayList<>();
            for (String id : l.memberIds) {
                Artist a = artist(id);
                Map<String, Object> lm = new LinkedHashMap<>();
                lm.put("memberId", a.id);
                lm.put("memeberName", a.nickName);
                lm.put("avatar", a.avatar);
                members.add(lm);
            }
            m.put("memebers", members);
            out.add(m);
        }
        return list(out);
    }
}
