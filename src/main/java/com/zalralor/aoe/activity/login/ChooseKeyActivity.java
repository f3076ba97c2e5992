/*
 * Lets a user pick interest keywords from a fixed set of animated tags, then go on to the index
 * screen. Tapping a tag toggles its checked state and mirrors that state into selKey, and openArt
 * starts the index screen.
 */
package com.zalralor.aoe.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.activity.IndexActivity;
import com.zalralor.aoe.widget.CircleTextView;
import com.zalralor.aoe.widget.KeywordsFlow;
import com.hyphenate.easeui.widget.EaseTitleBar;

import java.util.ArrayList;

/**
 * 选择关键字界面
 */

public class ChooseKeyActivity extends BaseActivity {

    private KeywordsFlow keywordsFlow;
    /**
     * The fixed tags fed into the flow view, in this order.
     */
    private String[] keywords = {"油画", "山水", "素描", "国画"};

    /**
     * Keywords currently checked; a keyword is added when its tag becomes checked and removed when
     * it is unchecked, so each appears at most once.
     */
    private ArrayList<String> selKey = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_key);
        keywordsFlow = (KeywordsFlow) findViewById(R.id.keywordsflow);
        EaseTitleBar titlebar = (EaseTitleBar) findViewById(R.id.titlebar);
        titlebar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        refreshTags();
    }

    /**
     * Sets the flow's duration to 800, wires tag clicks, feeds the keywords and then starts the
     * entry animation.
     */
    private void refreshTags(){
        //显示提供的关键字
        keywordsFlow.setDuration(800l);
        keywordsFlow.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener assumes every clicked view is a CircleTextView.
                CircleTextView circleTextView = (CircleTextView) v;
                String keyword = circleTextView.getText().toString();
                // The tag is toggled first and its new state is read after, so the list follows
                // what the tag now shows.
                circleTextView.toggle();
                if (circleTextView.isChecked()){
                    selKey.add(keyword);
                }else {
                    selKey.remove(keyword);
                }
            }
        });
        feedKeywordsFlow(keywordsFlow, keywords);
        keywordsFlow.go2Show(KeywordsFlow.ANIMATION_IN);
    }

    /**
     * 显示关键字
     * @param keywordsFlow  显示控件
     * @param arr   关键字集合
     */
    private void feedKeywordsFlow(KeywordsFlow keywordsFlow, String[] arr) {
        for (int i = 0; i < arr.length; i++) {
            keywordsFlow.feedKeyword(arr[i]);
        }
    }

    public void openArt(View view) {
        Intent intent = new Intent(this, IndexActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing IndexActivity forward and finishes the
        // activities above it, if one is already on the stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
