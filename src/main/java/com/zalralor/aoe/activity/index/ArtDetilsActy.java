/*
 * Shows one society post, fetched by the id passed in the launching intent, and lets the user
 * upvote, comment on, reply to and delete it. onCreate binds views, reads the screen size,
 * requests the post with the current user's id and then wires listeners. The request callback
 * fills the header, upvoter names, image grid and comment list from a FriendCircleBean. The
 * upvote, comment, reply and delete actions then edit that same bean in place after their server
 * calls succeed. They set isChange or isDelete, and onDestroy turns those flags into refresh
 * broadcasts for the list screens.
 */
package com.zalralor.aoe.activity.index;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.activity.art.adapter.CommentListAdapter;
import com.zalralor.aoe.activity.art.adapter.ImageViewGridAdapter;
import com.zalralor.aoe.activity.art.bean.FriendCircleBean;
import com.zalralor.aoe.activity.index.bean.ArtistEvalBean;
import com.zalralor.aoe.activity.index.bean.ArtistUpvoteBean;
import com.zalralor.aoe.activity.my.DynamicFragment;
import com.zalralor.aoe.activity.utils.ShowPhotoActivity;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.EasyUtil;
import com.zalralor.aoe.widget.CommentDialog;
import com.zalralor.aoe.widget.DeleteDialog;
import com.google.gson.Gson;

import java.io.Serializable;
import java.text.SimpleDateFormat;

import org.json.JSONObject;
import org.xutils.http.HttpMethod;

/**
 * The loaded post lives in bean, which stays null until the info request succeeds and parses, so
 * the newIV handler checks it and the comment-list listeners are only registered from that success
 * path.
 */
public class ArtDetilsActy extends BaseActivity implements View.OnClickListener {

    private TextView nameTV, createTV, contentTV, zanNamesTV;
    private RelativeLayout zanLayout;
    private GridView gridView;
    private ListView listView;
    /**
     * Post id read from the "data" intent extra in initView; requestData formats it straight into
     * the request path.
     */
    private String id;
    private CommentListAdapter adapter;
    private ImageView leftIV, headIV, moreIV, newIV;
    /**
     * Created lazily by more() and reused on later taps, so its button listeners are attached only
     * once.
     */
    private Dialog dialog;
    private FriendCircleBean bean;
    /**
     * Pixel size of the default display; screenHeight is used to place the delete dialog near the
     * pressed comment.
     */
    private int screenWidth, screenHeight;
    /**
     * Set after an upvote, downvote, comment or reply succeeds; in onDestroy it sends only the
     * friend-circle list refresh.
     */
    private boolean isChange = false;
    /**
     * Set after the post or a comment is deleted; in onDestroy it refreshes both the dynamic list
     * and the friend-circle list.
     */
    private boolean isDelete = false;
    private View seperateView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acty_art_detail);
        // initView must run before requestData, because requestData reads id and its callback
        // writes into the bound views.
        initView();
        calculateScreen();
        requestData();
        setListeners();
    }

    private void requestData() {
        // For an id of "42" this gives "/society/42/info"; if the extra was missing, String.format
        // writes "null" into the path.
        String url = String.format("/society/%s/info", id);
        HttpRequestParams params = new HttpRequestParams(url);
        params.addBodyParameter("currentArtistId", ChatHelper.getInstance().getCurrentUserId());
        HttpCallback<String> callback = new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    // The body is parsed as a JSONObject and turned back into a string before Gson
                    // maps it. If either step throws, the catch below ends the callback and bean
                    // keeps its earlier value, which is null on first load.
                    bean = gson.fromJson(new JSONObject(result).toString(), FriendCircleBean.class);
                    //只有动态的作者才显示更多（删除）按钮
                    if (bean.getArtistId().equals(ChatHelper.getInstance().getCurrentUserId())) {
                        moreIV.setVisibility(View.VISIBLE);
                    } else {
                        moreIV.setVisibility(View.INVISIBLE);
                    }
                    EasyUtil.loadAvatar(headIV, bean.getArtistId(), bean.getArtistAvatar());
                    nameTV.setText(bean.getArtistName());
                    // Shows only month, day, hour and minute, with no year.
                    // SimpleDateFormat.format accepts a Date or a Number here, and any other type
                    // throws into the catch below.
                    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
                    String createTimeStr = sdf.format(bean.getCreateTime());
                    createTV.setText(createTimeStr);
                    contentTV.setText(bean.getContent());

                    // Whether the names row shows is decided by the upvote count, while the names
                    // themselves come from upvoteList.
                    if (bean.getUpvotes() == 0) {
                        zanNamesTV.setText("");
                        zanLayout.setVisibility(View.GONE);
                    } else {
                        // Names are joined with a full-width comma and the trailing one is cut
                        // off: A and B give "A，B，" and then "A，B". An empty list leaves "" and
                        // skips the substring.
                        String upvoteNames = "";
                        for (ArtistUpvoteBean upvote : bean.getUpvoteList()) {
                            upvoteNames += upvote.getUpvoteArtistName() + "，";
                        }
                        if (!TextUtils.isEmpty(upvoteNames)) {
                            upvoteNames = upvoteNames.substring(0, upvoteNames.length() - 1);
                        }
                        zanNamesTV.setText(upvoteNames);
                        zanLayout.setVisibility(View.VISIBLE);
                    }
                    // The grid is hidden when the image list is null or empty, so its item
                    // listener can only fire once images exist.
                    if (bean.getImages() == null || bean.getImages().size() <= 0) {
                        gridView.setVisibility(View.GONE);
                    } else {
                        // This local adapter shadows the field; the adapter field is used only for
                        // the comment list.
                        ImageViewGridAdapter adapter = new ImageViewGridAdapter(bean.getImages(), ArtDetilsActy.this);
                        gridView.setVisibility(View.VISIBLE);
                        gridView.setAdapter(adapter);
                    }
                    // The adapter field is assigned only when comments exist. Otherwise it stays
                    // null, which the new-comment path checks before notifying it.
                    if (bean.getEvalList() != null && bean.getEvalList().size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        seperateView.setVisibility(View.VISIBLE);
                        adapter = new CommentListAdapter(bean.getEvalList(), ArtDetilsActy.this);
                        adapter.setSeeMore(true);
                        listView.setAdapter(adapter);
                    } else {
                        listView.setVisibility(View.GONE);
                        seperateView.setVisibility(View.GONE);
                    }
                    // The comment-list listeners index into bean.getEvalList(), so they are
                    // attached only after bean is filled.
                    onItemClick();
                } catch (Exception e) {
                }
            }
        };
        HttpHelper.get(params, callback);
    }

    @Override
    protected void onDestroy() {
        // When both flags are set, "bigeye_list_refresh" is broadcast twice, once per branch.
        super.onDestroy();
        //回调点赞评论信息
        if (isDelete) {
            //发送消息到动态列表和朋友圈列表
            Intent intent = new Intent(DynamicFragment.REFRESH);
            sendBroadcast(intent);
            intent = new Intent("bigeye_list_refresh");
            sendBroadcast(intent);
        }
        if (isChange) {
            //发送消息到朋友圈列表
            Intent intent = new Intent("bigeye_list_refresh");
            sendBroadcast(intent);
        }

    }

    /**
     * Opens a confirm dialog whose two buttons both route to this activity's onClick.
     */
    public void more(View v) {
        if (dialog == null) {
            dialog = new Dialog(this, R.style.AddArt_Dialog_Theme);
            dialog.setContentView(R.layout.dialog_delete_art);
            dialog.findViewById(R.id.delete_art_cancle).setOnClickListener(this);
            dialog.findViewById(R.id.delete_art_delete).setOnClickListener(this);
        }
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Handles only the two delete-dialog buttons; any other view id falls through to default
        // and does nothing.
        switch (v.getId()) {
            case R.id.delete_art_cancle:
                dialog.dismiss();
                break;
            case R.id.delete_art_delete:
                // Uses the loaded bean's own id, not the intent extra, to build the delete path.
                String url = String.format("/society/%s/del", bean.getId());
                HttpRequestParams params = new HttpRequestParams(url);
                params.addBodyParameter("currentArtistId", ChatHelper.getInstance().getCurrentUserId());
                HttpCallback callback = new HttpCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // The flag must be set before finish(), because onDestroy reads it to
                        // decide which lists to refresh.
                        isDelete = true;
                        finish();
                    }
                };
                HttpHelper.request(HttpMethod.POST, params, callback);
                break;
            default:
                break;
        }
    }

    private void setListeners() {
        leftIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        newIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The post may not have loaded yet, and the popup reads hasUpvote and id from
                // bean.
                if (bean == null) {
                    return;
                }
                showPopupWindow(newIV, bean);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the photo viewer at the tapped position. The image list is cast to
                // Serializable, so its runtime class must implement Serializable, or putExtra's
                // cast fails.
                Intent intent = new Intent(ArtDetilsActy.this, ShowPhotoActivity.class);
                intent.putExtra("index", position);
                intent.putExtra("pathList", (Serializable) bean.getImages());
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the default display's width and height in pixels into the screen fields.
     */
    private void calculateScreen() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels; // 屏幕宽度（像素）
        screenHeight = metric.heightPixels; // 屏幕高度（像素）
    }

    /**
     * Builds a popup anchored beside the button with two entries, an upvote toggle and a comment
     * entry; both entries close the popup before doing their work.
     */
    private void showPopupWindow(ImageView imageView, final FriendCircleBean bean) {
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_comment_zan, null);
        final TextView zanTV = (TextView) view.findViewById(R.id.zanTV);
        // hasUpvote is compared with the string "1"; any other value, including "0", is treated as
        // not yet upvoted.
        if (bean.hasUpvote.equals("1")) {
            zanTV.setText("取消");
        } else {
            zanTV.setText("赞");
        }
        // Passing true makes the popup focusable. Together with the transparent background set
        // below, this lets a touch outside the popup dismiss it.
        final PopupWindow popupWindow = new PopupWindow(view, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // Measuring with unspecified specs gives the content its natural size before it is shown,
        // which the offsets below need.
        popupWindow.getContentView().measure(0, 0);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int[] location = new int[2];
        imageView.getLocationOnScreen(location);
        // showAsDropDown starts at the anchor's bottom-left. With a popup 200 wide the x offset is
        // -230, which puts the popup's right edge 30px left of the button. With a popup 40 tall
        // and a button 60 tall the y offset is -50, so the popup's top sits at button top + 10 and
        // the two centres line up.
        popupWindow.showAsDropDown(imageView, -view.getMeasuredWidth() - 30, -(view.getMeasuredHeight() + imageView.getHeight()) / 2);
        final TextView commentTV = (TextView) view.findViewById(R.id.commentTV);
        //1.点赞或取消赞
        zanTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                if (bean.hasUpvote.equals("1")) {
                    // Withdraws the current user's upvote by posting to the downvote path with the
                    // user as upvoteArtistId.
                    String url = String.format("/society/%s/downvote", bean.getId());
                    HttpRequestParams params = new HttpRequestParams(url);
                    params.addBodyParameter("upvoteArtistId", ChatHelper.getInstance().getCurrentUserId());
                    HttpCallback<String> callback = new HttpCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            isChange = true;
                            // The count is changed here, but the list entry is removed in the
                            // runnable. Visibility below is decided by the count, so a zero
                            // count hides the names even if entries are still in the list.
                            bean.setUpvotes(bean.getUpvotes() - 1);
                            bean.setHasUpvote("0");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    zanTV.setText("赞");
                                    // Removes only the first entry matching the current user. The
                                    // break stops iterating right after the remove, so the
                                    // for-each loop never steps on the changed list.
                                    for (ArtistUpvoteBean artistUpvoteBean : bean.getUpvoteList()) {
                                        if (artistUpvoteBean.getUpvoteArtistId().equals(ChatHelper.getInstance().getCurrentUserId())) {
                                            bean.getUpvoteList().remove(artistUpvoteBean);
                                            break;
                                        }
                                    }
                                    //判断赞那里是否有信息，有则刷新
                                    if (bean.getUpvotes() == 0) {
                                        zanNamesTV.setText("");
                                        zanLayout.setVisibility(View.GONE);
                                    } else {
                                        String upvoteNames = "";
                                        for (ArtistUpvoteBean upvote : bean.getUpvoteList()) {
                                            upvoteNames += upvote.getUpvoteArtistName() + "，";
                                        }
                                        if (!TextUtils.isEmpty(upvoteNames)) {
                                            upvoteNames = upvoteNames.substring(0, upvoteNames.length() - 1);
                                        }
                                        zanNamesTV.setText(upvoteNames);
                                        zanLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    };
                    HttpHelper.post(params, callback);
                } else {
                    // Adds an upvote, sending both the post author and the current user.
                    String url = String.format("/society/%s/upvote", bean.getId());
                    HttpRequestParams params = new HttpRequestParams(url);
                    params.addBodyParameter("contentArtistId", bean.getArtistId());
                    params.addBodyParameter("upvoteArtistId", ChatHelper.getInstance().getCurrentUserId());
                    HttpCallback<String> callback = new HttpCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            // All state and label changes for an upvote run inside the
                            // runnable, on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    zanTV.setText("取消");
                                    isChange = true;
                                    // The row is shown without checking, since the count is at
                                    // least one after this upvote.
                                    zanLayout.setVisibility(View.VISIBLE);
                                    ArtistUpvoteBean artistUpvoteBean = new ArtistUpvoteBean();
                                    artistUpvoteBean.setUpvoteArtistId(ChatHelper.getInstance().getCurrentUserId());
                                    artistUpvoteBean.setUpvoteArtistName(ChatHelper.getInstance().getCurrentUser().nickName);
                                    bean.getUpvoteList().add(artistUpvoteBean);
                                    bean.setHasUpvote("1");
                                    bean.setUpvotes(bean.getUpvotes() + 1);
                                    // The label is appended to rather than rebuilt from the list.
                                    // An empty label becomes just the nickname, while "A" becomes
                                    // "A，" plus the nickname.
                                    if (TextUtils.isEmpty(zanNamesTV.getText())) {
                                        zanNamesTV.append(ChatHelper.getInstance().getCurrentUser().nickName);
                                    } else {
                                        zanNamesTV.append("，" + ChatHelper.getInstance().getCurrentUser().nickName);
                                    }

                                }
                            });

                        }
                    };
                    HttpHelper.post(params, callback);
                }
            }
        });

        //2.评论
        commentTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // A fresh dialog is created on each tap, so its confirm listener is bound to this
                // dialog's own text field.
                final CommentDialog commentDialog = new CommentDialog(ArtDetilsActy.this);
                commentDialog.show();
                commentDialog.getConfirmTV().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = String.format("society/%s/eval", bean.getId());
                        HttpRequestParams params = new HttpRequestParams(url);
                        params.addBodyParameter("contentArtistId", bean.getArtistId());
                        params.addBodyParameter("evalArtistId", ChatHelper.getInstance().getCurrentUserId());
                        // A top-level comment sends the fixed value "-1" here, whereas a reply
                        // sends the replied comment's author id.
                        params.addBodyParameter("atArtistId", "-1");
                        params.addBodyParameter("content", commentDialog.getEditText().getText().toString());
                        HttpCallback<String> callback = new HttpCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                isChange = true;
                                // The new entry is built locally from the dialog text rather than
                                // by reloading the post, so it appears without another info
                                // request.
                                ArtistEvalBean evalBean = new ArtistEvalBean();
                                evalBean.setEvalArtistName(ChatHelper.getInstance().getCurrentUser().nickName);
                                evalBean.setContent(commentDialog.getEditText().getText().toString());
                                evalBean.setContentArtistId(ChatHelper.getInstance().getCurrentUserId());
                                evalBean.setEvalArtistId(ChatHelper.getInstance().getCurrentUserId());
                                try {
                                    // The server-assigned id is read from the response's "id"
                                    // field. If that field is missing, the entry is kept without
                                    // an id, and the delete path later formats that id into its
                                    // URL.
                                    evalBean.setId(new JSONObject(result).getString("id"));
                                } catch (Exception e) {
                                }
                                bean.getEvalList().add(evalBean);
                                commentDialog.dismiss();
                                //刷新界面
                                if (adapter == null) {
                                    adapter = new CommentListAdapter(bean.getEvalList(), ArtDetilsActy.this);
                                    listView.setAdapter(adapter);
                                    listView.setVisibility(View.VISIBLE);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onBackError(String msg) {
                                super.onBackError(msg);
                                // On a server error the dialog closes and nothing is added to the
                                // list.
                                commentDialog.dismiss();
                            }
                        };
                        HttpHelper.post(params, callback);
                    }
                });

            }
        });
    }

    /**
     * 评论列表的点击（删除或回复）与长按（删除）事件
     */
    private void onItemClick() {
        // A long press on a comment offers deletion when the current user wrote the post or wrote
        // that comment.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                //自己的动态或自己的评论，长按可以删除评论
                if (bean.getArtistId().equals(ChatHelper.getInstance().getCurrentUserId()) || bean.getEvalList().get(i).getEvalArtistId().equals(ChatHelper.getInstance().getCurrentUserId())) {
                    final DeleteDialog deleteDialog = new DeleteDialog(ArtDetilsActy.this);
                    Window dialogWindow = deleteDialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    // Subtracting half the screen height turns the item's window y into an offset
                    // from the screen's middle, then half the dialog height and one item height
                    // are taken off. For an item at y 900 on a 1920 screen, with a dialog 200 tall
                    // and an item 100 tall, lp.y is 900 - 960 - 100 - 100 = -260.
                    lp.y = location[1] - screenHeight / 2 - deleteDialog.getHeight() / 2 - view.getMeasuredHeight();
                    dialogWindow.setAttributes(lp);
                    deleteDialog.show();
                    deleteDialog.setOnDeleteClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The index i is captured when the dialog opens. If the list shifts
                            // before delete is pressed, it points at a different comment.
                            String url = String.format("/society/%s/deleval", bean.getEvalList().get(i).getId());
                            HttpRequestParams params = new HttpRequestParams(url);
                            params.addBodyParameter("currentArtistId", ChatHelper.getInstance().getCurrentUserId());
                            HttpCallback<String> callback = new HttpCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    isDelete = true;
                                    // Removes by index and refreshes. Setting isDelete means
                                    // onDestroy refreshes both list screens, not only the
                                    // friend-circle list.
                                    bean.getEvalList().remove(i);
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onFinished() {
                                    // The dialog is dismissed in onFinished rather than onSuccess,
                                    // so it closes however the request ends.
                                    super.onFinished();
                                    deleteDialog.dismiss();
                                }
                            };
                            Log.e("params", params.toString());
                            HttpHelper.request(HttpMethod.POST, params, callback);
                        }
                    });
                }
                // Returning true consumes the long press, so the item click listener below does
                // not also fire for it.
                return true;
            }
        });
        // A tap on your own comment offers deletion; a tap on anyone else's comment opens a reply
        // dialog aimed at its author.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                //自己能删除自己的评论，可以回复别人的评论
                if (bean.getEvalList().get(position).getEvalArtistId().equals(ChatHelper.getInstance().getCurrentUserId())) {
                    final DeleteDialog deleteDialog = new DeleteDialog(ArtDetilsActy.this);
                    Window dialogWindow = deleteDialog.getWindow();
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    lp.y = location[1] - screenHeight / 2 - deleteDialog.getHeight() / 2 - view.getMeasuredHeight();
                    dialogWindow.setAttributes(lp);
                    deleteDialog.show();
                    deleteDialog.setOnDeleteClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Same deletion as the long-press path, keyed by the captured
                            // position.
                            String url = String.format("/society/%s/deleval", bean.getEvalList().get(position).getId());
                            HttpRequestParams params = new HttpRequestParams(url);
                            params.addBodyParameter("currentArtistId", ChatHelper.getInstance().getCurrentUserId());
                            HttpCallback<String> callback = new HttpCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    isDelete = true;
                                    bean.getEvalList().remove(position);
                                    adapter.notifyDataSetChanged();

                                }

                                @Override
                                public void onFinished() {
                                    super.onFinished();
                                    deleteDialog.dismiss();
                                }
                            };
                            Log.e("params", params.toString());
                            HttpHelper.request(HttpMethod.POST, params, callback);
                        }
                    });
                } else {
                    final CommentDialog dialog = new CommentDialog(ArtDetilsActy.this);
                    dialog.show();
                    // The hint names the author being replied to, taken from the tapped comment.
                    dialog.getEditText().setHint("回复" + bean.getEvalList().get(position).getEvalArtistName());
                    dialog.getConfirmTV().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = String.format("society/%s/eval", bean.getId());
                            HttpRequestParams params = new HttpRequestParams(url);
                            params.addBodyParameter("contentArtistId", bean.getArtistId());
                            params.addBodyParameter("evalArtistId", ChatHelper.getInstance().getCurrentUserId());
                            // This is the reply target; the top-level comment path sends "-1"
                            // instead.
                            params.addBodyParameter("atArtistId", bean.getEvalList().get(position).getEvalArtistId());
                            params.addBodyParameter("content", dialog.getEditText().getText().toString());
                            HttpCallback<String> callback = new HttpCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    isChange = true;
                                    ArtistEvalBean evalBean = new ArtistEvalBean();
                                    evalBean.setEvalArtistName(ChatHelper.getInstance().getCurrentUser().nickName);
                                    evalBean.setContent(dialog.getEditText().getText().toString());
                                    evalBean.setContentArtistId(ChatHelper.getInstance().getCurrentUserId());
                                    evalBean.setEvalArtistId(ChatHelper.getInstance().getCurrentUser().id);
                                    // The reply entry copies the target's id and name so the
                                    // adapter can show who was answered, and it is appended at the
                                    // end of the list, not next to the tapped comment.
                                    evalBean.setAtArtistId(bean.getEvalList().get(position).getEvalArtistId());
                                    evalBean.setAtArtistName(bean.getEvalList().get(position).getEvalArtistName());
                                    try {
                                        evalBean.setId(new JSONObject(result).getString("id"));
                                    } catch (Exception e) {
                                    }
                                    bean.getEvalList().add(evalBean);
                                    // The adapter cannot be null here, because a comment had to be
                                    // tapped to get this far.
                                    dialog.dismiss();
                                    //刷新界面
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onBackError(String msg) {
                                    super.onBackError(msg);
                                    dialog.dismiss();
                                }
                            };
                            HttpHelper.post(params, callback);
                        }
                    });
                }
            }
        });

    }


    /**
     * Binds every view the other methods write to and reads the post id; it must run before
     * anything that touches these fields.
     */
    private void initView() {
        headIV = (ImageView) findViewById(R.id.artistAvatarImg);
        nameTV = (TextView) findViewById(R.id.artistNameTv);
        createTV = (TextView) findViewById(R.id.createTimeTv);
        contentTV = (TextView) findViewById(R.id.circleContentTv);
        zanLayout = (RelativeLayout) findViewById(R.id.zanLayout);
        gridView = (GridView) findViewById(R.id.circleImgGridView);
        listView = (ListView) findViewById(R.id.evalListView);
        leftIV = (ImageView) findViewById(R.id.left);
        moreIV = (ImageView) findViewById(R.id.more);
        zanNamesTV = (TextView) findViewById(R.id.zanNamesTv);
        newIV = (ImageView) findViewById(R.id.new_button);
        seperateView = findViewById(R.id.seperate);
        id = getIntent().getStringExtra("data");
    }
}
