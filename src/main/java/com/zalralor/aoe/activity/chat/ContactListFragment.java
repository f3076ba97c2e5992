/*
 * Shows the user's friends from ChatHelper's contact list, sorted by initial letter with "#" last,
 * with a letter header on the first row of each group and a sidebar for jumping. Each onStart
 * shows the cached list at once, then fetches contacts from the server and reloads when that
 * succeeds. A tap opens ChatActivity with the friend's username. A long press asks for
 * confirmation, sends an HTTP DELETE for the friendship and, on success, fetches the contacts
 * again. The four entries above the list open their own screens through onClick.
 */
package com.zalralor.aoe.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseFragment;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpContants;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.Constant;
import com.zalralor.aoe.util.EasyUtil;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseAlertDialog;
import com.hyphenate.easeui.widget.EaseSidebar;
import com.hyphenate.easeui.widget.EaseTitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xutils.http.HttpMethod;

/**
 * The friends by initial letter, under the entries to invitations, groups, labels and adding a
 * contact. Tapping a friend opens the chat; a long press removes the friend.
 */
public class ContactListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Same list object the adapter holds; refresh clears and refills it in place, so the adapter
     * sees every change.
     */
    private List<EaseUser> contacts = new ArrayList<>();
    private ContactAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact_list, container, false);
        EaseTitleBar titleBar = (EaseTitleBar) view.findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // All four entries share this fragment's onClick, which tells them apart by view id.
        view.findViewById(R.id.new_friends_item).setOnClickListener(this);
        view.findViewById(R.id.groups_item).setOnClickListener(this);
        view.findViewById(R.id.labels_item).setOnClickListener(this);
        view.findViewById(R.id.add_contact_item).setOnClickListener(this);

        ListView listView = (ListView) view.findViewById(R.id.list);
        adapter = new ContactAdapter(getActivity(), contacts);
        listView.setAdapter(adapter);
        EaseSidebar sidebar = (EaseSidebar) view.findViewById(R.id.sidebar);
        // The sidebar is bound to the list so that tapping a letter scrolls to that group.
        sidebar.setListView(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                // The position indexes contacts directly, which holds while the list has no header
                // rows.
                intent.putExtra(Constant.EXTRA_USER_ID, contacts.get(position).getUsername());
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(contacts.get(position));
                // Returning true consumes the long press, so the item click does not also open the
                // chat.
                return true;
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts: the cached contacts show at once, and the server
        // fetch may then replace them.
        refresh();
        fetchContacts();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.new_friends_item:
                startActivity(new Intent(getActivity(), NewFriendsMsgActivity.class));
                break;
            case R.id.groups_item:
                startActivity(new Intent(getActivity(), GroupsActivity.class));
                break;
            case R.id.labels_item:
                startActivity(new Intent(getActivity(), LabelListActivity.class));
                break;
            case R.id.add_contact_item:
                startActivity(new Intent(getActivity(), AddContactActivity.class));
                break;
            default:
                break;
        }
    }

    private void fetchContacts() {
        ChatHelper.getInstance().asyncFetchContactsFromServer(new EMValueCallBack<List<String>>() {
            @Override
            public void onSuccess(List<String> ids) {
                // The callback can arrive after the fragment is detached; then the result is
                // dropped. Otherwise the reload is posted to the main thread because it touches
                // the adapter.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refresh();
                        }
                    });
                }
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    // 排序 按首字母顺序, "#" 排在最后
    private void refresh() {
        contacts.clear();
        // Contacts come from the values of ChatHelper's contact map, whose order does not matter
        // because of the sort that follows.
        contacts.addAll(ChatHelper.getInstance().getContactList().values());
        Collections.sort(contacts, new Comparator<EaseUser>() {
            @Override
            public int compare(EaseUser lhs, EaseUser rhs) {
                // Trace: "A" against "#" skips the equal branch, lhs is not "#" and rhs is, so -1
                // puts A first. With equal letters, show names are compared with String.compareTo,
                // by UTF-16 code units and case-sensitive.
                if (lhs.getInitialLetter().equals(rhs.getInitialLetter())) {
                    return lhs.getShowName().compareTo(rhs.getShowName());
                } else if ("#".equals(lhs.getInitialLetter())) {
                    return 1;
                } else if ("#".equals(rhs.getInitialLetter())) {
                    return -1;
                }
                // Neither letter is "#", so plain string order decides, e.g. "B" before "C".
                return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
            }
        });
        adapter.notifyDataSetChanged();
    }

    private void confirmDelete(final EaseUser user) {
        String msg = String.format("确定删除好友%s吗？", user.getShowName());
        new EaseAlertDialog(getActivity(), null, msg, null, new EaseAlertDialog.AlertDialogUser() {
            @Override
            public void onResult(boolean confirmed, Bundle bundle) {
                // Cancelling the dialog leaves the friend in place.
                if (confirmed) {
                    deleteContact(user);
                }
            }
        }, true).show();
    }

    // 删除好友，成功后刷新好友列表
    private void deleteContact(EaseUser user) {
        // The DELETE path is filled from the format in HttpContants with the current user's id and
        // the friend's server id.
        String path = String.format(HttpContants.DELETE_FREIEND, ChatHelper.getInstance().getCurrentUserId(), user.getServerId());
        HttpRequestParams params = new HttpRequestParams(path);
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(Object o) {
                // The list is not edited locally; the friend disappears only after the server
                // fetch succeeds and refresh runs. Only onSuccess is overridden, so a failed
                // delete changes nothing on screen.
                fetchContacts();
            }
        };
        HttpHelper.request(HttpMethod.DELETE, params, callback);
    }

    private static class ViewHolder {
        TextView header;
        ImageView avatar;
        TextView name;
    }

    private static class ContactAdapter extends ArrayAdapter<EaseUser> {

        ContactAdapter(Context context, List<EaseUser> objects) {
            super(context, R.layout.ease_row_contact, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.ease_row_contact, parent, false);
                holder = new ViewHolder();
                holder.header = (TextView) convertView.findViewById(R.id.header);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            EaseUser user = getItem(position);
            String letter = user.getInitialLetter();
            // 每组首字母的第一项显示字母
            if (position == 0 || !letter.equals(getItem(position - 1).getInitialLetter())) {
                holder.header.setVisibility(View.VISIBLE);
                // Example: letters A, A, B show headers on rows 0 and 2 only; row 0 always shows
                // one.
                holder.header.setText(letter);
            } else {
                // GONE also clears a header left on a recycled row.
                holder.header.setVisibility(View.GONE);
            }
            holder.name.setText(user.getShowName());
            // The avatar is loaded from the friend's server id and avatar field through EasyUtil.
            EasyUtil.loadAvatar(holder.avatar, user.getServerId(), user.getAvatar());
            return convertView;
        }
    }
}
