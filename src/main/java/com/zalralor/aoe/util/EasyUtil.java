package com.zalralor.aoe.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.hyphenate.easeui.domain.EaseUser;
import com.zalralor.aoe.AoEApplication;
import com.zalralor.aoe.R;
import com.zalralor.aoe.domain.CategoryItem;
import com.zalralor.aoe.domain.GroupMember;
import com.zalralor.aoe.http.HttpContants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Image loading and the small formatting helpers the screens share.
 */
public class EasyUtil {

    /** Sign names from 摩羯座 (late December) on; the index getStar returns when star_name lacks the name. */
    private static final String[] STARS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座"};
    /** The day of each month (January first) on which the next sign begins. */
    private static final int[] STAR_START_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /**
     * Loads a user's avatar, a file name the server keeps under the user's id. An empty name shows
     * the default avatar.
     */
    public static void loadAvatar(ImageView imageView, String userId, String avatar) {
        if (TextUtils.isEmpty(avatar)) {
            imageView.setImageResource(R.drawable.em_default_avatar);
            return;
        }
        String url = HttpContants.SERVER_URL + String.format(HttpContants.GET_USER_AVATAR, userId, avatar);
        Glide.with(imageView.getContext()).load(url)
                .placeholder(R.drawable.em_default_avatar)
                .error(R.drawable.em_default_avatar)
                .into(imageView);
    }

    /**
     * Loads the avatar of the contact with this chat id; anyone else shows the default avatar.
     */
    public static void loadAvatar(ImageView imageView, String easemobId) {
        EaseUser user = easemobId == null ? null : ChatHelper.getInstance().getContactList().get(easemobId);
        if (user == null) {
            imageView.setImageResource(R.drawable.em_default_avatar);
        } else {
            loadAvatar(imageView, user.getServerId(), user.getAvatar());
        }
    }

    /**
     * Works' and articles' pictures come as stored file names, served at product/dl and
     * article/dl.
     */
    public static void loadProductImage(ImageView imageView, String name) {
        Glide.with(imageView.getContext()).load(HttpContants.SERVER_URL + "product/dl?image=" + name).into(imageView);
    }

    public static void loadArticleImage(ImageView imageView, String name) {
        Glide.with(imageView.getContext()).load(HttpContants.SERVER_URL + "article/dl?image=" + name).into(imageView);
    }

    public static void loadSocietyImage(ImageView imageView, String url, Context context) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * The backend sends times as epoch milliseconds in a string; a date text such as "2017-05-02"
     * is read too. Returns null when the text is neither.
     */
    private static Date toDate(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        try {
            return new Date(Long.parseLong(time.trim()));
        } catch (NumberFormatException e) {
            // not milliseconds: try a date text
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(time.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The time in the given SimpleDateFormat pattern, or "" when it can't be read.
     */
    public static String getFormatStr(String time, String pattern) {
        Date date = toDate(time);
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    public static String getTimeStr(String time) {
        return getFormatStr(time, "yyyy-MM-dd HH:mm");
    }

    public static String getYMDStr(String time) {
        return getFormatStr(time, "yyyy-MM-dd");
    }

    public static String getMMDDStr(String time) {
        return getFormatStr(time, "MM-dd");
    }

    public static String getYear(String time) {
        return getFormatStr(time, "yyyy");
    }

    /**
     * The index of the birthday's star sign in R.array.star_name (and star_icon), or -1 when the
     * birthday can't be read.
     */
    public static int getStar(String birthDay) {
        Date date = toDate(birthDay);
        if (date == null) {
            return -1;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int month = calendar.get(Calendar.MONTH);
        int index = calendar.get(Calendar.DAY_OF_MONTH) < STAR_START_DAYS[month] ? month : (month + 1) % 12;
        String[] names = AoEApplication.applicationContext.getResources().getStringArray(R.array.star_name);
        int named = Arrays.asList(names).indexOf(STARS[index]);
        return named >= 0 ? named : index;
    }

    /**
     * The name of the category with this id among the stored categories, or "" if it is unknown.
     */
    public static String getCategoryById(String id) {
        for (CategoryItem item : PreferenceManager.getInstance().getCategory()) {
            if (item.id != null && item.id.equals(id)) {
                return item.name;
            }
        }
        return "";
    }

    /**
     * The category name through the application's category map.
     */
    public static String getCategropString(String id) {
        return ((AoEApplication) AoEApplication.applicationContext).getCategropString(id);
    }

    /**
     * The nickname the user has in the group: the remark name, else the nickname; "" if the user
     * is not among the members.
     */
    public static String getGroupNickName(List<GroupMember> members, String userId) {
        for (GroupMember member : members) {
            if (member.id != null && member.id.equals(userId)) {
                return TextUtils.isEmpty(member.remarkName) ? member.nickName : member.remarkName;
            }
        }
        return "";
    }
}
