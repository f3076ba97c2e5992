/*
 * Shows one artwork's details, fetched by the product id from the launching intent. From this
 * screen the user can like it, comment on it, follow its artist, tip points, chat with the seller,
 * share it, edit or delete it, and favorite it. onCreate builds the views and both tab fragments
 * in initView, then loadDetail fetches the bean; its callback stores beanDetail and posts
 * refreshView, which fills the header and both fragments. The click handler and the menu guard
 * return early while beanDetail is null. Like, follow and favorite callbacks flip flags on
 * beanDetail itself, so the next tap sends the opposite request without a reload.
 */
package com.zalralor.aoe.activity.index;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.zalralor.aoe.activity.BaseFragmentActivity;
import com.zalralor.aoe.activity.ShowBigImageActivity;
import com.zalralor.aoe.activity.chat.AddContactActivity;
import com.zalralor.aoe.activity.chat.ChatActivity;
import com.zalralor.aoe.activity.index.bean.ArtWorkInfoBean;
import com.zalralor.aoe.activity.my.UserHomePageActivity;
import com.zalralor.aoe.activity.publish.EditOpusActivity;
import com.zalralor.aoe.domain.UserInfo;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpContants;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.EasyUtil;
import com.zalralor.aoe.util.ToastUtil;
import com.google.gson.Gson;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.HttpMethod;

/**
 * 作品详情界面
 */

public class OpusDetailActivity extends BaseFragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, MoreDialog.OnItemClickListener{

    private RelativeLayout rlFollow;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * laud shows the upvote count, and its selected state mirrors the bean's hasUpvote flag.
     */
    private TextView laud,discuss,contactSeller,categroy,price;
    /**
     * Parallel to tabStrList and indexed by page position: 0 is the description page and 1 is the
     * detail page. TabPageAdapter reads both lists.
     */
    private List<Fragment> fragementList;
    private List<String > tabStrList;
    private OpusDetailInfoFragment detailFragment;
    private OpusDescFragment descFragment;
    /**
     * Only the first fetch URL uses this id; every later request builds its path from
     * beanDetail.getId().
     */
    private String productId;
    private EaseTitleBar titleBar;
    private ImageView authorAvatar,productImg,followIc;
    private TextView authorName,time,follow,reward,productName;
    private LinearLayout llOther;
    /**
     * Null until the first detail response arrives, and replaced on every reload after an edit.
     */
    private ArtWorkInfoBean beanDetail;
    /**
     * Computed in refreshView, so it stays false until the first load completes.
     */
    private boolean isOwener;
    /**
     * Built in refreshView from the bean id; every share action reads it.
     */
    private String shareUrl;
    private RelativeLayout rlReward;
    /**
     * A new dialog and a new EditText are created on each reward() call; the add, minus and
     * confirm listeners read these fields when clicked.
     */
    private Dialog rewardDialog;
    private EditText rewardScoreEd;
    /**
     * Snapshot of the current user taken in onCreate. Successful tips deduct from its integral and
     * write it back through ChatHelper.
     */
    private UserInfo curUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opus_detail);
        productId = getIntent().getStringExtra("productId");
        curUser = ChatHelper.getInstance().getCurrentUser();
        // initView must run before loadDetail, because refreshView writes into the views and
        // fragment instances that initView creates.
        initView();
        loadDetail();
    }

    /**
     * Fetches product/{productId}/info and sends the current user id as artistId. refreshView
     * later reads the per-user flags from the response, such as hasUpvote, hasFocus and
     * isFavorite.
     */
    private void loadDetail() {
        String detailUrl = String.format("product/%s/info",productId);
        HttpRequestParams params = new HttpRequestParams(detailUrl);
        params.addBodyParameter("artistId",ChatHelper.getInstance().getCurrentUserId());
        HttpCallback<ArtWorkInfoBean> callback = new HttpCallback<ArtWorkInfoBean>() {
            @Override
            public void onSuccess(ArtWorkInfoBean result) {
                beanDetail = result;
                // refreshView touches views, so it is posted to the UI thread instead of running
                // inside the callback directly.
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

    private void refreshView() {
        shareUrl = String.format("https://www.artshare.example/app/shared/content/product.html?productId=%s&artistId=-1",beanDetail.getId());

        // Compares the id strings. The logged-out id "-1" only matches if the artist id is also
        // -1.
        isOwener =  ChatHelper.getInstance().getCurrentUserId().equals(String.valueOf(beanDetail.getArtistId()));
        laud.setText(String.valueOf(beanDetail.getUpvotes()));
        laud.setSelected(beanDetail.getHasUpvote()>0);
        discuss.setText(String.valueOf(beanDetail.getComments()));
        EasyUtil.loadProductImage(productImg,beanDetail.getImageurl());
        productImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OpusDetailActivity.this, ShowBigImageActivity.class);
                // The full-size image URL is the server base plus "product/dl?image=" plus the
                // stored image path, and it is handed to the viewer activity.
                String imageUrl = HttpContants.SERVER_URL+"product/dl?image="+beanDetail.getImageurl();
                intent.putExtra("imageurl",imageUrl);
                startActivity(intent);
            }
        });
        productName.setText(beanDetail.getProductName());
        // A null spec is replaced with "" so String.format does not print "null". For example, a
        // spec of "50x60" renders as category/50x60cm/year.
        if(beanDetail.getProductSpec() == null){
            beanDetail.setProductSpec("");
        }
        String str = String.format("%s/%scm/%s", EasyUtil.getCategropString(String.valueOf(beanDetail.getCategory())),beanDetail.getProductSpec(), EasyUtil.getYear(beanDetail.getCreateTime()));
        categroy.setText(str);

        // An isOpenSale value of 0 shows the price, for example salePrice 1200 becomes "¥1200".
        // Any other value shows the hidden-price label instead.
        if(beanDetail.getIsOpenSale() == 0){
            price.setText("¥"+beanDetail.getSalePrice());
        }else{
            price.setText("价格保密");
        }

        EasyUtil.loadAvatar(authorAvatar,String.valueOf(beanDetail.getArtistId()),beanDetail.getArtistAvatar());

        authorAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String userId = String.valueOf(beanDetail.getArtistId());
                // Opens the artist's home page only when the viewer is logged in and is not the
                // artist.
                if(!"-1".equals(ChatHelper.getInstance().getCurrentUserId()) && !userId.equals(ChatHelper.getInstance().getCurrentUserId())){
                    Intent intent = new Intent(OpusDetailActivity.this, UserHomePageActivity.class);
                    intent.putExtra("userId", userId);
                    startActivity(intent);
                }
            }
        });
        authorName.setText(beanDetail.getArtistName());
        time.setText(EasyUtil.getTimeStr(beanDetail.getCreateTime()));
        // A hasFocus value above 0 shows the followed label and hides the plus icon; 0 or less
        // shows the follow label and the icon.
        if(beanDetail.getHasFocus()>0){
            follow.setText("已关注");
            followIc.setVisibility(View.GONE);
        }else{
            follow.setText("关注");
            followIc.setVisibility(View.VISIBLE);
        }

        // Both fragments receive the same bean instance that this activity mutates.
        descFragment.refresh(beanDetail);
        detailFragment.refresh(beanDetail);

        // Hides llOther for the owner. No branch here makes it visible again.
        if(isOwener){
            llOther.setVisibility(View.GONE);
        }
    }

    private void initView(){
        titleBar = (EaseTitleBar)findViewById(R.id.titlebar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogMenu();
            }
        });
        rlFollow = (RelativeLayout) findViewById(R.id.rl_follow);
        followIc = (ImageView)findViewById(R.id.follow_ic);
        rlReward = (RelativeLayout) findViewById(R.id.rl_reward);
        tabLayout = (TabLayout)findViewById(R.id.detail_tablayout);
        viewPager = (ViewPager)findViewById(R.id.detail_viewpager);
        // The titles are added as tabs here. setupWithViewPager then rebuilds the tabs from the
        // adapter's getPageTitle, which reads this same list.
        tabStrList = new ArrayList<>();
        tabStrList.add("作品描述");
        tabStrList.add("详细信息");
        tabLayout.addTab(tabLayout.newTab().setText(tabStrList.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabStrList.get(1)));

        // The fragments are created once; refreshView calls refresh on these exact instances.
        // Their order must match the order of tabStrList.
        fragementList = new ArrayList<>();
        descFragment = new OpusDescFragment();
        detailFragment = new OpusDetailInfoFragment();
        fragementList.add(descFragment);
        fragementList.add(detailFragment);

        viewPager.setAdapter(new TabPageAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        // Listens for page changes so onPageSelected can resize the pager to the selected page.
        viewPager.addOnPageChangeListener(this);

        laud = (TextView)findViewById(R.id.laud);
        laud.setOnClickListener(this);
        discuss = (TextView)findViewById(R.id.discuss);
        discuss.setOnClickListener(this);
        contactSeller = (TextView)findViewById(R.id.contact_seller);
        contactSeller.setOnClickListener(this);
        productImg = (ImageView)findViewById(R.id.product_img);
        productName = (TextView)findViewById(R.id.product_name);
        categroy = (TextView)findViewById(R.id.product_categroy);
        price = (TextView)findViewById(R.id.price);
        authorAvatar = (ImageView)findViewById(R.id.author_icon);
        authorName = (TextView)findViewById(R.id.author_name);
        time = (TextView)findViewById(R.id.time);
        follow=(TextView)findViewById(R.id.followBtn);
        rlFollow.setOnClickListener(this);
        reward=(TextView)findViewById(R.id.rewardBtn);
        rlReward.setOnClickListener(this);
        llOther = (LinearLayout)findViewById(R.id.ll_other);
    }

    /**
     * The menu is built from the favorite flag and the owner flag. MoreDialog calls back into this
     * activity's share, edit, delete and favorite methods.
     */
    private void showDialogMenu() {
       if(beanDetail == null){
           return;
       }
       new MoreDialog(this, this, beanDetail.getIsFavorite()>0,isOwener).show();
    }

    @Override
    public void onClick(View v) {
        // Every action below reads beanDetail, so taps before the first load does nothing.
        if(beanDetail == null){
            return;
        }
        switch (v.getId()){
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
            case R.id.contact_seller:
                contactSeller();
                break;
        }
    }

    /**
     * Requires a logged-in user who is not the artist. The request path holds the current user id
     * and then the artist id.
     */
    private void followWorks() {
        if("-1".equals(ChatHelper.getInstance().getCurrentUserId())){
            ToastUtil.showToast("请先登录");
            return;
        }

        if(ChatHelper.getInstance().getCurrentUserId().equals(beanDetail.getArtistId().toString())){
            ToastUtil.showToast("不能关注自己");
            return;
        }

        String followurl = String.format("artist/focus/%s/%s",ChatHelper.getInstance().getCurrentUserId(),beanDetail.getArtistId().toString());
        HttpRequestParams params = new HttpRequestParams(followurl);
        HttpMethod method = HttpMethod.POST;
        // The method is chosen from the current flag: hasFocus 1 sends DELETE to unfollow, and 0
        // sends POST to follow.
        if(beanDetail.getHasFocus()>0){
            method = HttpMethod.DELETE;
        }
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                // Toggles the local flag and the UI together, so the next tap picks the opposite
                // method. For example, flag 1 becomes 0 after a successful unfollow.
                if( beanDetail.getHasFocus()>0){
                    beanDetail.setHasFocus(0);
                    follow.setText("关注");
                    followIc.setVisibility(View.VISIBLE);
                }else{
                    beanDetail.setHasFocus(1);
                    follow.setText("已关注");
                    followIc.setVisibility(View.GONE);
                }
            }
        };
        HttpHelper.request(method,params,callback);

    }

    /**
     * Requires login and is blocked for the owner. Then it builds a bottom sheet with plus and
     * minus buttons around an amount field, shows the current points, and adds confirm and cancel
     * buttons.
     */
    private void reward() {
        if("-1".equals(ChatHelper.getInstance().getCurrentUserId())){
            ToastUtil.showToast("请先登录");
            return;
        }
        if(isOwener){
            ToastUtil.showToast("不能打赏自己");
            return;
        }
        rewardDialog = new Dialog(this, R.style.BottomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.reward_dialog_layout, null);
        view.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field becomes "1"; otherwise the value goes up by one, so "4" becomes
                // "5".
                String str = rewardScoreEd.getText().toString();
                if(TextUtils.isEmpty(str)){
                    rewardScoreEd.setText("1");
                }else{
                    int edScore = Integer.parseInt(str);
                    edScore++;
                    rewardScoreEd.setText(String.valueOf(edScore));
                }
            }
        });
        view.findViewById(R.id.minus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field becomes "0"; otherwise the value goes down by one, floored at
                // zero, so "0" stays "0".
                String str = rewardScoreEd.getText().toString();
                if(TextUtils.isEmpty(str)){
                    rewardScoreEd.setText("0");
                }else{
                    int edScore = Integer.parseInt(str);
                    edScore--;
                    if(edScore < 0){
                        edScore = 0;
                    }
                    rewardScoreEd.setText(String.valueOf(edScore));
                }
            }
        });
        // Assigned after the plus and minus listeners are attached, which is fine because those
        // listeners read the field only when clicked.
        rewardScoreEd = (EditText) view.findViewById(R.id.edit_text);
        TextView scoreTv = (TextView) view.findViewById(R.id.score);
        scoreTv.setText(String.valueOf(curUser.integral));
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rewardDialog.cancel();
            }
        });
        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty amount just closes the dialog. An amount above the user's points shows
                // a toast and returns with the dialog still open. Otherwise it posts
                // product/{id}/tip with the artist, the tipper and the amount.
                String s = rewardScoreEd.getText().toString();
                if(TextUtils.isEmpty(s)){
                    rewardDialog.dismiss();
                }else{
                    final int rewardScore = Integer.parseInt(s);
                    if(rewardScore>curUser.integral){
                        ToastUtil.showToast("您的积分不足");
                        return;
                    }else {
                        String url = String.format("product/%s/tip",beanDetail.getId());
                        HttpRequestParams params = new HttpRequestParams(url);
                        params.addBodyParameter("contentArtistId",String.valueOf(beanDetail.getArtistId()));
                        params.addBodyParameter("tipArtistId",curUser.id);
                        params.addBodyParameter("tipAmount",String.valueOf(rewardScore));
                        HttpCallback callback = new HttpCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                ToastUtil.showToast("打赏成功");
                                // Deducts the tip locally and stores the user back. For example,
                                // integral 100 with a tip of 30 leaves 70.
                                curUser.integral = curUser.integral-rewardScore;
                                ChatHelper.getInstance().setCurrentUser(curUser);
                                rewardDialog.dismiss();
                            }
                        };
                        HttpHelper.post(params,callback);
                    }
                }
                // Runs right after the tip request is sent, so the dialog closes without waiting
                // for the response.
                rewardDialog.dismiss();
            }
        });
        rewardDialog.setContentView(view);
        // After setContentView the inflated view has layout params; the width is stretched to the
        // full screen.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        view.setLayoutParams(layoutParams);

        rewardDialog.getWindow().setGravity(Gravity.BOTTOM);
        rewardDialog.setCanceledOnTouchOutside(true);
        rewardDialog.show();
    }

    /**
     * Requires login and is blocked for the owner. If the artist's easemobId is already a friend,
     * it opens the chat directly. Otherwise it asks for confirmation and then calls addContact.
     */
    private void contactSeller() {
        if (ChatHelper.getInstance().getCurrentUserId().equals("-1")) {
            ToastUtil.showToast("请先登录");
            return;
        }

        if(isOwener){
            ToastUtil.showToast("您想对自己说点什么呢？");
            return;
        }
        if(ChatHelper.getInstance().isMyFriend(beanDetail.getEasemobId())){
            Intent intent = new Intent(this,ChatActivity.class);
            intent.putExtra("userId",beanDetail.getEasemobId());
            startActivity(intent);
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage("您还不是对方好友，是否添加对方为好友?")
                .setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addContact();
                    }
                }).setNegativeButton("取消",null).create();
        dialog.show();


    }
    /**
     * Builds a FriendRequest with curUser as the proposer and the artist from beanDetail as the
     * acceptor. It is serialized with Gson and sent as a single body parameter with an empty name,
     * by PUT to friend/request. Success only shows a toast.
     */
    public void addContact() {
        AddContactActivity.FriendRequest friendRequest = new AddContactActivity.FriendRequest();
        AddContactActivity.Artist proposeArtist = new AddContactActivity.Artist();
        proposeArtist.id = curUser.id;
        proposeArtist.nickName = curUser.nickName;
        proposeArtist.avatar = curUser.avatar;
        proposeArtist.easemobId = curUser.easemobId;

        AddContactActivity.Artist acceptorArtist = new AddContactActivity.Artist();
        acceptorArtist.id = String.valueOf(beanDetail.getArtistId());
        acceptorArtist.nickName = beanDetail.getArtistName();
        acceptorArtist.avatar = beanDetail.getArtistAvatar();
        acceptorArtist.easemobId = beanDetail.getEasemobId();

        friendRequest.proposeArtist = proposeArtist;
        friendRequest.acceptorArtist = acceptorArtist;
        friendRequest.remark = "加好友";
        HttpRequestParams params = new HttpRequestParams("friend/request");
        params.addBodyParameter("", new Gson().toJson(friendRequest));
        HttpCallback callback = new HttpCallback() {
            @Override
             public void onSuccess(Object result) {
                ToastUtil.showToast("已发送请求");
            }

            @Override
            public void onFinished() {
                super.onFinished();
             }
        };
        HttpHelper.request(HttpMethod.PUT,params,callback);
    }
    /**
     * Opens the comment screen with the product id, the artist id and the bean's evaluation list
     * as a Serializable extra.
     */
    private void discuss() {
        if(ChatHelper.getInstance().getCurrentUserId().equals("-1")){
            ToastUtil.showToast("请先登录");
        }else{
            Intent intent = new Intent(this,DiscussActivity.class);
            intent.putExtra("productid",beanDetail.getId());
            intent.putExtra("artistid",String.valueOf(beanDetail.getArtistId()));
            intent.putExtra("evalist", (Serializable) beanDetail.getEvalList());
            startActivity(intent);
        }
    }

    private void laud() {
        if(ChatHelper.getInstance().getCurrentUserId().equals("-1")){
            ToastUtil.showToast("请先登录");
            return;
        }
        // hasUpvote equal to 1 posts a downvote; any other value posts an upvote that also names
        // the content's artist.
        if(beanDetail.getHasUpvote()==1){
            String url = "/product/"+beanDetail.getId()+"/downvote";
            HttpRequestParams params = new HttpRequestParams(url);
            params.addBodyParameter("upvoteArtistId",ChatHelper.getInstance().getCurrentUserId());
            HttpCallback callback = new HttpCallback() {
                @Override
                public void onSuccess(Object result) {
                    laud.setSelected(false);
                    // The count is adjusted locally instead of refetched. For example, 7 upvotes
                    // become 6 after a downvote and 8 after an upvote.
                    beanDetail.setUpvotes(beanDetail.getUpvotes()-1);
                    laud.setText(String.valueOf(beanDetail.getUpvotes()));
                    beanDetail.setHasUpvote(0);
                }
            };
            HttpHelper.post(params,callback);
        }else{
            String url = String.format("product/%s/upvote",beanDetail.getId());
            HttpRequestParams params = new HttpRequestParams(url);
            params.addBodyParameter("contentArtistId",String.valueOf(beanDetail.getArtistId()));
            params.addBodyParameter("upvoteArtistId",ChatHelper.getInstance().getCurrentUserId());
            HttpCallback callback = new HttpCallback() {
                @Override
                public void onSuccess(Object result) {
                    beanDetail.setUpvotes(beanDetail.getUpvotes()+1);
                    laud.setText(String.valueOf(beanDetail.getUpvotes()));
                    laud.setSelected(true);
                    beanDetail.setHasUpvote(1);
                }
            };
            HttpHelper.post(params,callback);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Sets the pager height to the measured height of the child at the selected index. The cast
     * requires the pager's parent to be a LinearLayout.
     */
    @Override
    public void onPageSelected(int position) {
        View view = viewPager.getChildAt(position);
        int height = view.getMeasuredHeight();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        layoutParams.height = height;
        viewPager.setLayoutParams(layoutParams);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void shareWechat() {
         // Each share method passes shareUrl, with the product name as its title, to
         // MoreDialog.shareWeb for one platform.
         MoreDialog.shareWeb(this,SHARE_MEDIA.WEIXIN,shareUrl,beanDetail.getProductName());
    }

    @Override
    public void shareFriends() {
        MoreDialog.shareWeb(this,SHARE_MEDIA.WEIXIN_CIRCLE,shareUrl,beanDetail.getProductName());
    }

    @Override
    public void shareWeibo() {
        MoreDialog.shareWeb(this,SHARE_MEDIA.SINA,shareUrl,beanDetail.getProductName());
    }

    @Override
    public void shareQQ() {
        MoreDialog.shareWeb(this,SHARE_MEDIA.QQ,shareUrl,beanDetail.getProductName());
    }

    @Override
    public void shareEye() {
        // Uses MoreDialog's separate shareEye path, with the same link and title.
        MoreDialog.shareEye(shareUrl,beanDetail.getProductName());
    }

    @Override
    public void edit() {
        // Request code 0 is the code onActivityResult handles for a finished edit.
        Intent intent = new Intent(this, EditOpusActivity.class);
        intent.putExtra("opusbean",beanDetail);
        startActivityForResult(intent,0);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful edit, the detail is reloaded and RESULT_OK is passed on to this
        // activity's own caller.
        if(resultCode == RESULT_OK){
            switch (requestCode) {
                case 0://编辑返回
                    loadDetail();
                    setResult(RESULT_OK);
                    break;
            }
        }
    }

    @Override
    public void delete() {
        // Posts product/{id}/del with the current user id. On success it sets RESULT_OK and
        // finishes, so the caller can refresh.
        String delurl = String.format("product/%s/del",beanDetail.getId());
        HttpRequestParams params = new HttpRequestParams(delurl);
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
        if(ChatHelper.getInstance().getCurrentUserId().equals("-1")){
            ToastUtil.showToast("请先登录");
            return;
        }
        // Posts to the favorite endpoint. On success isFavorite becomes 1, so the next menu opened
        // by showDialogMenu shows the favorited state.
        String favotiteUrl = String.format("product/%s/favorite",beanDetail.getId());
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
        if(ChatHelper.getInstance().getCurrentUserId().equals("-1")){
            ToastUtil.showToast("请先登录");
            return;
        }
        // Posts to delfav. On success isFavorite becomes 0 for the next menu.
        String favotiteUrl = String.format("product/%s/delfav",beanDetail.getId());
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

    /**
     * Serves the fragments and titles at the same position from the two parallel lists, so the
     * page count equals fragementList.size().
     */
    class TabPageAdapter extends FragmentPagerAdapter{
        public TabPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragementList.get(position);
        }

        @Override
        public int getCount() {
            return fragementList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabStrList.get(position);
        }
    }

}
