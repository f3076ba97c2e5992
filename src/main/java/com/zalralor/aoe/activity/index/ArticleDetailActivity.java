/*
 * Shows one article, found by the id in the launching intent, and lets the viewer like it, comment
 * on it, follow its author, tip them points, favorite it, share it, or edit and delete it as its
 * owner. onCreate binds the views in initView, then loadDatail fetches the article. On success the
 * result is stored in beanDetail and refreshView fills the views. beanDetail is shared state:
 * onClick ignores taps until it is set, and the like, follow and favorite handlers flip its flags
 * only after a request succeeds, so the next tap sends the opposite request. The title bar's right
 * button opens MoreDialog, which calls back into the share, edit, delete and favorite methods
 * here.
 */
package com.zalralor.aoe.activity.index;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.activity.ShowBigImageActivity;
import com.zalralor.aoe.activity.index.bean.ArticleInfoBean;
import com.zalralor.aoe.activity.my.UserHomePageActivity;
import com.zalralor.aoe.activity.publish.EditArticleActivity;
import com.zalralor.aoe.domain.UserInfo;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpContants;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.EasyUtil;
import com.zalralor.aoe.util.ToastUtil;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zzhoujay.richtext.RichText;

import java.io.Serializable;

import org.xutils.http.HttpMethod;

public class ArticleDetailActivity extends BaseActivity implements View.OnClickListener, MoreDialog.OnItemClickListener {

    private ImageView aritleImage, authorAvatar, followIc;
    private TextView authorName, time, discuss, laud, content,titleView;
    private TextView follow,reward;
    private EditText rewardScoreEd;
    private EaseTitleBar titleBar;
    private LinearLayout llOther;
    private RelativeLayout rlFollow,rlReward;
    /**
     * Null until loadDatail succeeds; afterwards every handler reads it, and several change its
     * counters and flags in place to keep them in step with the server.
     */
    private ArticleInfoBean beanDetail;
    /**
     * Set in refreshView by comparing the current user id with the article's author id; it hides
     * llOther and stops the viewer from following themselves.
     */
    private boolean isOwener;
    /**
     * Built in refreshView from the article id; each share callback passes it unchanged.
     */
    private String shareUrl;
    /**
     * A new dialog is built on every reward() call; this field lets the inner click handlers close
     * the current one.
     */
    private Dialog rewardDialog;
    /**
     * Taken once in onCreate; reward() reads its integral balance and writes the reduced balance
     * back after a successful tip.
     */
    private UserInfo curUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_article);
        String articleId = getIntent().getStringExtra("articleId");
        curUser = ChatHelper.getInstance().getCurrentUser();
        // initView must run before loadDatail, because refreshView writes into the views it looks
        // up.
        initView();
        loadDatail(articleId);
    }

    /**
     * Sends a GET to the article's info path; the viewer's id goes along, and refreshView reads
     * viewer-dependent fields such as getHasFocus, getHasUpvote and getIsFavorite from the result.
     */
    private void loadDatail(String articleId) {
        //获取文章详情
        String loadUrl = String.format("article/%s/info",articleId);
        HttpRequestParams params = new HttpRequestParams(loadUrl);
        params.addBodyParameter("artistId",ChatHelper.getInstance().getCurrentUserId());
        HttpCallback<ArticleInfoBean> callback = new HttpCallback<ArticleInfoBean>() {
            @Override
            public void onSuccess(ArticleInfoBean result) {
                beanDetail = result;
                // runOnUiThread makes sure refreshView touches the views on the UI thread,
                // whatever thread delivered the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshView();
                    }
                });
            }
        };
        HttpHelper.get(params,callback);
    }

    /**
     * Copies every field of beanDetail into the views and installs the click handlers that depend
     * on it; it runs once per successful load.
     */
    private void refreshView() {
        shareUrl = String.format("https://www.sample-host.example/sample/shared/content/article.html?articleId=%s&artistId=-1",beanDetail.getId());
        // The author id is converted with toString before the string compare, so a current id "42"
        // matches an artistId of 42.
        isOwener = ChatHelper.getInstance().getCurrentUserId().equals(beanDetail.getArtistId().toString());
        EasyUtil.loadArticleImage(aritleImage,beanDetail.getImageurl());
        aritleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ArticleDetailActivity.this, ShowBigImageActivity.class);
                // The full-size view asks the server's article download path for the stored image
                // name, rather than reusing the thumbnail loaded above.
                String imageUrl = HttpContants.SERVER_URL+"article/dl?image="+beanDetail.getImageurl();
                intent.putExtra("imageurl",imageUrl);
                startActivity(intent);
            }
        });
        EasyUtil.loadAvatar(authorAvatar,String.valueOf(beanDetail.getArtistId()),beanDetail.getArtistAvatar());
        authorAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = String.valueOf(beanDetail.getArtistId());
                // Tapping the avatar does nothing when signed out (id "-1") or when the author is
                // the viewer.
                if("-1".equals(ChatHelper.getInstance().getCurrentUserId()) || userId.equals(ChatHelper.getInstance().getCurrentUserId())) return;
                Intent startIntent = new Intent(ArticleDetailActivity.this,UserHomePageActivity.class);
                startIntent.putExtra("userId",userId);
                startActivity(startIntent);
            }
        });
        authorName.setText(beanDetail.getArtistName());
        time.setText(EasyUtil.getTimeStr(beanDetail.getCreateTime()));

        // Any positive hasFocus counts as followed: the label reads "已关注" and the follow icon is
        // hidden. Zero or less shows "关注" and the icon.
        if(beanDetail.getHasFocus() > 0) {
            follow.setText("已关注");
            followIc.setVisibility(View.GONE);
        } else {
            follow.setText("关注");
            followIc.setVisibility(View.VISIBLE);
        }
        laud.setText(String.valueOf(beanDetail.getUpvotes()));
        // Liked state is any positive hasUpvote; for example 0 leaves the like button unselected.
        laud.setSelected(beanDetail.getHasUpvote() <= 0 ? false : true);
        discuss.setText(String.valueOf(beanDetail.getComments()));
        // The article body is rich text, so RichText renders it into the TextView instead of
        // setText.
        RichText.from(beanDetail.getContent()).into(content);
        titleView.setText(beanDetail.getArticleTitle());
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MoreDialog gets the current favorite and owner state each time it opens, so
                // favorite() and cancelFavorite() must keep isFavorite current for the right
                // option to show.
                new MoreDialog(ArticleDetailActivity.this,ArticleDetailActivity.this,beanDetail.getIsFavorite() > 0,isOwener).show();
            }
        });
        // The block is only hidden for owners and is never made visible again here.
        if(isOwener) {
            llOther.setVisibility(View.GONE);
        }
    }

    /**
     * Only looks up views and attaches listeners; handlers that need article data are deferred to
     * refreshView.
     */
    private void initView() {
        aritleImage = (ImageView) findViewById(R.id.article_img);
        authorAvatar = (ImageView) findViewById(R.id.author_icon);
        authorName = (TextView) findViewById(R.id.author_name);
        rlFollow = (RelativeLayout) findViewById(R.id.rl_follow);
        rlReward = (RelativeLayout) findViewById(R.id.rl_reward);
        time = (TextView) findViewById(R.id.time);
        follow = (TextView) findViewById(R.id.followBtn);
        followIc = (ImageView) findViewById(R.id.follow_ic);
        rlFollow.setOnClickListener(this);
        reward = (TextView) findViewById(R.id.rewardBtn);
        rlReward.setOnClickListener(this);
        laud = (TextView) findViewById(R.id.laud);
        laud.setOnClickListener(this);
        discuss = (TextView)findViewById(R.id.discuss);
        discuss.setOnClickListener(this);
        content = (TextView)findViewById(R.id.article_content);
        titleBar = (EaseTitleBar) findViewById(R.id.titlebar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView = (TextView) findViewById(R.id.articletitle);
        llOther = (LinearLayout) findViewById(R.id.ll_other);
    }

    @Override
    public void onClick(View v) {
        // Until the details arrive, every tap is ignored, because each handler dereferences
        // beanDetail.
        if (beanDetail == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.laud:
                laud();
                break;
            case R.id.discuss:
                discuss();
                break;
            case R.id.rl_follow:
                followWorks();
                break;
            case R.id.rl_reward:
                reward();
                break;
        }
    }

    /**
     * Follows or unfollows the author on one path keyed by both user ids. DELETE is sent when
     * already followed and POST otherwise. The callback then flips hasFocus and the label, so the
     * next tap picks the other method.
     */
    private void followWorks() {
        if("-1".equals(ChatHelper.getInstance().getCurrentUserId())) {
            ToastUtil.showToast("请先登录");
            return;
        }
        if(isOwener) {
            ToastUtil.showToast("不能关注自己");
            return;
        }
        String followurl = String.format("artist/focus/%s/%s",ChatHelper.getInstance().getCurrentUserId(),beanDetail.getArtistId().toString());
        HttpRequestParams params = new HttpRequestParams(followurl);
        HttpMethod method;
        if(beanDetail.getHasFocus() > 0) {
            method = HttpMethod.DELETE;
        } else {
            method = HttpMethod.POST;
        }
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                if(beanDetail.getHasFocus() > 0) {
                    beanDetail.setHasFocus(0);
                    follow.setText("关注");
                    followIc.setVisibility(View.VISIBLE);
                } else {
                    beanDetail.setHasFocus(1);
                    follow.setText("已关注");
                    followIc.setVisibility(View.GONE);
                }
            }
        };
        HttpHelper.request(method,params,callback);

    }

    /**
     * Opens a bottom sheet where the viewer chooses how many points to tip. The author may not be
     * tipped by themselves or by a signed-out user.
     */
    private void reward() {
        if("-1".equals(ChatHelper.getInstance().getCurrentUserId())) {
            ToastUtil.showToast("请先登录");
            return;
        }
        if(ChatHelper.getInstance().getCurrentUserId().equals(String.valueOf(beanDetail.getArtistId()))) {
            ToastUtil.showToast("不能打赏自己");
            return;
        }
        rewardDialog = new Dialog(ArticleDetailActivity.this, R.style.BottomDialog);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.reward_dialog_layout, null);
        dialogView.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = rewardScoreEd.getText().toString();
                if(TextUtils.isEmpty(str)) {
                    rewardScoreEd.setText("1");
                } else {
                    // Plus adds one; an empty field becomes "1".
                    int edScore = Integer.parseInt(str)+1;
                    rewardScoreEd.setText(String.valueOf(edScore));
                }
            }
        });
        dialogView.findViewById(R.id.minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = rewardScoreEd.getText().toString();
                if(TextUtils.isEmpty(str)) {
                    rewardScoreEd.setText("0");
                } else {
                    // Minus never goes below zero: "0" gives -1, which is clamped back to 0.
                    int edScore = Integer.parseInt(str)-1;
                    if(edScore < 0) {
                        edScore = 0;
                    }
                    rewardScoreEd.setText(String.valueOf(edScore));
                }
            }
        });
        // The plus and minus handlers above read this field only when clicked, so assigning it
        // after they are attached is enough.
        rewardScoreEd = (EditText) dialogView.findViewById(R.id.edit_text);
        TextView scoreTv = (TextView) dialogView.findViewById(R.id.score);
        // Shows the balance held in curUser, which may be stale if points changed elsewhere since
        // onCreate.
        scoreTv.setText(String.valueOf(curUser.integral));
        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewardDialog.cancel();
            }
        });
        dialogView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s= rewardScoreEd.getText().toString();
                // An empty amount just closes the dialog without a request.
                if(TextUtils.isEmpty(s)) {
                    rewardDialog.dismiss();
                    return;
                }
                int rewardScore = Integer.parseInt(s);
                // An amount above the balance keeps the dialog open with a toast; for example, a
                // balance of 10 rejects 12 but accepts 10.
                if(rewardScore > curUser.integral) {
                    ToastUtil.showToast("您的积分不足");
                    return;
                } else {
                    String url = String.format("article/%s/tip",beanDetail.getId());
                    HttpRequestParams params = new HttpRequestParams(url);
                    params.addBodyParameter("contentArtistId",String.valueOf(beanDetail.getArtistId()));
                    params.addBodyParameter("tipArtistId",curUser.id);
                    params.addBodyParameter("tipAmount",String.valueOf(rewardScore));
                    HttpCallback callback = new HttpCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            ToastUtil.showToast("打赏成功");
                            // The local balance is reduced only after the server accepts the tip
                            // and is stored back through setCurrentUser; for example, 10 minus a
                            // tip of 3 leaves 7.
                            curUser.integral = curUser.integral - rewardScore;
                            ChatHelper.getInstance().setCurrentUser(curUser);
                            rewardDialog.dismiss();
                        }
                    };
                    HttpHelper.post(params,callback);
                }
                // Closes the dialog as soon as the request is sent, before its result arrives.
                rewardDialog.dismiss();
            }
        });
        rewardDialog.setContentView(dialogView);
        // dialogView has layout params here only because setContentView attached it; inflating
        // with a null parent gave it none.
        ViewGroup.LayoutParams layoutParams = dialogView.getLayoutParams();
        // Width equal to the screen width plus bottom gravity below make the dialog span the
        // screen along its bottom edge.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        dialogView.setLayoutParams(layoutParams);
        rewardDialog.getWindow().setGravity(Gravity.BOTTOM);
        rewardDialog.setCanceledOnTouchOutside(true);
        rewardDialog.show();
    }

    /**
     * Opens the comment screen with the article id, the author id, the existing comments and type
     * 1; a signed-out viewer gets a toast instead.
     */
    private void discuss() {
        if(ChatHelper.getInstance().getCurrentUserId().equals("-1")) {
            ToastUtil.showToast("请先登录");
            return;
        }
        Intent intent = new Intent(this, DiscussActivity.class);
        intent.putExtra("productid",beanDetail.getId());
        intent.putExtra("artistid", String.valueOf(beanDetail.getArtistId()));
        // The comment list must really be Serializable, or this cast throws at runtime.
        intent.putExtra("evalist", (Serializable) beanDetail.getEvalList());
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    /**
     * Toggles the like. Only a hasUpvote of exactly 1 sends a downvote, while refreshView treats
     * any positive value as liked.
     */
    private void laud() {
        if(ChatHelper.getInstance().getCurrentUserId().equals("-1")) {
            ToastUtil.showToast("请先登录");
            return;
        }
        if(beanDetail.getHasUpvote() == 1) {
            String url = "article/"+beanDetail.getId()+"/downvote";
            HttpRequestParams params = new HttpRequestParams(url);
            params.addBodyParameter("upvoteArtistId",ChatHelper.getInstance().getCurrentUserId());
            HttpCallback callback = new HttpCallback() {
                @Override
                public void onSuccess(Object result) {
                    laud.setSelected(false);
                    // The count and selected state change only after the server confirms. For
                    // example, 5 likes become 4 and hasUpvote becomes 0, so the next tap upvotes.
                    beanDetail.setUpvotes(beanDetail.getUpvotes() -1);
                    laud.setText(String.valueOf(beanDetail.getUpvotes()));
                    beanDetail.setHasUpvote(0);
                }
            };
            HttpHelper.post(params,callback);

        } else {
            String url = String.format("article/%s/upvote",beanDetail.getId());
            HttpRequestParams params = new HttpRequestParams(url);
            // An upvote also sends the author id, which the downvote request does not.
            params.addBodyParameter("contentArtistId",String.valueOf(beanDetail.getArtistId()));
            params.addBodyParameter("upvoteArtistId",ChatHelper.getInstance().getCurrentUserId());
            HttpCallback callback = new HttpCallback() {
                @Override
                public void onSuccess(Object result) {
                    beanDetail.setUpvotes(beanDetail.getUpvotes() +1);
                    laud.setText(String.valueOf(beanDetail.getUpvotes()));
                    laud.setSelected(true);
                    beanDetail.setHasUpvote(1);
                }
            };
            HttpHelper.post(params,callback);
        }

    }

    /**
     * The four platform shares differ only in the SHARE_MEDIA target; each relies on shareUrl,
     * which is set once details have loaded.
     */
    @Override
    public void shareWechat() {
        MoreDialog.shareWeb(this, SHARE_MEDIA.WEIXIN,shareUrl,beanDetail.getArticleTitle());
    }

    @Override
    public void shareFriends() {
        MoreDialog.shareWeb(this, SHARE_MEDIA.WEIXIN_CIRCLE,shareUrl,beanDetail.getArticleTitle());
    }

    @Override
    public void shareWeibo() {
        MoreDialog.shareWeb(this, SHARE_MEDIA.SINA,shareUrl,beanDetail.getArticleTitle());
    }

    @Override
    public void shareQQ() {
        MoreDialog.shareWeb(this, SHARE_MEDIA.QQ,shareUrl,beanDetail.getArticleTitle());
    }

    @Override
    public void shareEye() {
        // Shares the same URL and title through MoreDialog's separate shareEye helper rather than
        // shareWeb.
        MoreDialog.shareEye(shareUrl,beanDetail.getArticleTitle());
    }

    @Override
    public void edit() {
        // Hands the whole bean to the editor, with request code 0.
        Intent intent= new Intent(this, EditArticleActivity.class);
        intent.putExtra("article",beanDetail);
        startActivityForResult(intent,0);
    }

    @Override
    public void delete() {
        // Deletes the article for the current user. On success it returns RESULT_OK to the
        // activity that started this one and closes.
        String deleteUrl = String.format("article/%s/del",beanDetail.getId());
        HttpRequestParams params = new HttpRequestParams(deleteUrl);
        params.addBodyParameter("currentArtistId",ChatHelper.getInstance().getCurrentUserId());
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                ToastUtil.showToast("删除成功");
                setResult(RESULT_OK);
                finish();
            }
        };
        HttpHelper.request(HttpMethod.POST,params,callback);
    }

    @Override
    public void favorite() {
        // Favorite and cancelFavorite both require a signed-in user and set isFavorite only after
        // success, which decides what MoreDialog offers the next time it opens.
        if(ChatHelper.getInstance().getCurrentUserId().equals("-1")) {
            ToastUtil.showToast("请先登录");
            return;
        }
        String favotiteUrl = String.format("article/%s/favorite",beanDetail.getId());
        HttpRequestParams params = new HttpRequestParams(favotiteUrl);
        params.addBodyParameter("artistId",ChatHelper.getInstance().getCurrentUserId());
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                ToastUtil.showToast("收藏成功");
                beanDetail.setIsFavorite(1);
            }
        };
        HttpHelper.post(params,callback);
    }

    @Override
    public void cancelFavorite() {
        if(ChatHelper.getInstance().getCurrentUserId().equals("-1")) {
            ToastUtil.showToast("请先登录");
            return;
        }
        String favotiteUrl = String.format("article/%s/delfav",beanDetail.getId());
        HttpRequestParams params = new HttpRequestParams(favotiteUrl);
        params.addBodyParameter("artistId",ChatHelper.getInstance().getCurrentUserId());
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                ToastUtil.showToast("取消收藏成功");
                beanDetail.setIsFavorite(0);
            }
        };
        HttpHelper.post(params,callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
