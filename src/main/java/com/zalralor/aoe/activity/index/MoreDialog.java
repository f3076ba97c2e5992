/*
 * Shows a full-width bottom sheet of share and item actions, passes each tap to the caller's
 * OnItemClickListener as the matching call, then closes. The favorite flag chooses which of
 * favorite or cancelFavorite the favorite row fires and how it is labelled. The owner flag swaps
 * that row for edit and delete. Two static helpers do the actual sharing: shareWeb sends a link
 * card to one chosen platform through the share library, and shareEye publishes the link as a post
 * of the current user.
 */
package com.zalralor.aoe.activity.index;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.domain.UserInfo;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class MoreDialog extends Dialog implements View.OnClickListener {
    private TextView wechat, friends, qq, weibo, eye, edit, delete, favorite;
    private OnItemClickListener mListener;
    /**
     * Both flags are fixed at construction; the dialog does not change them after a tap, so a new
     * dialog is needed to show a changed state.
     */
    private boolean isFevorite;
    private boolean isOwener;

    public MoreDialog(Context context, OnItemClickListener listener, boolean isFevorite, boolean isOwener) {
        super(context, R.style.BottomDialog);
        View contentView = LayoutInflater.from(context).inflate(R.layout.more_dialog_layout, null);
        setContentView(contentView);
        // The layout params are read after setContentView, because a view inflated with a null
        // root gets its params only when it is added to the window.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        // Anchors the window to the bottom edge and applies the bottom-sheet animation style.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        this.isFevorite = isFevorite;
        this.isOwener = isOwener;
        this.mListener = listener;
        setCanceledOnTouchOutside(true);

        // initView reads isFevorite and isOwener, so it has to run after they are stored.
        initView();
    }

    private void initView() {

        wechat = (TextView) findViewById(R.id.wechat);
        wechat.setOnClickListener(this);
        friends = (TextView) findViewById(R.id.friends);
        friends.setOnClickListener(this);
        weibo = (TextView) findViewById(R.id.weibo);
        weibo.setOnClickListener(this);
        qq = (TextView) findViewById(R.id.qq);
        qq.setOnClickListener(this);
        eye = (TextView) findViewById(R.id.eye);
        edit = (TextView) findViewById(R.id.edit);
        edit.setOnClickListener(this);
        delete = (TextView) findViewById(R.id.delete);
        delete.setOnClickListener(this);
        eye.setOnClickListener(this);
        favorite = (TextView) findViewById(R.id.favorite);
        favorite.setOnClickListener(this);


        // The label and the selected state both follow the favorite flag.
        if (isFevorite) {
            favorite.setText("取消收藏");
            favorite.setSelected(true);
        } else {
            favorite.setSelected(false);
            favorite.setText("收藏");

        }
        // Owners see edit and delete but no favorite row; everyone else sees favorite and neither
        // edit nor delete.
        if (isOwener) {
            favorite.setVisibility(View.GONE);
            edit.setVisibility(View.VISIBLE);
            delete.setVisibility(View.VISIBLE);
        } else {
            favorite.setVisibility(View.VISIBLE);
            edit.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A tap on the favorite row calls the opposite of the current state. With a null listener
        // the tap does nothing except close the dialog.
        if (mListener != null) {
            switch (v.getId()) {
                case R.id.wechat:
                    mListener.shareWechat();
                    break;
                case R.id.friends:
                    mListener.shareFriends();
                    break;
                case R.id.weibo:
                    mListener.shareWeibo();
                    break;
                case R.id.qq:
                    mListener.shareQQ();
                    break;
                case R.id.eye:
                    mListener.shareEye();
                    break;
                case R.id.favorite:
                    if (isFevorite) {
                        mListener.cancelFavorite();
                    } else {
                        mListener.favorite();
                    }
                    break;
                case R.id.edit:
                    mListener.edit();
                    break;
                case R.id.delete:
                    mListener.delete();
                    break;
                default:
                    break;
            }
        }
        // Runs after every tap, including ids outside the switch.
        dismiss();
    }

    /**
     * Builds a link card with a fixed title, desc as its text and the launcher icon as its
     * thumbnail. It shares the card to the given platform with no result callback.
     */
    public static void shareWeb(Activity context, SHARE_MEDIA platform, String url, String desc) {
        UMImage thumb = new UMImage(context, R.drawable.ic_launcher);
        UMWeb web = new UMWeb(url);
        web.setThumb(thumb);
        web.setDescription(desc);
        web.setTitle("大眼圈");
        new ShareAction(context).withMedia(web).setPlatform(platform).setCallback(null).share();
    }

    /**
     * Shares to the app's own circle: a post of the current user whose content is the description
     * and the link, sent to the path PublishFriendsActivity publishes with.
     */
    public static void shareEye(String url, String desc) {
        UserInfo curUser = ChatHelper.getInstance().getCurrentUser();
        if (curUser == null) {
            ToastUtil.showToast("请先登录");
            return;
        }
        // Only success is reported with a toast; a failed post shows nothing here.
        HttpRequestParams params = new HttpRequestParams("society/save");
        params.addBodyParameter("artistId", curUser.id);
        params.addBodyParameter("artistName", curUser.nickName);
        params.addBodyParameter("content", desc + " " + url);
        HttpHelper.post(params, new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ToastUtil.showToast("发布朋友圈成功");
            }
        });
    }

    /**
     * Implemented by whatever opens the dialog; a tap on any of the rows wired in initView
     * triggers exactly one of these calls.
     */
    interface OnItemClickListener {
        void shareWechat();

        void shareFriends();

        void shareWeibo();

        void shareQQ();

        void shareEye();

        void favorite();

        void cancelFavorite();

        void edit();

        void delete();
    }
}
