/*
 * Adapter for a work's comment list that binds each ArtistEvalBean to one recycled row: avatar,
 * commenter name, formatted time and content. Row views are inflated once and cached in a
 * ViewHolder stored as the view's tag, then refilled on every getView call.
 */
package com.zalralor.aoe.activity.index.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.index.bean.ArtistEvalBean;
import com.zalralor.aoe.util.EasyUtil;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 作品评论列表的adapter
 */
public class WorkCommentAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ArtistEvalBean> mDataList;
	/**
	 * The format is month-day and hour-minute, for example 03-15 09:42; the year is not shown.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");

	public WorkCommentAdapter(Context context, List<ArtistEvalBean> list) {
		mInflater = LayoutInflater.from(context);
		mDataList = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {

        ArtistEvalBean bean = mDataList.get(position);
        ViewHolder viewHolder;
        if(convertView==null){
            convertView=mInflater.inflate(R.layout.index_comment_item,null);
            viewHolder=new ViewHolder();
            convertView.setTag(viewHolder);
            viewHolder.artistAvatarImg = (ImageView) convertView.findViewById(R.id.artistAvatarImg);
            viewHolder.artistNameTv = (TextView) convertView.findViewById(R.id.artistNameTv);
            viewHolder.createTimeTv = (TextView) convertView.findViewById(R.id.createTimeTv);
            viewHolder.circleContentTv = (TextView) convertView.findViewById(R.id.circleContentTv);
        }else{
            viewHolder=(ViewHolder)convertView.getTag();
        }
        EasyUtil.loadAvatar(viewHolder.artistAvatarImg,bean.getEvalArtistId(), bean.getContentArtistAvatar());//显示评论人头像
        viewHolder.artistNameTv.setText(bean.getEvalArtistName());//显示评论人姓名
        // createTime holds epoch milliseconds as a string, so it is parsed to a long before
        // formatting; a non-numeric value throws NumberFormatException.
        String createTimeStr = sdf.format(Long.parseLong(bean.getCreateTime()));
        viewHolder.createTimeTv.setText(createTimeStr);//显示评论时间
        // A positive atArtistId marks a reply: the target name and content are HTML-escaped before
        // being placed in the markup, so their own text cannot add tags, and the name is coloured.
        // For example, target X with content ok renders as 回复 X : ok. Zero or a negative id shows
        // the content as plain text.
        if(Integer.parseInt(bean.getAtArtistId())>0){
            String str = String.format("回复 <font color='#3b67b9'>%s</font> : %s", TextUtils.htmlEncode(bean.getAtArtistName()), TextUtils.htmlEncode(bean.getContent()));
            viewHolder.circleContentTv.setText(Html.fromHtml(str));//显示回复人名字
        }else{
            viewHolder.circleContentTv.setText(bean.getContent());//显示评论内容
        }
        return convertView;
	}

    static class ViewHolder {
        ImageView artistAvatarImg;
        TextView artistNameTv;
        TextView createTimeTv;
        TextView circleContentTv;
    }
}
