/*
 * Lets the user pick a set of members, either by ticking whole labels fetched from the server or
 * by choosing people on ChoosePeopleActy, and returns that member list to the caller under the
 * "data" key. The member list starts from the caller's "data" extra. Label rows and
 * ChoosePeopleActy results then change it, and after each such change it is deduplicated and shown
 * as one joined string in the name view. Each label row takes its ticked state from a list of
 * label ids rather than from the check box, so recycled rows show the right state.
 */
package com.zalralor.aoe.activity.publish;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.domain.Label;
import com.zalralor.aoe.domain.LabelMember;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class CantSeeActy extends BaseActivity implements View.OnClickListener {

    private LinearLayout leftLayout;
    private TextView confirmTV;
    private TextView chooseTV;
    private TextView nameTV;
    private CantSeeAdapter adapter;

    private ListView listView;
    /**
     * Labels from the server. The adapter holds this same list object, so adding to it and calling
     * notifyDataSetChanged refreshes the rows.
     */
    private List<Label> list = new ArrayList<Label>();
    /**
     * Chosen members, in the order removeDuplicates leaves them. This list goes to
     * ChoosePeopleActy and back to the caller.
     */
    private List<LabelMember> nameList = new ArrayList<LabelMember>();
    /**
     * Ids of the labels whose rows are ticked. getView sets each check box from this list.
     */
    private List<String> checkList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acty_cant_see);
        initView();
        initData();
    }

    private void initView() {
        checkList = new ArrayList<String>();
        leftLayout = (LinearLayout) findViewById(R.id.left_layout);
        confirmTV = (TextView) findViewById(R.id.confirm);
        chooseTV = (TextView) findViewById(R.id.choose);
        nameTV = (TextView) findViewById(R.id.name);
        listView = (ListView) findViewById(R.id.listview);

        leftLayout.setOnClickListener(this);
        confirmTV.setOnClickListener(this);
        chooseTV.setOnClickListener(this);
        nameTV.setOnClickListener(this);

        adapter = new CantSeeAdapter(CantSeeActy.this, list);
        listView.setAdapter(adapter);
        // The caller's earlier choice seeds the member list, but it does not appear in the name
        // view until a later change calls setNameTVText.
        if (getIntent().getExtras() != null) {
            nameList.clear();
            nameList.addAll((ArrayList<LabelMember>) getIntent().getSerializableExtra("data"));
        }
    }

    private void initData() {
        // Requests the label list of the signed-in user; for example, a user id of 42 gives the
        // path tag/42/list.
        String requestPath = String.format("tag/%s/list", ChatHelper.getInstance().getCurrentUserId());

        HttpRequestParams params = new HttpRequestParams(requestPath);

        HttpCallback<String> callback = new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {

                // The reply is a JSON object whose "list" field holds the label array. The
                // TypeToken gives Gson the element type, which a plain ArrayList class would not
                // carry.
                Type listType = new TypeToken<ArrayList<Label>>() {
                }.getType();
                Gson gson = new Gson();
                try {
                    ArrayList<Label> listAll = gson.fromJson(new JSONObject(result).getString("list"), listType);

                    // Appends rather than replaces. On a JSONException the list stays as it was.
                    list.addAll(listAll);
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        };

        HttpHelper.get(params, callback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.confirm:
                // A result is set when at least one member is chosen, or when the caller passed an
                // earlier choice, so that clearing it reaches the caller. An empty first choice
                // finishes without RESULT_OK.
                if (nameList.size() > 0 || getIntent().getExtras() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("data", (Serializable) nameList);
                    setResult(Activity.RESULT_OK, intent);
                }

                finish();
                break;
            case R.id.choose:
                // Passes the current members so the next screen can start from them. Its reply
                // arrives in onActivityResult under request code 1.
                Intent intent = new Intent(this, ChoosePeopleActy.class);
                intent.putExtra("data", (Serializable) nameList);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request code and result code are accepted, and only a missing data intent leaves the
        // members untouched. The returned list replaces the old one completely and is then
        // deduplicated and shown.
        if (data != null) {
            nameList.clear();
            nameList.addAll((ArrayList<LabelMember>) data.getSerializableExtra("data"));
            setNameTVText();
        }
    }

    private void setNameTVText() {
        removeDuplicates();
        // Joins member names with a full-width comma and then drops the last separator: members A
        // and B give "A，B，" and then "A，B". With no members the view is set to an empty string.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < nameList.size(); i++) {
            sb.append(nameList.get(i).getMemeberName() + "，");
        }
        if (nameList.size() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        nameTV.setText(sb.toString());
    }

    /**
     * 去除重复项
     */
    private void removeDuplicates() {
        // Members with the same member id count as one, so the first one added is kept. The list
        // comes back sorted by member id instead of in the order members were added.
        Set<LabelMember> set = new TreeSet<LabelMember>(new Comparator<LabelMember>() {
            @Override
            public int compare(LabelMember o1, LabelMember o2) {
                // 字符串则按照asicc码升序排列
                return o1.getMemberId().compareTo(o2.getMemberId());
            }
        });
        set.addAll(nameList);
        nameList.clear();
        nameList.addAll(new ArrayList<LabelMember>(set));
    }


    /**
     * Declared as an inner class, not a static one, so row clicks can change the activity's
     * checkList and nameList and refresh the name view.
     */
    public class CantSeeAdapter extends BaseAdapter {

        private Context context;
        private List<Label> list = new ArrayList<>();

        public CantSeeAdapter(Context context, List<Label> list) {
            this.context = context;
            // Replaces the empty default list with the activity's list, so both hold the same
            // labels.
            this.list = list;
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
        public int getCount() {
            return list.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewholder;
            // Rows are recycled. A row is inflated and its views cached in a ViewHolder tag only
            // when there is no row to reuse.
            if (convertView == null) {
                viewholder = new ViewHolder();
                convertView = LayoutInflater.from(CantSeeActy.this).inflate(R.layout.adapter_cant_see, null);
                viewholder.lableMeber = (TextView) convertView.findViewById(R.id.label_member);
                viewholder.allLV = (LinearLayout) convertView.findViewById(R.id.all_layout);
                viewholder.lableName = (TextView) convertView.findViewById(R.id.label_name);
                viewholder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                convertView.setTag(viewholder);
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }

            final Label label = list.get(position);

            viewholder.lableMeber.setText(label.getMeberStr());
            // Shows the label name and its member count; for example, a label with 3 members shows
            // "name (3)".
            viewholder.lableName.setText(String.format("%s (%s)", label.name, label.memebers.size()));

            // The tick is set from checkList on every bind, because a reused row may still show
            // the tick of another label.
            viewholder.checkBox.setChecked(checkList.contains(label.id));
            // The listener is set again on each bind so that it acts on this position's label and
            // holder.
            viewholder.allLV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ticking adds all of the label's members and its id. Unticking removes the id
                    // and every member entry equal to one of the label's members. Either way, the
                    // names are then deduplicated and shown again.
                    if (!viewholder.checkBox.isChecked()) {
                        nameList.addAll(label.memebers);
                        checkList.add(label.id);
                        viewholder.checkBox.setChecked(true);
                    } else {
                        checkList.remove(label.id);
                        nameList.removeAll(label.memebers);
                        viewholder.checkBox.setChecked(false);
                    }
                    setNameTVText();
                }
            });

            return convertView;
        }
    }

    public class ViewHolder {
        private TextView lableMeber;
        private TextView lableName;
        private LinearLayout allLV;
        private CheckBox checkBox;
    }
}
