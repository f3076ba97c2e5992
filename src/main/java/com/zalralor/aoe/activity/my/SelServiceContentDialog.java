/*
 * Shows a bottom-anchored, screen-wide dialog listing service contents fetched from the server,
 * each row with a checkbox, and hands the checked items to a listener on confirm. The constructor
 * builds the views first and then starts the request. The response appends to mContentList, which
 * the inner adapter reads directly. Check state lives in the adapter's boolean array, indexed in
 * step with mContentList, and getCheckedList turns those flags back into items. Cancel or a touch
 * outside closes the dialog without calling the listener.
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
import com.zalralor.aoe.domain.ArtistServiceContent;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelServiceContentDialog extends Dialog implements View.OnClickListener {
    private LayoutInflater mInflater;

    private OnServiceConentSelListener mListener;

    private TextView cancel;
    private TextView confirm;
    private ListView mListView;
    /**
     * Shared by the dialog and ContentAdapter; only the load callback adds to it, so it starts
     * empty and the list shows no rows until a response arrives.
     */
    private ArrayList<ArtistServiceContent> mContentList = new ArrayList<>();
    private ContentAdapter adapter;

    public SelServiceContentDialog(Context context, OnServiceConentSelListener listener) {
        super(context, R.style.BottomDialog);

        mListener = listener;
        mInflater = LayoutInflater.from(context);

        View contentView = mInflater.inflate(R.layout.select_service_content_dialog, null);
        setContentView(contentView);
        // The view was inflated without a parent, so it only has layout params once setContentView
        // has attached it; widening them to the display width makes the sheet span the screen.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);

        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        setCanceledOnTouchOutside(true);

        // initView comes first because the success callback in loadData calls
        // adapter.notifyDataSetChanged, and initView is where adapter is created.
        initView();
        loadData();
    }

    private void loadData() {
        String url = "artist/service/contents";
        HttpRequestParams params = new HttpRequestParams(url);

        HttpCallback<String> callback = new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Expects a JSON object whose "list" array holds the items; Gson maps that
                    // array to ArtistServiceContent objects, which are appended rather than
                    // replacing earlier entries. A missing or non-array "list" throws
                    // JSONException, which is only printed, so the list stays as it was.
                    JSONArray array = object.getJSONArray("list");
                    String oblist = array.toString();
                    Type type = new TypeToken<ArrayList<ArtistServiceContent>>(){}.getType();
                    Gson gson = new Gson();
                    ArrayList<ArtistServiceContent> contentList = gson.fromJson(oblist, type);
                    mContentList.addAll(contentList);
                    // This makes the ListView call getCount, which resizes mIsChecked to the new
                    // item count, so every box starts unchecked after the load.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        };

        HttpHelper.get(params, callback);
    }

    private void initView() {
        cancel = (TextView) findViewById(R.id.cancel);
        confirm = (TextView) findViewById(R.id.confirm);

        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.content_listview);
        adapter = new ContentAdapter();
        mListView.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        // Confirm passes the checked items and then dismisses; cancel goes through cancel(), so
        // only confirm reaches mListener.
        switch (v.getId()){
            case R.id.confirm:
                if (mListener != null)
                    mListener.onServiceConentSelect(adapter.getCheckedList());
                dismiss();
                break;

            case R.id.cancel:
                cancel();
                break;
        }
    }

    interface OnServiceConentSelListener{
        void onServiceConentSelect(List<ArtistServiceContent> contents);
    }

    class ContentAdapter extends BaseAdapter{
        /**
         * Holds one flag per row of mContentList at the same index; it is allocated in getCount,
         * so it stays null until the ListView first asks for the count.
         */
        boolean[] mIsChecked;

        @Override
        public int getCount() {
            // keep the checked states unless the list size has changed
            if (mIsChecked == null || mIsChecked.length != mContentList.size()) {
                // A size change discards all previous flags: going from 0 rows to 3, for example,
                // gives a fresh all-false array of length 3.
                mIsChecked = new boolean[mContentList.size()];
            }
            return mContentList.size();
        }

        @Override
        public Object getItem(int position) {
            return mContentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null){
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.service_content_item_layout, null);
                convertView.setTag(holder);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.nameText = (TextView) convertView.findViewById(R.id.textview1);
                holder.remarkText = (TextView) convertView.findViewById(R.id.textview2);
            }
            else
                holder = (ViewHolder) convertView.getTag();

            ArtistServiceContent artistServiceContent = mContentList.get(position);
            // detach the recycled row's listener so it doesn't write into another position
            holder.checkBox.setOnCheckedChangeListener(null);
            // The box is set while no listener is attached, so restoring the stored state does not
            // write back into mIsChecked.
            holder.checkBox.setChecked(mIsChecked[position]);
            holder.nameText.setText(artistServiceContent.getName());
            holder.remarkText.setText(artistServiceContent.getRemark());
            // The new listener captures this call's final position, so a toggle updates only the
            // flag of the row shown right now.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mIsChecked[position] = isChecked;
                }
            });

            return convertView;
        }

        public List<ArtistServiceContent> getCheckedList() {
            List<ArtistServiceContent> contents = new ArrayList<>();
            // Walks the flags in index order, so the result keeps mContentList's order; flags
            // [true, false, true], for example, yield items 0 and 2. It relies on getCount having
            // already sized mIsChecked.
            for (int i = 0; i < mIsChecked.length; i++) {
                if (mIsChecked[i])
                    contents.add(mContentList.get(i));
            }
            return contents;
        }
    }

    class ViewHolder{
        CheckBox checkBox;
        TextView nameText;
        TextView remarkText;
    }
}
