/*
 * Binds a list of ArtistProductBean items to recycled list rows and wires three actions on each
 * row. A row shows a product's cover, artist, category, spec, price, vote count, comment count and
 * date. The upvote button sends an upvote or downvote request, picked by the button's selected
 * state. Only on success does it change the bean's count and hasUpvote flag, on the UI thread, so
 * a later rebind shows the same state. The share button opens a ShareDialog, and the comment
 * button fetches product details before opening DiscussActivity or showing a login toast.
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
import com.zalralor.aoe.activity.index.bean.ArtWorkInfoBean;
import com.zalralor.aoe.activity.index.search.ShareDialog;
import com.zalralor.aoe.domain.ArtistProductBean;
import com.zalralor.aoe.domain.MixItem;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.EasyUtil;
import com.zalralor.aoe.util.ToastUtil;

import java.io.Serializable;
import java.util.List;

public class OpusListViewAdapter extends BaseAdapter {
    /**
     * The caller's list is kept by reference, not copied; getCount, getItem and getView all index
     * into it, so the caller's edits show after notifyDataSetChanged.
     */
    private List<ArtistProductBean> mDataList;
    private LayoutInflater mInflater;
    private Activity mActivity;

    /**
     * The activity is used to inflate rows and also as the context for the share dialog and the
     * discussion intent.
     */
    public OpusListViewAdapter(Activity context,
                               List<ArtistProductBean> list) {
        mInflater = LayoutInflater.from(context);
        this.mDataList = list;
        mActivity = context;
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
        // Row ids are just positions, so an id does not stay with an item if the list is
        // reordered.
        return position;
    }

    /**
     * Holds a row's child views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        ImageView authorIcon;
        TextView authorName;
        ImageView opusCover;
        TextView opusName;
        TextView opusType;
        TextView opusSize;
        TextView opusPrice;
        TextView laud;
        TextView discuss;
        TextView timetv;
        TextView share;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        final ArtistProductBean bean = mDataList.get(position);

        // Any positive hasUpvote counts as already voted, and zero or a negative value counts as
        // not voted.
        final boolean isAleadyUpvote;
        if (bean.hasUpvote > 0) {
            isAleadyUpvote = true;
        } else {
            isAleadyUpvote = false;
        }

        // A null convertView means no recycled row is available, so one is inflated and given a
        // new holder; otherwise the holder stored in the tag earlier is reused.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.opus_listview_item, null);
            holder = new ViewHolder();
            convertView.setTag(holder);

            holder.authorIcon = (ImageView) convertView.findViewById(R.id.author_icon);
            holder.authorName = (TextView) convertView.findViewById(R.id.author_name);
            holder.opusCover = (ImageView) convertView.findViewById(R.id.opus_cover);
            holder.opusName = (TextView) convertView.findViewById(R.id.opus_name);
            holder.opusType = (TextView) convertView.findViewById(R.id.opus_type);
            holder.opusSize = (TextView) convertView.findViewById(R.id.opus_size);
            holder.opusPrice = (TextView) convertView.findViewById(R.id.opus_price);
            holder.laud = (TextView) convertView.findViewById(R.id.laud);
            holder.discuss = (TextView) convertView.findViewById(R.id.discuss);
            holder.timetv = (TextView) convertView.findViewById(R.id.timetv);
            holder.share = (TextView) convertView.findViewById(R.id.share);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is set again on each call because a recycled row still shows the previous
        // item's data.
        EasyUtil.loadProductImage(holder.opusCover, bean.imageurl);
        EasyUtil.loadAvatar(holder.authorIcon, bean.artistId, bean.artistAvatar);
        holder.authorName.setText(bean.artistName);
        holder.opusName.setText(bean.productName);
        holder.opusType.setText(EasyUtil.getCategoryById(bean.category));
        holder.opusSize.setText(bean.productSpec);
        // The price is the currency sign followed by salePrice, so a salePrice of 120 shows as
        // "￥120".
        holder.opusPrice.setText("￥"+bean.salePrice);
        holder.laud.setSelected(isAleadyUpvote);
        holder.laud.setText(String.valueOf(bean.upvotes));
        holder.discuss.setText(String.valueOf(bean.comments));
        holder.timetv.setText(EasyUtil.getMMDDStr(bean.createTime));

        // Listeners are replaced on every bind so that a recycled row's buttons act on the current
        // bean, not on the bean the row showed before.
        holder.laud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The button's selected state decides which request is sent; it starts equal to
                // the bean's flag because setSelected was called from hasUpvote above.
                if (holder.laud.isSelected()) {
                    // 已经赞过，则取消点赞
                    String url = String.format("product/%s/downvote", bean.id);
                    HttpRequestParams params = new HttpRequestParams(url);
                    params.addBodyParameter("upvoteArtistId", ChatHelper.getInstance().getCurrentUserId());
                    HttpCallback callback = new HttpCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            // The view change is posted to the button so it runs on the UI thread,
                            // and the count drops only after the server accepts, so 5 becomes 4;
                            // on failure nothing changes.
                            holder.laud.post(new Runnable() {
                                @Override
                                public void run() {
                                    holder.laud.setText(String.valueOf(--bean.upvotes));
                                    bean.hasUpvote = 0;
                                    holder.laud.setSelected(false);
                                }
                            });
                        }
                    };

                    HttpHelper.post(params, callback);
                } else {
                    // 点赞
                    String url = String.format("product/%s/upvote", bean.id);
                    HttpRequestParams params = new HttpRequestParams(url);
                    // Unlike the downvote request, the upvote request also sends the id of the
                    // artist who owns the product.
                    params.addBodyParameter("contentArtistId", bean.artistId);
                    params.addBodyParameter("upvoteArtistId", ChatHelper.getInstance().getCurrentUserId());
                    HttpCallback callback = new HttpCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            holder.laud.post(new Runnable() {
                                @Override
                                public void run() {
                                    holder.laud.setText(String.valueOf(++bean.upvotes));
                                    bean.hasUpvote = 1;
                                    holder.laud.setSelected(true);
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
                // The share item carries content type 0 with the product's id and name, and the
                // dialog is built on the adapter's activity.
                MixItem mixItem = new MixItem();
                mixItem.setContentType(0);
                mixItem.setTitle(bean.productName);
                mixItem.setContentId(bean.id);
                ShareDialog dialog = new ShareDialog(mActivity, null, mixItem);
                dialog.show();
            }
        });


        holder.discuss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The product detail request is sent before the login check below, so it goes out
                // even for a user who is not logged in.
                String loadUrl = String.format("product/%s/info", bean.id);
                HttpRequestParams params = new HttpRequestParams(loadUrl);
                params.addBodyParameter("artistId", ChatHelper.getInstance().getCurrentUserId());

                HttpCallback<ArtWorkInfoBean> callback = new HttpCallback<ArtWorkInfoBean>() {
                    @Override
                    public void onSuccess(ArtWorkInfoBean result) {
                        ArtWorkInfoBean beanDetail = result;
                        // A current user id of "-1" is treated as not logged in; a toast asks the
                        // user to log in and no screen is opened.
                        if (ChatHelper.getInstance().getCurrentUserId().equals("-1")) {
                            ToastUtil.showToast("请先登录");
                        } else {
                            /** 跳转至评论页面 */
                            Intent intent = new Intent(mActivity, DiscussActivity.class);
                            intent.putExtra("productid", beanDetail.getId());
                            intent.putExtra("artistid", String.valueOf(beanDetail.getArtistId()));
                            // The cast needs the returned evaluation list to implement
                            // Serializable, and its items must also be serializable for the intent
                            // to be delivered.
                            intent.putExtra("evalist", (Serializable) beanDetail.getEvalList());
                            intent.putExtra("type", 0);
                            mActivity.startActivity(intent);
                        }

                    }
                };

                HttpHelper.get(params, callback);

            }
        });


        return convertView;
    }

}
