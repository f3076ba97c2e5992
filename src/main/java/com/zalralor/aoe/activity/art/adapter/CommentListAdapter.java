/*
 * Adapts a list of ArtistEvalBean comments for an Android list view, showing at most five rows
 * until see-more is set. Each row is built into a single TextView as the author name, an optional
 * reply word plus the target's name, a colon, then the content. getView reuses recycled rows
 * through a view holder stored as the view's tag.
 */
package com.zalralor.aoe.activity.art.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.index.bean.ArtistEvalBean;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Read by getCount: when false, a list longer than five shows only five rows.
     */
    public boolean isSeeMore;
    public List<ArtistEvalBean> list = new ArrayList<>();

    public CommentListAdapter(List<ArtistEvalBean> list, Context context) {
        this.context = context;
        this.list = list;
    }

    public void setSeeMore(boolean seeMore) {
        isSeeMore = seeMore;
    }

    @Override
    public int getCount() {
        // Show at most 5 comments unless "see more" is enabled
        int count = 5;
        // With 8 comments the count stays 5 unless isSeeMore is true, which gives 8; with 3
        // comments the count is 3 either way.
        if (list.size() > 5) {
            if (isSeeMore)
                count = list.size();
        } else {
            count = list.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        // A new row inflates the layout and keeps its TextView in a holder set as the view tag, so
        // recycled rows skip findViewById.
        if (convertView == null) {
            holder = new CommentViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.art_adapter_comment, null);
            holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }
        ArtistEvalBean bean = list.get(position);

        // Cleared first because the rest of the method appends, and a recycled view still holds
        // the previous row's text.
        holder.nameTV.setText("");
        // Uses the plain "name:" form when there is no target id, the target id is "-1", the
        // comment targets its own author, or the target name is empty.
        if (TextUtils.isEmpty(bean.getAtArtistId()) || bean.getAtArtistId().equals("-1") || bean.getEvalArtistId().equals(bean.getAtArtistId()) || TextUtils.isEmpty(bean.getAtArtistName())) {
            holder.nameTV.setText(bean.getEvalArtistName() + ":");
        } else {
            // Otherwise author A and target B render as A, the reply word, B, then a colon.
            String replay = "回复";
            SpannableString replayStr = new SpannableString(replay);

            replayStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.reply_black)), 0, replayStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            holder.nameTV.append(bean.getEvalArtistName());
            holder.nameTV.append(replayStr);
            holder.nameTV.append(bean.getAtArtistName());
            holder.nameTV.append(":");
        }
        // The content goes after the name prefix, colored with reply_black.
        SpannableString contentStr = new SpannableString(bean.getContent());
        contentStr.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.reply_black)), 0, contentStr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        holder.nameTV.append(contentStr);
        return convertView;
    }

    public class CommentViewHolder {
        public TextView nameTV;
    }
}
