/*
 * Binds friend-circle posts to list rows and turns taps on a row into network calls that change
 * the same beans in place. getView fills each recycled row from one FriendCircleBean: author name,
 * time, text, the joined names of upvoters, the avatar, an image grid and a nested comment list
 * with its own adapter. Upvote toggling, commenting, replying and comment deletion post through
 * HttpHelper. On success they edit the bean's lists, counters and flags, then refresh an adapter
 * so the row is redrawn from the changed data. The expanded or collapsed comment state is stored
 * on the bean, so it outlives row recycling.
 */
package com.zalralor.aoe.activity.art.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.art.bean.FriendCircleBean;
import com.zalralor.aoe.activity.index.bean.ArtistEvalBean;
import com.zalralor.aoe.activity.index.bean.ArtistUpvoteBean;
import com.zalralor.aoe.activity.my.UserHomePageActivity;
import com.zalralor.aoe.activity.utils.ShowPhotoActivity;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.EasyUtil;
import com.zalralor.aoe.widget.CommentDialog;
import com.zalralor.aoe.widget.DeleteDialog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.image.ImageOptions;

/**
 * description: 朋友圈的帖子列表adapter
 */
public class FriendCircleAdapter extends BaseAdapter {

    /**
     * Kept by reference from the caller. The adapter edits the beans inside it (upvote lists,
     * comment lists, flags) but never adds or removes posts, so positions stay stable.
     */
    private List<FriendCircleBean> mDataList;
    private LayoutInflater mInflater;

    private ImageOptions imageOptions;
    /**
     * Holds the same object as mContext. It is used for dialogs, child adapters and the photo
     * viewer, while mContext opens the user home page.
     */
    private Context context;

    private Context mContext;

    /**
     * Supplied by the caller. screenHeight is used to shift the delete dialog's window vertically.
     */
    private int screenWidth;
    private int screenHeight;

    public FriendCircleAdapter(Context context, List<FriendCircleBean> mDataList, int screenHeight, int screenWidth) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mDataList = mDataList;
        this.screenHeight = screenHeight;
        this.mContext = context;
        this.screenWidth = screenWidth;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered. The holder keeps the looked-up
        // children in the view's tag, so reuse skips findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // With a null root, the layout params declared on the item layout's root are not
            // applied.
            convertView = mInflater.inflate(R.layout.friend_circle_item, null);
            viewHolder.artistAvatarImg = (ImageView) convertView.findViewById(R.id.artistAvatarImg);
            viewHolder.artistNameTv = (TextView) convertView.findViewById(R.id.artistNameTv);
            viewHolder.createTimeTv = (TextView) convertView.findViewById(R.id.createTimeTv);
            viewHolder.circleContentTv = (TextView) convertView.findViewById(R.id.circleContentTv);
            viewHolder.zanNamesTv = (TextView) convertView.findViewById(R.id.zanNamesTv);
            viewHolder.evalListView = (ListView) convertView.findViewById(R.id.evalListView);
            viewHolder.circleImgGridView = (GridView) convertView.findViewById(R.id.circleImgGridView);
            viewHolder.zanLayout = (RelativeLayout) convertView.findViewById(R.id.zanLayout);
            viewHolder.newIV = (ImageView) convertView.findViewById(R.id.new_button);
            viewHolder.seeMoreTV = (TextView) convertView.findViewById(R.id.see_more);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A recycled row still shows the previous post, so each view below has its visibility
        // reset on every call.
        final FriendCircleBean bean = mDataList.get(position);
        // 艺术家昵称
        viewHolder.artistNameTv.setText(bean.getArtistName());

        // 创建时间
        final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        // The pattern drops the year and seconds and uses the device's default time zone.
        String createTimeStr = sdf.format(bean.getCreateTime());
        viewHolder.createTimeTv.setText(createTimeStr);

        // 文本内容
        viewHolder.circleContentTv.setText(bean.getContent());

        // Names are joined with a full-width comma and the trailing one is cut. Upvoters A and B
        // give "A，B，", then "A，B".
        String upvoteNames = "";
        // The counter, not the list, decides whether the block is hidden, so the two have to
        // agree.
        if (bean.getUpvotes() == 0) {
            // 无点赞则隐藏
            viewHolder.zanNamesTv.setText("");
            viewHolder.zanLayout.setVisibility(View.GONE);
        } else {
            for (ArtistUpvoteBean upvote : bean.getUpvoteList()) {
                upvoteNames = upvoteNames + upvote.getUpvoteArtistName() + "，";
            }
            // If the counter is non-zero but the list is empty, this guard keeps substring from
            // receiving an end index of -1.
            if (!TextUtils.isEmpty(upvoteNames)) {
                upvoteNames = upvoteNames.substring(0, upvoteNames.length() - 1);
            }
            viewHolder.zanNamesTv.setText(upvoteNames);
            viewHolder.zanLayout.setVisibility(View.VISIBLE);
        }

        // 头像
        EasyUtil.loadAvatar(viewHolder.artistAvatarImg, bean.getArtistId(), bean.getArtistAvatar());
        viewHolder.artistAvatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A current user id of "-1" marks a guest, and nothing happens. Tapping one's own
                // avatar also does nothing. Any other tap opens the author's home page with the id
                // passed as a string.
                String userId = String.valueOf(bean.getArtistId());
                if ("-1".equals(ChatHelper.getInstance().getCurrentUserId())) {
                    //当前是游客身份

                } else if (userId.equals(ChatHelper.getInstance().getCurrentUserId())) {
                    //同一名人身份
                    return;
                } else {
                    //跳转个人主页
                    Intent intent = new Intent(mContext, UserHomePageActivity.class);
                    intent.putExtra("userId", userId);
                    mContext.startActivity(intent);
                }
            }
        });

        /**朋友圈图片**/
        if (bean.getImages() != null && bean.getImages().size() > 0) {
            viewHolder.circleImgGridView.setVisibility(View.VISIBLE);
            // A new grid adapter is built on each bind, because the recycled grid may still hold
            // another post's images.
            ImageViewGridAdapter adapter = new ImageViewGridAdapter(bean.getImages(), context);
            viewHolder.circleImgGridView.setAdapter(adapter);
        } else {
            viewHolder.circleImgGridView.setVisibility(View.GONE);
        }

        // Hidden by default. It is shown again only when the comment list below has more than five
        // entries.
        viewHolder.seeMoreTV.setVisibility(View.GONE);
        viewHolder.newIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the small upvote/comment popup anchored to this button.
                showPopupWindow(viewHolder.newIV, bean, position, viewHolder);
            }
        });
        /**评论表列表**/
        if (bean.getEvalList() != null && bean.getEvalList().size() > 0) {
            viewHolder.evalListView.setVisibility(View.VISIBLE);
            // Final so the callbacks below can switch its see-more mode and refresh just this
            // inner list without rebinding the whole row.
            final CommentListAdapter adapter = new CommentListAdapter(bean.getEvalList(), context);  // 评论表列表
            viewHolder.evalListView.setAdapter(adapter);

            // Alias of the row's holder, captured by the delete callbacks to hide the see-more
            // link.
            final ViewHolder holder = viewHolder;
            viewHolder.evalListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, final View view, final int i, long id) {
                    //删除评论
                    if (bean.getArtistId().equals(ChatHelper.getInstance().getCurrentUserId()) || bean.getEvalList().get(i).getEvalArtistId().equals(ChatHelper.getInstance().getCurrentUserId())) {
                        final DeleteDialog deleteDialog = new DeleteDialog(context);
                        //调整dialog 的位置
                        Window dialogWindow = deleteDialog.getWindow();
                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                        int[] location = new int[2];
                        view.getLocationInWindow(location);
                        // Worked example: a row at window y 1200 on a 1920-high screen, with
                        // getHeight() returning 300 and a row height of 100, gives 1200 - 960 -
                        // 150 - 100 = -10.
                        lp.y = location[1] - screenHeight / 2 - deleteDialog.getHeight() / 2 - view.getMeasuredHeight(); // 新位置Y坐标
                        dialogWindow.setAttributes(lp);

                        deleteDialog.show();
                        deleteDialog.setOnDeleteClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Index i picks the comment when delete is tapped, and the same
                                // index is removed from the list on success.
                                String url = String.format("/society/%s/deleval", bean.getEvalList().get(i).getId());
                                HttpRequestParams params = new HttpRequestParams(url);
                                // The current user's id goes in the body as currentArtistId.
                                params.addBodyParameter("currentArtistId", ChatHelper.getInstance().getCurrentUserId());
                                HttpCallback<String> callback = new HttpCallback<String>() {
                                    @Override
                                    public void onSuccess(String result) {
                                        bean.getEvalList().remove(i);
                                        // The toggle only exists above five comments. Dropping
                                        // from 6 to 5 hides it and resets the collapse state on
                                        // both the bean and the inner adapter.
                                        if (bean.getEvalList().size() <= 5) {
                                            holder.seeMoreTV.setVisibility(View.GONE);
                                            bean.setSeeMore(false);
                                            adapter.setSeeMore(false);
                                        }
                                        // Only the inner list refreshes here. The outer adapter is
                                        // not notified.
                                        adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFinished() {
                                        super.onFinished();
                                        // The dialog is closed in onFinished rather than in
                                        // onSuccess.
                                        deleteDialog.dismiss();
                                    }
                                };
                                HttpHelper.request(HttpMethod.POST, params, callback);
                            }
                        });
                    }
                    return true;
                }
            });

            // Tapping one's own comment offers deletion, as a long press does. Tapping anyone
            // else's comment opens a reply dialog.
            viewHolder.evalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int pos, long id) {
                    // 删除评论
                    if (bean.getEvalList().get(pos).getEvalArtistId().equals(ChatHelper.getInstance().getCurrentUserId())) {
                        final DeleteDialog deleteDialog = new DeleteDialog(context);
                        //调整dialog 的位置
                        Window dialogWindow = deleteDialog.getWindow();
                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                        int[] location = new int[2];
                        view.getLocationInWindow(location);
                        lp.y = location[1] - screenHeight / 2 - deleteDialog.getHeight() / 2 - view.getMeasuredHeight(); // 新位置Y坐标
                        dialogWindow.setAttributes(lp);

                        deleteDialog.show();
                        deleteDialog.setOnDeleteClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String url = String.format("/society/%s/deleval", bean.getEvalList().get(pos).getId());
                                HttpRequestParams params = new HttpRequestParams(url);
                                params.addBodyParameter("currentArtistId", ChatHelper.getInstance().getCurrentUserId());
                                HttpCallback<String> callback = new HttpCallback<String>() {
                                    @Override
                                    public void onSuccess(String result) {
                                        bean.getEvalList().remove(pos);
                                        if (bean.getEvalList().size() <= 5) {
                                            holder.seeMoreTV.setVisibility(View.GONE);
                                            bean.setSeeMore(false);
                                            adapter.setSeeMore(false);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFinished() {
                                        super.onFinished();
                                        deleteDialog.dismiss();
                                    }
                                };
                                HttpHelper.request(HttpMethod.POST, params, callback);
                            }
                        });

                    } else {
                        // 回复评论
                        final CommentDialog dialog = new CommentDialog(context);
                        dialog.show();
                        dialog.getEditText().setHint("回复" + bean.getEvalList().get(pos).getEvalArtistName());

                        dialog.getConfirmTV().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = String.format("society/%s/eval", bean.getId());
                                HttpRequestParams params = new HttpRequestParams(url);
                                params.addBodyParameter("contentArtistId", bean.getArtistId());
                                params.addBodyParameter("evalArtistId", ChatHelper.getInstance().getCurrentUserId());
                                // A reply targets the tapped comment's author. Top-level comments
                                // from the popup send "-1" here instead.
                                params.addBodyParameter("atArtistId", bean.getEvalList().get(pos).getEvalArtistId());
                                params.addBodyParameter("content", dialog.getEditText().getText().toString());
                                HttpCallback<String> callback = new HttpCallback<String>() {
                                    @Override
                                    public void onSuccess(String result) {
                                        // A local comment is built from the current user and the
                                        // dialog's text, so the reply appears without reloading.
                                        ArtistEvalBean evalBean = new ArtistEvalBean();
                                        evalBean.setEvalArtistName(ChatHelper.getInstance().getCurrentUser().nickName);
                                        evalBean.setContent(dialog.getEditText().getText().toString());
                                        evalBean.setContentArtistId(ChatHelper.getInstance().getCurrentUserId());
                                        evalBean.setEvalArtistId(ChatHelper.getInstance().getCurrentUser().id);
                                        evalBean.setAtArtistId(bean.getEvalList().get(pos).getEvalArtistId());
                                        evalBean.setAtArtistName(bean.getEvalList().get(pos).getEvalArtistName());
                                        try {
                                            // The server's id is read from the JSON "id" field. If
                                            // parsing fails, the id stays unset and the comment is
                                            // still added.
                                            evalBean.setId(new JSONObject(result).getString("id"));
                                        } catch (Exception e) {
                                        }

                                        bean.getEvalList().add(evalBean);
                                        dialog.dismiss();
                                        // The outer refresh makes getView build a fresh
                                        // CommentListAdapter from the grown list.
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onBackError(String msg) {
                                        // On an error reply only the dialog closes, and the list
                                        // is left as it was.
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

            // The toggle appears only above five comments. The inner adapter's see-more mode is
            // restored from the flag saved on the bean.
            if (bean.getEvalList().size() > 5) {
                viewHolder.seeMoreTV.setVisibility(View.VISIBLE);

                if (bean.isSeeMore()) {
                    //展开更多评论
                    adapter.setSeeMore(true);
                    viewHolder.seeMoreTV.setText("收起");
                } else {
                    //收起更多评论
                    adapter.setSeeMore(false);
                    viewHolder.seeMoreTV.setText("查看更多");
                }
                adapter.notifyDataSetChanged();
                viewHolder.seeMoreTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The state is flipped on the bean and the adapter together, so the choice
                        // survives when getView rebinds this row.
                        boolean isSeeMore = bean.isSeeMore();
                        if (isSeeMore) {
                            //点击收起
                            bean.setSeeMore(false);
                            adapter.setSeeMore(false);
                            holder.seeMoreTV.setText("查看更多");
                        } else {
                            //点击展开
                            bean.setSeeMore(true);
                            adapter.setSeeMore(true);
                            holder.seeMoreTV.setText("收起");
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        } else {
            viewHolder.evalListView.setVisibility(View.GONE);
        }

        // The position parameter here is the tapped image's index, not the post's position.
        viewHolder.circleImgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context,ShowPhotoActivity.class);
                intent.putExtra("index", position);
                // The cast requires the runtime image list to be Serializable. Otherwise it throws
                // ClassCastException.
                intent.putExtra("pathList", (Serializable) bean.getImages());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Builds a popup beside the anchor offering upvote (or cancel) and comment for one post. Both
     * actions change the bean and refresh the outer list once the server accepts the request.
     */
    private void showPopupWindow (ImageView imageView, final FriendCircleBean bean, final int position, final ViewHolder viewHolder) {
        View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_comment_zan, null);
        final TextView zanTV = (TextView) view.findViewById(R.id.zanTV);
        // A hasUpvote of "1" means the current user has already upvoted the post. The field must
        // be non-null because equals is called on it.
        if(bean.hasUpvote.equals("1")){
            zanTV.setText("取消");
        } else {
            zanTV.setText("赞");
        }
        // The last argument makes the popup focusable, so it takes touches and the back key while
        // open.
        final PopupWindow popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setTouchable(true);
        // MeasureSpec 0 is UNSPECIFIED, so the content gets its natural size before it is shown,
        // which the offsets below rely on.
        popupWindow.getContentView().measure(0, 0);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        int[] location = new int[2];
        imageView.getLocationOnScreen(location);
        // showAsDropDown starts at the anchor's bottom-left. Example: a 200-wide, 100-high popup
        // next to a 60-high anchor gives xoff -230, so it ends 30 px left of the anchor. The yoff
        // is -80, which lifts its top 20 px above the anchor's top and centres both vertically.
        popupWindow.showAsDropDown(imageView, -view.getMeasuredWidth() - 30, -(view.getMeasuredHeight() + imageView.getHeight())/2);

        final TextView commentTV = (TextView) view.findViewById(R.id.commentTV);
        zanTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                if(bean.hasUpvote.equals("1")){
                    // 取消点赞
                    String url = String.format("/society/%s/downvote", bean.getId());

                    HttpRequestParams params = new HttpRequestParams(url);
                    params.addBodyParameter("upvoteArtistId", ChatHelper.getInstance().getCurrentUserId());
                    HttpCallback<String> callback = new HttpCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            // The label change is queued on the view's own message queue.
                            zanTV.post(new Runnable() {
                                @Override
                                public void run() {
                                    zanTV.setText("赞");
                                }
                            });
                            // The counter, the flag and the list are all updated so that getView
                            // stays consistent with them.
                            bean.setUpvotes(bean.getUpvotes() - 1);
                            bean.setHasUpvote("0");
                            // The iterator's remove allows deleting entries while looping without
                            // a ConcurrentModificationException. Every entry carrying the current
                            // user's id is dropped.
                            Iterator<ArtistUpvoteBean> iterator = bean.getUpvoteList().iterator();
                            while (iterator.hasNext()) {
                                if (iterator.next().getUpvoteArtistId().equals(ChatHelper.getInstance().getCurrentUserId())) {
                                    iterator.remove();
                                }
                            }
                            // The outer refresh rebuilds the joined names and hides the block when
                            // the count reaches zero.
                            notifyDataSetChanged();
                        }
                    };
                    HttpHelper.post(params, callback);
                } else {
                    // 点赞
                    String url = String.format("/society/%s/upvote", bean.getId());

                    HttpRequestParams params = new HttpRequestParams(url);
                    // An upvote sends both the post's author and the current user, while
                    // cancelling sends only the current user.
                    params.addBodyParameter("contentArtistId", bean.getArtistId());
                    params.addBodyParameter("upvoteArtistId", ChatHelper.getInstance().getCurrentUserId());
                    HttpCallback<String> callback = new HttpCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            zanTV.post(new Runnable() {
                                @Override
                                public void run() {
                                    zanTV.setText("取消");
                                }
                            });

                            // The new entry carries only the id and nickname, which are the fields
                            // getView reads for the names line.
                            ArtistUpvoteBean artistUpvoteBean = new ArtistUpvoteBean();
                            artistUpvoteBean.setUpvoteArtistId(ChatHelper.getInstance().getCurrentUserId());
                            artistUpvoteBean.setUpvoteArtistName(ChatHelper.getInstance().getCurrentUser().nickName);
                            bean.getUpvoteList().add(artistUpvoteBean);
                            bean.setHasUpvote("1");
                            bean.setUpvotes(bean.getUpvotes() + 1);
                            // As in the cancel path, getView rebuilds the names from the list, in
                            // whichever row now shows this post.
                            notifyDataSetChanged();
                        }
                    };
                    HttpHelper.post(params, callback);
                }
            }
        });

        // Posts a top-level comment on the post. atArtistId is "-1", unlike a reply, which sends
        // the target author's id.
        commentTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                final CommentDialog commentDialog = new CommentDialog(context);
                commentDialog.show();
                commentDialog.getConfirmTV().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = String.format("society/%s/eval", bean.getId());
                        HttpRequestParams params = new HttpRequestParams(url);
                        params.addBodyParameter("contentArtistId", bean.getArtistId());
                        params.addBodyParameter("evalArtistId", ChatHelper.getInstance().getCurrentUserId());
                        params.addBodyParameter("atArtistId", "-1");
                        params.addBodyParameter("content", commentDialog.getEditText().getText().toString());
                        HttpCallback<String> callback = new HttpCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                ArtistEvalBean evalBean = new ArtistEvalBean();
                                evalBean.setEvalArtistName(ChatHelper.getInstance().getCurrentUser().nickName);
                                evalBean.setContent(commentDialog.getEditText().getText().toString());
                                evalBean.setContentArtistId(ChatHelper.getInstance().getCurrentUserId());
                                // Both the content and the evaluating artist ids are set from the
                                // current user id here.
                                evalBean.setEvalArtistId(ChatHelper.getInstance().getCurrentUserId());
                                try {
                                    evalBean.setId(new JSONObject(result).getString("id"));
                                } catch (Exception e) {
                                }

                                // If the post had no comments, its comment list was hidden. The
                                // outer refresh lets getView show it again with the new entry.
                                bean.getEvalList().add(evalBean);
                                commentDialog.dismiss();

                                notifyDataSetChanged();
                            }

                            @Override
                            public void onBackError(String msg) {
                                super.onBackError(msg);
                                // On an error reply only the dialog is closed, and nothing is
                                // added.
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
     * Caches one row's child views. It is stored in the row's tag and read back whenever the row
     * is recycled.
     */
    static class ViewHolder {
        /*** 艺术家头像 ***/
        ImageView artistAvatarImg;
        /*** 艺术家昵称 ***/
        TextView artistNameTv;
        /*** 该条朋友圈创建时间 ***/
        TextView createTimeTv;
        /*** 朋友圈内容 ***/
        TextView circleContentTv;
        /*** 点赞名字 ***/
        TextView zanNamesTv;
        /*** 评论列表 ***/
        ListView evalListView;
        /*** 图片动态布局 ***/
        GridView circleImgGridView;
        /**
         * Wraps the names line and is hidden whenever the upvote count is zero.
         */
        RelativeLayout zanLayout;

        /**
         * newIV opens the upvote/comment popup. seeMoreTV toggles between the collapsed and the
         * full comment list.
         */
        ImageView newIV;
        TextView seeMoreTV;
    }

}
