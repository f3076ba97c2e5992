/*
 * Lists friend-invitation messages and lets the user accept received ones. For a received
 * invitation getView shows the agree button; a tap calls acceptInvitation, which shows a progress
 * dialog and posts the acceptance to the server. On success the message is marked agreed in the
 * local database, in memory and in the row, and then contacts are refreshed. Once the refresh
 * succeeds, a local incoming text message announcing the new friend is saved and passed to the
 * notifier.
 */
package com.zalralor.aoe.adapter;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.db.InviteMessgeDao;
import com.zalralor.aoe.domain.InviteMessage;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.EasyUtil;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.List;

public class NewFriendsMsgAdapter extends ArrayAdapter<InviteMessage> {

    private Context context;
    private InviteMessgeDao messgeDao;

    public NewFriendsMsgAdapter(Context context, int textViewResourceId,
                                List<InviteMessage> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        // Each adapter creates its own DAO from the given context; it is used only when an
        // acceptance succeeds.
        messgeDao = new InviteMessgeDao(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.em_row_invite_msg, null);
            holder.avator = (ImageView) convertView.findViewById(R.id.avatar);
            holder.reason = (TextView) convertView.findViewById(R.id.reason);
            holder.name = (TextView) convertView.findViewById(R.id.username);
            holder.agree = (TextView) convertView.findViewById(R.id.agree);
            holder.status = (TextView) convertView.findViewById(R.id.agreed);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null item leaves the row showing whatever it last displayed.
        final InviteMessage msg = getItem(position);
        if (msg != null) {
            final ViewHolder viewHolder = holder;
            holder.reason.setText(msg.getReason());
            holder.name.setText(msg.getFromName());
            EasyUtil.loadAvatar(holder.avator,
                    msg.getFromId(),
                    msg.getFromAvatar());
            // Only the received and agreed statuses set the button visibility; any other status
            // keeps the visibility of the row being reused.
            if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED) { // 此消息为对方发过来的好友申请信息
                holder.agree.setVisibility(View.VISIBLE);
                holder.status.setVisibility(View.INVISIBLE);

                holder.agree.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        acceptInvitation(viewHolder, msg);
                    }

                });
            } else if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEAGREED) {
                holder.agree.setVisibility(View.INVISIBLE);
                holder.status.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * 同意好友请求
     */
    private void acceptInvitation(final ViewHolder holder, final InviteMessage msg) {
        // Touching outside does not close the dialog; it is closed in onFinished.
        final ProgressDialog pd = new ProgressDialog(context);
        String agreeText = context.getResources().getString(R.string.Are_agree_with);
        pd.setMessage(agreeText);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        // The path joins the current user's id and the request id, e.g. user 12 and request 34
        // give friend/accept/12/34.
        String path = String.format("friend/accept/%s/%s", ChatHelper.getInstance().getCurrentUser().id, msg.getRequestId());
        HttpRequestParams httpRequestParams = new HttpRequestParams(path);
        httpRequestParams.addBodyParameter("isAgree", "1");

        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                //把好友申请记录标记为已同意
                int msgId = msg.getId();
                ContentValues values = new ContentValues();
                // The status is stored as the enum ordinal, so reordering InviteMesageStatus would
                // change what stored rows mean.
                values.put("status", InviteMessage.InviteMesageStatus.BEAGREED.ordinal());
                messgeDao.updateMessage(msgId, values);
                // The in-memory message is updated too, so later binds of this row show the agreed
                // state without reloading from the database.
                msg.setStatus(InviteMessage.InviteMesageStatus.BEAGREED);
                holder.agree.setVisibility(View.INVISIBLE);
                holder.status.setVisibility(View.VISIBLE);
                //刷新联系人后插入一条提示消息
                ChatHelper.getInstance().asyncFetchContactsFromServer(new EMValueCallBack<List<String>>() {
                    @Override
                    public void onSuccess(List<String> strings) {
                        // The lookup runs after the contact refresh, so the new friend is expected
                        // to be in the local contacts by then; the message is attributed to their
                        // username.
                        EaseUser userInfo = ChatHelper.getInstance().getUserById(msg.getFromId());
                        final EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                        message.setFrom(userInfo.getUsername());
                        // The text reads "You have added %s as a friend, you can start chatting
                        // now", with the friend's display name filled in.
                        EMTextMessageBody txtBody = new EMTextMessageBody(String.format("你已经添加了%s为好友，现在可以开始聊天了", userInfo.getShowName()));
                        message.addBody(txtBody);
                        message.setStatus(EMMessage.Status.SUCCESS);
                        // Using the current time makes the tip sort as the latest message in the
                        // conversation.
                        message.setMsgTime(System.currentTimeMillis());
                        message.setChatType(EMMessage.ChatType.Chat);
                        // The message is only saved locally as already received; nothing is sent.
                        // The notifier then alerts the user as if it had arrived.
                        EMClient.getInstance().chatManager().saveMessage(message);
                        ChatHelper.getInstance().getNotifier().onNewMsg(message);
                    }

                    @Override
                    public void onError(int i, String s) {

                    }
                });

            }

            @Override
            public void onFinished() {
                super.onFinished();
                pd.dismiss();
            }
        };
        HttpHelper.post(httpRequestParams, callback);

    }

    private static class ViewHolder {
        ImageView avator;
        TextView name;
        TextView reason;
        TextView status;
        TextView agree;
    }
}
