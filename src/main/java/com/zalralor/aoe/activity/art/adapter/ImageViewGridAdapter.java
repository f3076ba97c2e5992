/*
 * Feeds a GridView with one ImageView cell per SocietyImageBean. Each cell fills its column's
 * width and takes the column width as its height, so cells come out square. Before the grid has a
 * column width, cells fall back to 100dp. Images load from each bean's URL through
 * EasyUtil.loadSocietyImage.
 */
package com.zalralor.aoe.activity.art.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalralor.aoe.activity.art.bean.SocietyImageBean;
import com.zalralor.aoe.util.EasyUtil;

import java.util.List;

/**
 * The image grid of a circle post: one square cell per image, as wide as the grid's column.
 */
public class ImageViewGridAdapter extends BaseAdapter {

    private List<SocietyImageBean> list;
    private Context context;

    public ImageViewGridAdapter(List<SocietyImageBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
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
        // Only ImageViews are ever created here, so a recycled convertView can be cast directly;
        // the scale type is set once at creation and kept on reuse.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Column width is 0 or less before the grid is laid out, and 0 when the parent is not a
        // GridView; then 100dp is converted to pixels, e.g. 100 * 3.0 density = 300px.
        int size = parent instanceof GridView ? ((GridView) parent).getColumnWidth() : 0;
        if (size <= 0) {
            size = (int) (100 * context.getResources().getDisplayMetrics().density);
        }
        // Layout params are reset on every call because the column width can change after the
        // first layout pass.
        imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
        EasyUtil.loadSocietyImage(imageView, list.get(position).getImageUrl(), context);
        return imageView;
    }
}
