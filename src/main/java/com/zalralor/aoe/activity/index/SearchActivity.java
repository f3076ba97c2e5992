/*
 * Search screen with three tabs (works, articles, people) backed by a ViewPager holding three
 * search fragments. initView injects the annotated views, builds the parallel tab-title and
 * fragment lists, and wires the pager to the tab strip. When a search is submitted, the editor
 * listener sends the typed text as a "data" extra in one broadcast per fragment's action, so every
 * list receives the same query. Tapping the cancel text finishes the activity.
 */
package com.zalralor.aoe.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseFragmentActivity;
import com.zalralor.aoe.activity.index.search.ArticSearchFragment;
import com.zalralor.aoe.activity.index.search.PersonSearchFragment;
import com.zalralor.aoe.activity.index.search.WorksSearchFragment;
import com.zalralor.aoe.util.Utils;
import com.hyphenate.easeui.widget.EaseTitleBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EaseTitleBar titlebar;
    @ViewInject(R.id.searchET)
    private EditText searchET;
    @ViewInject(R.id.seachCacelTv)
    private TextView cancleTV;
    @ViewInject(R.id.search_tablayout)
    private TabLayout tabLayout;
    @ViewInject(R.id.search_viewpager)
    private ViewPager viewPager;

    private List<String> tabStrList;
    private List<Fragment> fragementList;

    private int page = 1;
    private int size = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Injection must come after setContentView, because the @ViewInject fields are looked up
        // in the content view; every later step in initView dereferences them.
        x.view().inject(this);
        tabStrList = new ArrayList<>();
        tabStrList.add("作品");
        tabStrList.add("文章");
        tabStrList.add("找人");
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(tabStrList.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabStrList.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(tabStrList.get(2)));
        // Fragments are added in the same order as tabStrList, so adapter position i pairs
        // fragment i with title i.
        fragementList=new ArrayList<>();
        fragementList.add(new WorksSearchFragment());
        fragementList.add(new ArticSearchFragment());
        fragementList.add(new PersonSearchFragment());

        viewPager.setAdapter(new TabPageAdapter(getSupportFragmentManager()));
        // Once the pager is attached, the tab titles come from the adapter's getPageTitle, which
        // also reads tabStrList.
        tabLayout.setupWithViewPager(viewPager);

        // Posting runs the call from the message queue after the current setup, once the tab strip
        // has been laid out.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                //通过代码修改TabLayout指示器的长度
                Utils.setIndicator(tabLayout, 30, 30);
            }
        });
        cancleTV.setOnClickListener(this);
        // With three pages, a limit of 2 keeps both other fragments alive whichever page is shown,
        // so none of the three is destroyed while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        setListeners();

    }
    private void setListeners() {

        searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A search starts on the IME search action or on an Enter key event; event can be
                // null for IME actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {// 修改回车键功能
                    Intent workIntent = new Intent(WorksSearchFragment.WORKLIST_SEARCH);
                    workIntent.putExtra("data",searchET.getText().toString());
                    sendBroadcast(workIntent);

                    Intent articleIntent = new Intent(ArticSearchFragment.ARTICLELIST_SEARCH);
                    articleIntent.putExtra("data",searchET.getText().toString());
                    sendBroadcast(articleIntent);

                    Intent personIntent =new Intent(PersonSearchFragment.PERSONLIST_SEARCH);
                    personIntent.putExtra("data",searchET.getText().toString());
                    sendBroadcast(personIntent);

                    hideInput();

                }
                // Returning true consumes every editor action, including ones that do not start a
                // search.
                return true;
            }
        });
    }

    private void hideInput(){
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(
                0, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.seachCacelTv:
                finish();
                break;
        }
    }


    class TabPageAdapter extends FragmentPagerAdapter {

        public TabPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragementList.get(position);
        }
        @Override
        public int getCount() {
            return fragementList.size();
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return tabStrList.get(position);
        }
    }
}
