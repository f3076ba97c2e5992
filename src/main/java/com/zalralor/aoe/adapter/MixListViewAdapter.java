/*
 * Shows products and articles together in one row layout, choosing the image loader, the visible
 * fields and the server paths from each item's content type. A content type equal to 0 is treated
 * as a product and any other value as an article. The upvote control toggles through POST
 * requests, and on success it updates the shared bean and calls notifyDataSetChanged so every row
 * is bound again. Tapping the avatar opens another user's home page, tapping the cover opens a
 * full-size image, and discuss goes through loadDatail to fetch details before opening
 * DiscussActivity.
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
import com.zalralor.aoe.activity.ShowBigImageActivity;
import com.zalralor.aoe.activity.index.DiscussActivity;
import com.zalralor.aoe.activity.index.bean.ArtWorkInfoBean;
import com.zalralor.aoe.activity.index.bean.ArticleInfoBean;
import com.zalralor.aoe.activity.index.search.ShareDialog;
import com.zalralor.aoe.activity.my.UserHomePageActivity;
import com.zalralor.aoe.domain.MixItem;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpContants;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.EasyUtil;
import com.zalralor.aoe.util.ToastUtil;

import java.io.Serializable;
import java.util.List;

public class MixListViewAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * The list is held by reference; upvote callbacks change its items in place.
     */
    private List<MixItem> mDataList;
    private Activity mActivity;

    public MixListViewAdapter(Activity activity, List<MixItem> list) {
        mInflater = LayoutInflater.from(activity);
        mDataList = list;
        mActivity = activity;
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
        // The id is just the position, so it is not stable when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final MixItem bean = mDataList.get(position);
        // Any positive hasUpvote counts as already upvoted.
        boolean isAleadyUpvote = bean.getHasUpvote() > 0 ? true : false;
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.mix_listview_item, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.authorIcon = (ImageView) convertView.findViewById(R.id.author_icon);
            holder.authorName = (TextView) convertView.findViewById(R.id.author_name);
            holder.opusCover = (ImageView) convertView.findViewById(R.id.opus_cover);
            holder.opusName = (TextView) convertView.findViewById(R.id.opus_name);
            holder.opusSize = (TextView) convertView.findViewById(R.id.opus_size);
            holder.opusPrice = (TextView) convertView.findViewById(R.id.opus_price);
            holder.laud = (TextView) convertView.findViewById(R.id.laud);
            holder.discuss = (TextView) convertView.findViewById(R.id.discuss);
            holder.timetv = (TextView) convertView.findViewById(R.id.timetv);
            holder.share = (TextView) convertView.findViewById(R.id.share);
            holder.content = (TextView) convertView.findViewById(R.id.content);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A reused row may last have shown the other type, so each branch sets every type-specific
        // view's visibility explicitly.
        if (bean.getContentType().equals(0)) {
            EasyUtil.loadProductImage(holder.opusCover, bean.getImageurl());
            holder.opusSize.setVisibility(View.VISIBLE);
            holder.opusPrice.setVisibility(View.VISIBLE);
            // The spec is shown with a "cm" suffix, e.g. "60x80" shows as "60x80cm".
            holder.opusSize.setText(bean.getProductSpec() + "cm");
            // An isOpenSale of "0" shows the price, e.g. salePrice 1200 gives "¥1200". Any other
            // value, including null, shows "price kept secret".
            if ("0".equals(bean.getIsOpenSale())) {
                holder.opusPrice.setText("¥" + bean.getSalePrice());
            } else {
                holder.opusPrice.setText("价格保密");
            }
            holder.content.setVisibility(View.GONE);

        } else {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(bean.getContent());
            EasyUtil.loadArticleImage(holder.opusCover, bean.getImageurl());
            holder.opusSize.setVisibility(View.GONE);
            holder.opusPrice.setVisibility(View.GONE);

        }
        EasyUtil.loadAvatar(holder.authorIcon, String.valueOf(bean.getArtistId()), bean.getArtistAvatar());
        holder.authorName.setText(bean.getArtistName());
        holder.opusName.setText(bean.getTitle());
        holder.laud.setSelected(isAleadyUpvote);
        holder.laud.setText(String.valueOf(bean.getUpvotes()));
        holder.discuss.setText(String.valueOf(bean.getComments()));
        holder.timetv.setText(EasyUtil.getTimeStr(bean.getCreateTime()));


        // A logged-out user ("-1") gets no response, tapping one's own avatar does nothing, and
        // any other author's avatar opens their home page with their id as a string.
        holder.authorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = String.valueOf(bean.getArtistId());
                if ("-1".equals(ChatHelper.getInstance().getCurrentUserId())) {
                    return;
                } else if (userId.equals(ChatHelper.getInstance().getCurrentUserId())) {
                    // 自己的头像不跳转
                } else {
                    Intent intent = new Intent(mActivity, UserHomePageActivity.class);
                    intent.putExtra("userId", userId);
                    mActivity.startActivity(intent);
                }
            }

        });
        // Same holder object. The listener reads the selected state at click time, and that state
        // was set from this bean on the latest bind.
        final ViewHolder viewHolder = holder;
        holder.laud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewHolder.laud.isSelected()) {
                    // The path uses the content id under product/ or article/, following the same
                    // 0-versus-other test used for the layout.
                    String url = "";
                    if (bean.getContentType().equals(0)) {
                        url = String.format("product/%s/downvote", bean.getContentId());
                    } else {
                        url = String.format("article/%s/downvote", bean.getContentId());

                    }
                    HttpRequestParams params = new HttpRequestParams(url);
                    params.addBodyParameter("upvoteArtistId", ChatHelper.getInstance().getCurrentUserId());
                    HttpCallback callback = new HttpCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            // post runs the bean update and notifyDataSetChanged on the UI thread.
                            holder.laud.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The bean is changed and the rows are bound again from it,
                                    // so a row since reused for another item shows that item,
                                    // e.g. 3 becomes 2.
                                    bean.setUpvotes(bean.getUpvotes() - 1);
                                    bean.setHasUpvote(0);
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    };
                    HttpHelper.post(params, callback);
                } else {
                    String url = "";
                    if (bean.getContentType().equals(0)) {
                        url = String.format("product/%s/upvote", bean.getContentId());
                    } else {
                        url = String.format("article/%s/upvote", bean.getContentId());

                    }
                    HttpRequestParams params = new HttpRequestParams(url);
                    // An upvote also names the content's author; a downvote sends only the current
                    // user.
                    params.addBodyParameter("contentArtistId", String.valueOf(bean.getArtistId()));
                    params.addBodyParameter("upvoteArtistId", ChatHelper.getInstance().getCurrentUserId());

                    HttpCallback callback = new HttpCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            holder.laud.post(new Runnable() {
                                @Override
                                public void run() {
                                    // For example, 3 becomes 4 and hasUpvote becomes 1, so the
                                    // next bind selects the thumb.
                                    bean.setUpvotes(bean.getUpvotes() + 1);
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

        holder.discuss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content type is passed as an int, so it is unboxed here.
                loadDatail(bean.getContentId(), bean.getContentType());
            }
        });

        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享只能是一种 1是专栏 0是作品
                new ShareDialog(mActivity, null, bean).show();
            }
        });

        holder.opusCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ShowBigImageActivity.class);
                String imageUrl = "";
                // The URL is the server base plus a download path and the raw image name, e.g.
                // image "a.jpg" on a product gives SERVER_URL + "product/dl?image=a.jpg".
                if (bean.getContentType() == 0) {
                    imageUrl = HttpContants.SERVER_URL + "product/dl?image=" + bean.getImageurl();
                } else {
                    imageUrl = HttpContants.SERVER_URL + "article/dl?image=" + bean.getImageurl();
                }
                intent.putExtra("imageurl", imageUrl);
                mActivity.startActivity(intent);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView authorIcon;
        TextView authorName;
        ImageView opusCover;
        TextView opusName;
        TextView opusSize;
        TextView opusPrice;
        TextView laud;
        TextView discuss;
        TextView timetv;
        TextView share;
        TextView content;
    }


    /**
     * Only a content type of 1 uses the article endpoint here; every other value, including 0,
     * uses the product endpoint. getView instead treats 0 as a product and everything else as an
     * article.
     */
    private void loadDatail(String productid, int contenttype) {
        if (contenttype == 1) {
            String loadUrl = String.format("article/%s/info", productid);
            HttpRequestParams params = new HttpRequestParams(loadUrl);
            // The current user's id is sent as artistId for both content types.
            params.addBodyParameter("artistId", ChatHelper.getInstance().getCurrentUserId());
            HttpCallback<ArticleInfoBean> callback = new HttpCallback<ArticleInfoBean>() {
                @Override
                public void onSuccess(ArticleInfoBean result) {
                    ArticleInfoBean beanDetail = result;
                    // The login check runs after the detail GET has completed, so the request is
                    // made even for a logged-out user.
                    if (ChatHelper.getInstance().getCurrentUserId().equals("-1")) {
                        ToastUtil.showToast("请先登录");
                    } else {
                        Intent intent = new Intent(mActivity, DiscussActivity.class);
                        intent.putExtra("productid", beanDetail.getId());
                        intent.putExtra("artistid", String.valueOf(beanDetail.getArtistId()));
                        // The cast requires the article's eval list to be Serializable at runtime.
                        intent.putExtra("evalist", (Serializable) beanDetail.getEvalList());
                        // Type 1 tells DiscussActivity the id belongs to an article.
                        intent.putExtra("type", 1);
                        mActivity.startActivity(intent);
                    }

                }
            };
            HttpHelper.get(params, callback);
        } else {
            // This branch is taken for content type 0 and for any other value that is not 1.
            String loadUrl = String.format("product/%s/info", productid);
            HttpRequestParams params = new HttpRequestParams(loadUrl);
            params.addBodyParameter("artistId", ChatHelper.getInstance().getCurrentUserId());
            HttpCallback<ArtWorkInfoBean> callback = new HttpCallback<ArtWorkInfoBean>() {
                @Override
                public void onSuccess(ArtWorkInfoBean result) {
                    ArtWorkInfoBean beanDetail = result;
                    if (ChatHelper.getInstance().getCurrentUserId().equals("-1")) {
                        ToastUtil.showToast("请先登录");
                    } else {
                        Intent intent = new Intent(mActivity, DiscussActivity.class);
                        intent.putExtra("productid", beanDetail.getId());
                        intent.putExtra("artistid", String.valueOf(beanDetail.getArtistId()));
                        intent.putExtra("evalist", (Serializable) beanDetail.getEvalList());
                        // Type 0 tells DiscussActivity the id belongs to a product.
                        intent.putExtra("type", 0);
                        mActivity.startActivity(intent);
                    }

                }
            };
            HttpHelper.get(params, callback);
        }


    }
}
