/*
 * Shows a full-width dialog anchored to the bottom of the screen that offers four share targets
 * for a MixItem. The constructor builds the share link from the item's content id, using the
 * product page when getContentType() is 0 and the article page otherwise. It then inflates the
 * layout and wires the four labels. Tapping a target calls the matching listener method and then
 * dismisses the dialog. When the caller passes no listener, a default one sends the link through
 * shareWeb to the matching platform, with the item's title as the description.
 */
package com.zalralor.aoe.activity.index.search;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.domain.MixItem;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareDialog extends Dialog implements View.OnClickListener {

    private TextView wechat, friends, weibo, qq;
    private OnItemClickListener mListener;
    private Activity            mActivity;
    private MixItem             mMixItem;
    /**
     * Link built once in the constructor; the default listener reads it whenever a target is
     * tapped.
     */
    private String shareUrl;

    // 自定义弹出框shareDialog
    public ShareDialog(Activity activity, OnItemClickListener listener,
                       MixItem mixItem) {
        super(activity, R.style.BottomDialog);
        mMixItem = mixItem;
        mActivity = activity;
        // E.g. content type 0 with content id 42 gives the product link ending
        // productId=42&artistId=-1; every other type uses the article link with articleId.
        if (mixItem.getContentType() == 0) {
            shareUrl = String
                    .format("https://www.app.example/app/shared/content/product" +
                                    ".html?productId=%s&artistId=-1",
                            mixItem.getContentId());
        } else {
            shareUrl = String
                    .format("https://www.app.example/app/shared/content/article" +
                                    ".html?articleId=%s&artistId=-1",
                            mixItem.getContentId());
        }

        View view = LayoutInflater.from(mActivity).inflate(R.layout
                .share_dialog_layout, null);
        setContentView(view);
        // Layout params are read after setContentView and widened to the screen width in pixels,
        // so the dialog spans the display.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = mActivity.getResources().getDisplayMetrics()
                .widthPixels;
        view.setLayoutParams(layoutParams);
        // Pins the window to the bottom edge and applies the bottom-dialog animation style.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        // A caller's listener replaces the default sharing entirely; the default one is built only
        // when null is passed.
        if (listener != null) {
            this.mListener = listener;
        } else {
            this.mListener = new OnItemClickListener() {

                @Override
                public void shareWechat() {
                    shareWeb(mActivity, SHARE_MEDIA.WEIXIN, shareUrl,
                            mMixItem.getTitle());
                }

                @Override
                public void shareFriends() {
                    shareWeb(mActivity, SHARE_MEDIA.WEIXIN_CIRCLE, shareUrl,
                            mMixItem.getTitle());
                }

                @Override
                public void shareWeibo() {
                    shareWeb(mActivity, SHARE_MEDIA.SINA, shareUrl,
                            mMixItem.getTitle());
                }

                @Override
                public void shareQQ() {
                    shareWeb(mActivity, SHARE_MEDIA.QQ, shareUrl,
                            mMixItem.getTitle());
                }
            };
        }
        setCanceledOnTouchOutside(true);
        // Must follow setContentView, since findViewById on the dialog searches the content set
        // there.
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
    }

    @Override
    public void onClick(View v) {
        // dismiss below runs after every click, including ids outside the four targets.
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
            }
        }
        dismiss();
    }

    /**
     * One method per share target, each called from onClick for its matching label.
     */
    public interface OnItemClickListener {
        void shareWechat();

        void shareFriends();

        void shareWeibo();

        void shareQQ();
    }

    /**
     * 分享网页
     */
    public void shareWeb(Activity activity, SHARE_MEDIA shareMedia, String
            webUrl, String description) {
        // The launcher icon becomes the thumbnail, the title is fixed text and the description
        // argument sits below it.
        UMImage thumb = new UMImage(activity, R.drawable.ic_launcher);
        UMWeb  web    = new UMWeb(webUrl);
        web.setThumb(thumb);
        web.setDescription(description);
        web.setTitle("大眼圈");
        // No callback is set, so the outcome of the share is not reported back to this dialog.
        new ShareAction(activity).withMedia(web).setPlatform(shareMedia)
                .setCallback(null)
                .share();
    }

}
