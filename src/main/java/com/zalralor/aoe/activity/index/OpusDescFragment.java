/*
 * Shows a work's description text; callers set it through refresh once the work's details are
 * loaded. That call needs onCreateView to have run first, because it writes to the text view found
 * there.
 */
package com.zalralor.aoe.activity.index;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseFragment;
import com.zalralor.aoe.activity.index.bean.ArtWorkInfoBean;

public class OpusDescFragment extends BaseFragment {
    private TextView descTextview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_opus_desc, container, false);
        descTextview= (TextView) view.findViewById(R.id.desc_textview);

        return view;
    }

    public void refresh(ArtWorkInfoBean beanDetail) {
        descTextview.setText(beanDetail.getDesc());
    }
}
