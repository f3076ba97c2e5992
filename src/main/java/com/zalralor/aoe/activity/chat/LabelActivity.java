/*
 * Creates a new label, or edits the one passed in as the "label" extra, and shows its members in a
 * letter-headed list. The add-members button opens LabelPickContactsActivity. Its result replaces
 * the shown members and records which people were added and which were removed. saveLabel() sends
 * the whole member list for a new label, or only those additions and removals for an existing one,
 * and on success returns RESULT_OK to the caller.
 */
package com.zalralor.aoe.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.domain.Label;
import com.zalralor.aoe.domain.LabelMember;
import com.zalralor.aoe.domain.PickUser;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.EasyUtil;
import com.zalralor.aoe.util.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.HttpMethod;

/**
 * 新建/编辑标签
 */
public class LabelActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the member picker; onActivityResult checks for it.
     */
    private static final int REQUEST_CODE_ADD_MEBER = 0;
    private TextView addLabelMeber;
    /**
     * The adapter holds this exact list instance, so it is cleared and refilled, never reassigned.
     */
    private List<PickUser> pickUserList;
    /**
     * Replaced by the picker's "add" and "remove" results; saveLabel() sends them only when an
     * existing label is edited.
     */
    private ArrayList<PickUser> adduser = new ArrayList<PickUser>();
    private ArrayList<PickUser> removeuser = new ArrayList<PickUser>();
    private MemberAdapter memberAdapter;
    private ListView listView;
    private TextView labelNameTv;
    private Label label;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_label);
        pickUserList = new ArrayList<>();
        addLabelMeber = (TextView) findViewById(R.id.add_label_meber);
        addLabelMeber.setOnClickListener(this);
        findViewById(R.id.left_layout).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        labelNameTv = (TextView) findViewById(R.id.label_name);
        listView = (ListView) findViewById(R.id.list);
        // Null means a new label is being created; the rest of the screen branches on this.
        label = (Label) getIntent().getSerializableExtra("label");

        if (label != null) {
            addLabelMeber.setText("修改成员");
            labelNameTv.setText(label.name);
            // Only id, avatar, nickname and initial letter are copied into each row.
            for (LabelMember labelMember : label.memebers) {
                PickUser pickUser = new PickUser();
                pickUser.id = labelMember.memberId;
                pickUser.avatar = labelMember.avatar;
                pickUser.nickName = labelMember.memeberName;
                pickUser.initialLetter = ChatHelper.getInitialLetter(pickUser.nickName);
                pickUserList.add(pickUser);
            }
        }

        // A layout id of 0 makes MemberAdapter use its built-in row layout.
        memberAdapter = new MemberAdapter(this, 0, pickUserList);
        listView.setAdapter(memberAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                onBackPressed();
                break;

            case R.id.save:
                saveLabel();
                break;

            case R.id.add_label_meber:
                Intent intent = new Intent();
                intent.setClass(this, LabelPickContactsActivity.class);
                // The picker receives the current label, which is null for a new one, under the
                // key "lable".
                intent.putExtra("lable", label);
                startActivityForResult(intent, REQUEST_CODE_ADD_MEBER);
                break;
            default:
                break;
        }
    }

    /**
     * 保存标签
     */
    private void saveLabel() {
        // New label: every shown member id is sent under "adds", so three shown members give a
        // three-entry array.
        if (label == null) {
            HttpRequestParams params = new HttpRequestParams("tag/info");
            Map<String, Object> map = new HashMap<>();
            String[] ids = new String[pickUserList.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = pickUserList.get(i).id;
            }
            Gson gson = new Gson();
            String labelName = labelNameTv.getText().toString();
            // A new label is owned by the current user; an edited one is found by its "id"
            // instead.
            map.put("owner", ChatHelper.getInstance().getCurrentUserId());
            map.put("name", labelName);
            map.put("adds", ids);
            params.addBodyParameter("", gson.toJson(map));
            HttpCallback callback = new HttpCallback() {
                @Override
                public void onSuccess(Object result) {
                    ToastUtil.showToast("成功");
                    setResult(RESULT_OK);
                    finish();
                }
            };
            HttpHelper.request(HttpMethod.PUT, params, callback);

        } else {
            // Existing label: only the changes from the picker are sent, so without a picker round
            // the "adds" and "removes" arrays are empty.
            HttpRequestParams params = new HttpRequestParams("tag/info");
            Map<String, Object> map = new HashMap<>();
            String[] addids = new String[adduser.size()];
            for (int i = 0; i < addids.length; i++) {
                addids[i] = adduser.get(i).id;
            }
            String[] removeids = new String[removeuser.size()];
            for (int i = 0; i < removeids.length; i++) {
                removeids[i] = removeuser.get(i).id;
            }
            Gson gson = new Gson();
            String labelNmae = labelNameTv.getText().toString();
            map.put("id", label.id);
            map.put("name", labelNmae);
            map.put("adds", addids);
            map.put("removes", removeids);
            params.addBodyParameter("", gson.toJson(map));
            HttpCallback callback = new HttpCallback() {
                @Override
                public void onSuccess(Object result) {
                    ToastUtil.showToast("成功");
                    setResult(RESULT_OK);
                    finish();
                }
            };
            // Creation above goes out as a PUT; an update goes out through HttpHelper.post.
            HttpHelper.post(params, callback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled picker leaves the list and both
        // change sets as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ADD_MEBER:
                    // The picker returns three lists: "select" is the full new membership, and
                    // "add" and "remove" are the differences.
                    ArrayList<PickUser> userList = data.getParcelableArrayListExtra("select");
                    adduser = data.getParcelableArrayListExtra("add");
                    removeuser = data.getParcelableArrayListExtra("remove");
                    //新的列表数据
                    this.pickUserList.clear();
                    pickUserList.addAll(userList);
                    memberAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Rows show the avatar, the nickname and a letter header at the start of each letter group.
     */
    class MemberAdapter extends ArrayAdapter<PickUser> {

        LayoutInflater layoutInflater;
        int res;

        public MemberAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<PickUser> objects) {
            super(context, resource, objects);
            layoutInflater = LayoutInflater.from(context);
            res = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // A resource of 0, as this activity passes, falls back to the library's contact
                // row layout.
                if (res == 0) {
                    convertView = layoutInflater.inflate(R.layout.ease_row_contact, parent, false);
                } else {
                    convertView = layoutInflater.inflate(res, null);
                }
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.headerView = (TextView) convertView.findViewById(R.id.header);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            PickUser user = getItem(position);
            String username = user.nickName;
            String header = user.initialLetter;

            // 判断是否展示头部 字母
            if (position == 0 || header != null && !header.equals(getItem(position - 1).initialLetter)) {
                // An empty letter hides the header even where a new group starts.
                if (TextUtils.isEmpty(header)) {
                    holder.headerView.setVisibility(View.GONE);
                } else {
                    holder.headerView.setVisibility(View.VISIBLE);
                    holder.headerView.setText(header);
                }
            } else {
                holder.headerView.setVisibility(View.GONE);
            }
            holder.nameView.setText(username);
            // The avatar is loaded from the member's id and avatar value.
            EasyUtil.loadAvatar(holder.avatar, user.id, user.avatar);
            return convertView;
        }
    }

    private static class ViewHolder {
        ImageView avatar;
        TextView nameView;
        TextView headerView;
    }

}
