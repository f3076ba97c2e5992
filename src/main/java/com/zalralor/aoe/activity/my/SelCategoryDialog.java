/*
 * A dialog that lets the user pick several categories. The constructor inflates the content,
 * stretches it to the screen width and wires both buttons. show() reloads the shared category list
 * from PreferenceManager before the dialog appears. The inner CategoryAdapter keeps one checked
 * flag per row, so ticks survive row recycling. Confirm collects the flagged items for the
 * listener and then dismisses.
 */
package com.zalralor.aoe.activity.my;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.domain.CategoryItem;
import com.zalralor.aoe.util.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom dialog listing the stored categories with a checkbox per row. Confirm passes the checked
 * items to the listener; cancel closes without calling it.
 */
public class SelCategoryDialog extends Dialog implements View.OnClickListener {
    /**
     * The adapter also uses this to inflate rows, so it is set before initView runs.
     */
    private LayoutInflater mInflater;

    /**
     * May be null; confirm then only dismisses.
     */
    private OnCategorySelListener mListener;

    private TextView cancel;
    private TextView confirm;
    private ListView mListView;
    /**
     * Shared with CategoryAdapter. show() refills it in place, so the adapter always reads this
     * same list object.
     */
    private List<CategoryItem> mCategoryList = new ArrayList<>();
    private CategoryAdapter adapter;

    public SelCategoryDialog(Context context, OnCategorySelListener listener) {
        super(context, R.style.BottomDialog);

        mListener = listener;
        mInflater = LayoutInflater.from(context);

        // The view is inflated with no parent and only gets layout params once setContentView
        // attaches it. That is why the params are read after that call.
        View contentView = mInflater.inflate(R.layout.select_service_content_dialog, null);
        setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // The full display width in pixels, so the dialog spans the screen.
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);

        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        // A touch outside cancels, like the cancel button, and the listener is not called.
        setCanceledOnTouchOutside(true);

        initView();
    }

    /**
     * Looks the views up inside the dialog's content, so it must run after setContentView.
     */
    private void initView() {
        cancel = (TextView) findViewById(R.id.cancel);
        confirm = (TextView) findViewById(R.id.confirm);

        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.content_listview);
        adapter = new CategoryAdapter();
        mListView.setAdapter(adapter);
    }

    /**
     * The categories are read from the preferences on each show, since the application stores
     * them once its request comes back. Ticks stay while the number of categories is unchanged.
     */
    @Override
    public void show() {
        mCategoryList.clear();
        mCategoryList.addAll(PreferenceManager.getInstance().getCategory());
        // This makes the ListView call getCount again, which is where the checked flags get
        // resized.
        adapter.notifyDataSetChanged();
        super.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm:
                // The adapter always builds a new list, so the listener gets an empty list rather
                // than null when nothing is ticked.
                if (mListener != null)
                    mListener.onCategorySelect(adapter.getCheckedList());
                dismiss();
                break;

            case R.id.cancel:
                // cancel() closes the dialog without telling the listener.
                cancel();
                break;
        }
    }

    interface OnCategorySelListener {
        void onCategorySelect(List<CategoryItem> contents);
    }

    /**
     * Row state lives in mIsChecked rather than in the recycled CheckBox views.
     */
    class CategoryAdapter extends BaseAdapter {
        /**
         * One flag per entry of mCategoryList, indexed by list position.
         */
        boolean[] mIsChecked;

        @Override
        public int getCount() {
            // keep the checked states unless the list size has changed
            if (mIsChecked == null || mIsChecked.length != mCategoryList.size()) {
                // For example, with three categories ticked as [true, false, true]: if show()
                // loads four, a fresh all-false array of four replaces the old one. If it loads
                // three different categories, positions 0 and 2 stay ticked.
                mIsChecked = new boolean[mCategoryList.size()];
            }
            return mCategoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCategoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.service_content_item_layout, null);
                convertView.setTag(holder);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.nameText = (TextView) convertView.findViewById(R.id.textview1);
                // The row layout's second text view is hidden, so only the name shows.
                convertView.findViewById(R.id.textview2).setVisibility(View.GONE);
            } else
                holder = (ViewHolder) convertView.getTag();

            // detach the recycled row's listener so it doesn't write into another position
            holder.checkBox.setOnCheckedChangeListener(null);
            // The state is set while no listener is attached, so restoring it does not write back
            // into mIsChecked.
            holder.checkBox.setChecked(mIsChecked[position]);
            holder.nameText.setText(mCategoryList.get(position).name);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // position is captured per bind, so each listener writes only the slot of the
                    // row it was bound for.
                    mIsChecked[position] = isChecked;
                }
            });

            return convertView;
        }

        /**
         * The checked categories in list order; an empty list when none is checked.
         */
        public List<CategoryItem> getCheckedList() {
            List<CategoryItem> items = new ArrayList<>();
            for (int i = 0; i < mIsChecked.length; i++) {
                if (mIsChecked[i])
                    items.add(mCategoryList.get(i));
            }
            return items;
        }
    }

    /**
     * Kept in the row's tag, so a recycled row skips the findViewById calls.
     */
    class ViewHolder {
        CheckBox checkBox;
        TextView nameText;
    }
}
