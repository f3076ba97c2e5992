/*
 * Shows a list of articles, one row per bean, and lets the user upvote, share or discuss each
 * article. getView fills a cached ViewHolder from the bean at that position and attaches click
 * listeners. The upvote control posts either an upvote or a downvote, depending on the row's
 * selected state. On success it changes that bean's count and flag and calls notifyDataSetChanged,
 * so every row is bound again from the shared list. Discuss fetches the article's details first,
 * then opens DiscussActivity with its comment list.
 */
package com.zalralor.aoe.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.index.DiscussActivity;
import com.zalralor.aoe.activity.index.bean.ArticleInfoBean;
import com.zalralor.aoe.activity.index.search.ShareDialog;
import com.zalralor.aoe.domain.MixItem;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.EasyUtil;
import com.zalralor.aoe.util.ToastUtil;

import java.io.Serializable;
import java.util.List;

public class ArticleListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Holds the caller's list by reference, so the upvote callbacks write straight into the
     * caller's beans, and items the caller adds appear after notifyDataSetChanged.
     */
    private List<ArticleInfoBean> mDataList;
    private Activity mActiviy;

    public ArticleListAdapter(Activity activity, List<ArticleInfoBean> list) {
        mInflater = LayoutInflater.from(activity);
        mDataList = list;
        mActiviy = activity;
    }

    @Override
    public int getCount() {
        // The list must not be null; an empty list gives an empty view with no rows.
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items are inserted or removed before
        // a row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ArticleInfoBean bean = mDataList.get(position);
        final ViewHolder holder;
        if (convertView == null) {
            // With a null root, the layout_ attributes on the item layout's root element are not
            // applied, and the ListView uses its default row params.
            convertView = mInflater.inflate(R.layout.article_listview_item, null);
            holder = new ViewHolder();
            // The tag is set before the fields are filled, which is harmless because it is the
            // same holder object that gets filled below.
            convertView.setTag(holder);
            holder.authorIcon = (ImageView) convertView.findViewById(R.id.author_icon);
            holder.authorName = (TextView) convertView.findViewById(R.id.author_name);
            holder.opusCover = (ImageView) convertView.findViewById(R.id.opus_cover);
            holder.title = (TextView) convertView.findViewById(R.id.content);
            holder.timetv = (TextView) convertView.findViewById(R.id.timetv);
            holder.content = (TextView) convertView.findViewById(R.id.content1);
            holder.laud = (TextView) convertView.findViewById(R.id.laud);
            holder.discuss = (TextView) convertView.findViewById(R.id.discuss);
            holder.share = (TextView) convertView.findViewById(R.id.share);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any positive hasUpvote counts as already upvoted, e.g. 1 selects the thumb and 0 clears
        // it.
        boolean isAleadyUpvote = bean.getHasUpvote() > 0 ? true : false;
        EasyUtil.loadArticleImage(holder.opusCover, bean.getImageurl());
        EasyUtil.loadAvatar(holder.authorIcon, String.valueOf(bean.getArtistId()), bean.getArtistAvatar());
        holder.authorName.setText(bean.getArtistName());
        holder.timetv.setText(EasyUtil.getTimeStr(bean.getCreateTime()));
        holder.title.setText(bean.getArticleTitle());
        holder.content.setText(bean.getContent());
        holder.laud.setSelected(isAleadyUpvote);
        holder.laud.setText(String.valueOf(bean.getUpvotes()));
        holder.discuss.setText(String.valueOf(bean.getComments()));

        // The alias refers to the same holder. Listeners are replaced on every bind, so the
        // captured bean always matches the row's current content.
        final ViewHolder viewHolder = holder;
        holder.laud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch follows the view's selected state, which is set from the bean on bind,
                // and the rows are bound again after each successful request.
                if (viewHolder.laud.isSelected()) {
                    String url = String.format("article/%s/downvote", bean.getId());
                    HttpRequestParams params = new HttpRequestParams(url);
                    // A downvote sends only the current user, while an upvote also sends the
                    // article's author.
                    params.addBodyParameter("upvoteArtistId", ChatHelper.getInstance().getCurrentUserId());
                    HttpCallback callback = new HttpCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            // post runs the update on the UI thread, whatever thread onSuccess is
                            // called on, because notifyDataSetChanged must run there.
                            holder.laud.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The bean is updated and the rows are bound again from it,
                                    // so a row since reused for another article shows that one.
                                    // For example, 5 upvotes becomes 4.
                                    int size = bean.getUpvotes();
                                    bean.setUpvotes(size - 1);
                                    bean.setHasUpvote(0);
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    };
                    // Only onSuccess is overridden, so a failed request leaves the count and the
                    // selected state as they were.
                    HttpHelper.post(params, callback);
                } else {
                    String url = String.format("article/%s/upvote", bean.getId());
                    HttpRequestParams params = new HttpRequestParams(url);
                    // The article author's id is sent as a string because getArtistId is converted
                    // with String.valueOf.
                    params.addBodyParameter("contentArtistId", String.valueOf(bean.getArtistId()));
                    params.addBodyParameter("upvoteArtistId", ChatHelper.getInstance().getCurrentUserId());

                    HttpCallback callback = new HttpCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            holder.laud.post(new Runnable() {
                                @Override
                                public void run() {
                                    // For example, 5 upvotes becomes 6 and hasUpvote becomes 1, so
                                    // the next bind shows the thumb selected.
                                    int size = bean.getUpvotes();
                                    bean.setUpvotes(size + 1);
                                    bean.setHasUpvote(1);
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    };
                    HttpHelper.post(params, callback);
                }
            }
        });

        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享只能是一种 1是专栏 0是作品
                MixItem mixItem = new MixItem();
                // Only the type, id and title are filled in, and the dialog gets null as its
                // second argument.
                mixItem.setContentType(1);
                mixItem.setContentId(bean.getId());
                mixItem.setTitle(bean.getArticleTitle());
                new ShareDialog(mActiviy, null, mixItem).show();
            }
        });

        holder.discuss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The details are fetched fresh, so the comment list handed on comes from the
                // server and not from the list bean.
                String loadUrl = String.format("article/%s/info", bean.getId());
                HttpRequestParams params = new HttpRequestParams(loadUrl);
                params.addBodyParameter("artistId", ChatHelper.getInstance().getCurrentUserId());
                HttpCallback<ArticleInfoBean> callback = new HttpCallback<ArticleInfoBean>() {
                    @Override
                    public void onSuccess(ArticleInfoBean result) {
                        ArticleInfoBean beanDetail = result;
                        // The login check runs only after the GET has completed, so a user whose
                        // id is "-1" still triggers the request before seeing the "please log in"
                        // toast.
                        if (ChatHelper.getInstance().getCurrentUserId().equals("-1")) {
                            ToastUtil.showToast("请先登录");
                        } else {
                            Intent intent = new Intent(mActiviy, DiscussActivity.class);
                            intent.putExtra("productid", beanDetail.getId());
                            intent.putExtra("artistid", String.valueOf(beanDetail.getArtistId()));
                            // The cast requires the eval list object to actually be Serializable;
                            // otherwise it throws ClassCastException before the activity starts.
                            intent.putExtra("evalist", (Serializable) beanDetail.getEvalList());
                            // Type 1 marks an article for DiscussActivity; MixListViewAdapter
                            // passes 0 for products.
                            intent.putExtra("type", 1);
                            mActiviy.startActivity(intent);
                        }

                    }
                };
                HttpHelper.get(params, callback);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's views so that findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        ImageView authorIcon;
        TextView authorName;
        ImageView opusCover;
        TextView share;
        TextView title;
        TextView timetv;
        TextView content;
        TextView laud;
        TextView discuss;
    }
}
