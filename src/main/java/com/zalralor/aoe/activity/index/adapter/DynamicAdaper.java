/*
 * List adapter for a feed of FriendCircleBean posts, each shown with its day, month, text and up
 * to four image thumbnails. getView picks one of five item layouts by image count through
 * getConventView, which also fills the holder's image and total fields. setImageResource then
 * loads images into exactly those slots, and the text fields are set last. A new holder and a new
 * inflated view are made on every call.
 */
package com.zalralor.aoe.activity.index.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.art.bean.FriendCircleBean;
import com.zalralor.aoe.activity.art.bean.SocietyImageBean;
import com.zalralor.aoe.util.EasyUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class DynamicAdaper extends BaseAdapter {

    private Context context;
    private List<FriendCircleBean >list;

    public DynamicAdaper(List<FriendCircleBean>list,Context context){
        this.context = context;
        this.list = list;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        FriendCircleBean data = list.get(position);
        // The holder is filled in two stages: the layout-specific fields here via getConventView,
        // then the fields common to all layouts once the view exists.
        ViewHolder viewHolder = new ViewHolder();
        convertView = getConventView(convertView, data.getImages(), context,viewHolder);
        viewHolder.dayTV = (TextView) convertView.findViewById(R.id.day);
        viewHolder.monthTV = (TextView) convertView.findViewById(R.id.month);


        viewHolder.contentTV = (TextView) convertView.findViewById(R.id.content);
      setImageResource(viewHolder,data.getImages());
        viewHolder.dayTV.setText(new SimpleDateFormat("dd").format(data.getCreateTime()));
        // The month digits are parsed back to an int to drop the leading zero; for example, a
        // March date gives "03", then 3, shown as 3 followed by the month character.
        viewHolder.monthTV .setText(Integer.valueOf(new SimpleDateFormat("MM").format(data.getCreateTime()))+"月");
        viewHolder.contentTV.setText(data.getContent());
        // totalTV is only assigned for layouts with images, so the count is written only when the
        // list is non-empty; for example, five images show a total of 5 though only four are
        // loaded.
        if(data.getImages().size()>0){
            viewHolder.totalTV.setText("共"+data.getImages().size()+"张");
        }

        return convertView;
    }

    /**
     * The layout is chosen by image count: 0, 1, 2 and 3 each have their own layout, and any count
     * of 4 or more shares the four-slot layout. Only the slots that layout contains are looked up,
     * which leaves the rest of the holder null. The view is inflated without a parent, and
     * convertView is not consulted.
     */
    private View getConventView(View convertView,List<SocietyImageBean>list, Context context,ViewHolder viewHolder){
        View itemView = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        if(list.size()==0){
            itemView = inflater.inflate(R.layout.adapter_my_dynamic_imagezero, null);
        }else if(list.size()==1){
            itemView =  inflater.inflate(R.layout.adapter_my_dynamic_imageone, null);
            viewHolder.imageOne  = (ImageView)itemView.findViewById(R.id.image_one);
            viewHolder.totalTV = (TextView) itemView.findViewById(R.id.total);

        }else if(list.size()==2){
            itemView =  inflater.inflate(R.layout.adapter_my_dynamic_imagetwo, null);
            viewHolder.imageOne = (ImageView)itemView.findViewById(R.id.image_one);
            viewHolder.imageTwo = (ImageView) itemView.findViewById(R.id.image_two);
            viewHolder.totalTV = (TextView) itemView.findViewById(R.id.total);
        }else if(list.size()==3){
            itemView =  inflater.inflate(R.layout.adapter_my_dynamic_imagethree, null);
            viewHolder.imageOne   = (ImageView)itemView.findViewById(R.id.image_one);
            viewHolder.imageTwo   = (ImageView) itemView.findViewById(R.id.image_two);
            viewHolder.imageThree = (ImageView) itemView.findViewById(R.id.image_three);
            viewHolder.totalTV = (TextView) itemView.findViewById(R.id.total);
        }else{
            itemView =  inflater.inflate(R.layout.adapter_my_dynamic_imagefour, null);
            viewHolder.imageOne   = (ImageView)itemView.findViewById(R.id.image_one);
            viewHolder.imageTwo   = (ImageView) itemView.findViewById(R.id.image_two);
            viewHolder.imageThree = (ImageView) itemView.findViewById(R.id.image_three);
            viewHolder.imageFour  = (ImageView) itemView.findViewById(R.id.image_four);
            viewHolder.totalTV = (TextView) itemView.findViewById(R.id.total);
        }
        return itemView;
    }
    /**
     * The first min(size, 4) image URLs are loaded into the slots in order; the branches match
     * getConventView's, so every slot used here was assigned there. An empty list loads nothing.
     */
    private void setImageResource(ViewHolder viewHolder,List<SocietyImageBean>list){

        if(list.size()==1){
            EasyUtil.loadSocietyImage(viewHolder.imageOne,list.get(0).getImageUrl(),context);
        }else if(list.size()==2){
            EasyUtil.loadSocietyImage(viewHolder.imageOne,list.get(0).getImageUrl(),context);
            EasyUtil.loadSocietyImage(viewHolder.imageTwo,list.get(1).getImageUrl(),context);

        }else if(list.size()==3){
            EasyUtil.loadSocietyImage(viewHolder.imageOne,list.get(0).getImageUrl(),context);
            EasyUtil.loadSocietyImage(viewHolder.imageTwo,list.get(1).getImageUrl(),context);
            EasyUtil.loadSocietyImage(viewHolder.imageThree,list.get(2).getImageUrl(),context);
        }else if(list.size()>=4){
            EasyUtil.loadSocietyImage(viewHolder.imageOne,list.get(0).getImageUrl(),context);
            EasyUtil.loadSocietyImage(viewHolder.imageTwo,list.get(1).getImageUrl(),context);
            EasyUtil.loadSocietyImage(viewHolder.imageThree,list.get(2).getImageUrl(),context);
            EasyUtil.loadSocietyImage(viewHolder.imageFour,list.get(3).getImageUrl(),context);
        }


    }

    /**
     * Holds the view references for one row; image slots beyond the chosen layout stay null.
     */
    public class ViewHolder{

        private ImageView imageOne;
        private ImageView imageTwo;
        private ImageView imageThree;
        private ImageView imageFour;
        private TextView dayTV;
        private TextView monthTV;
        private TextView contentTV;
        private TextView totalTV;
    }

}
