/*
 * Builds a combined group avatar on a worker thread and shows it in an ImageView. run loads up to
 * four member avatars from the server through Glide, using a default image when an avatar is
 * missing or fails to load. It joins the images into one 500x500 bitmap and sends it to a Handler
 * on the main looper, which sets it on the view. cancel detaches the view so a late result is
 * dropped.
 */
package com.zalralor.aoe.activity.chat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalralor.aoe.R;
import com.zalralor.aoe.domain.Group;
import com.zalralor.aoe.domain.GroupMember;
import com.zalralor.aoe.http.HttpContants;
import com.zalralor.aoe.util.ChatHelper;
import com.hyphenate.easeui.widget.JoinBitmaps;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class GroupAvatarThread extends Thread {
    /**
     * Upper bound on how many member pictures go into the composite.
     */
    private int avatarNum = 4;
    private List<Bitmap> bitmaps;
    private Handler handler;
    private ImageView mImageView;
    private Context mContext;
    private Group mGroup;

    public GroupAvatarThread(Context context, Group data, ImageView imageView) {
        this.mContext = context;
        this.bitmaps = new ArrayList();
        this.mImageView = imageView;
        this.mGroup = data;
        // Bound to the context's main looper, so setImageBitmap runs on the UI thread even though
        // run does not.
        this.handler = new Handler(this.mContext.getMainLooper()) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Null once cancel has been called. The finished bitmap is then discarded instead
                // of shown.
                if (GroupAvatarThread.this.mImageView != null) {
                    GroupAvatarThread.this.mImageView.setImageBitmap((Bitmap) msg.obj);
                }
            }
        };
    }

    public void run() {
        super.run();
        if (this.mGroup != null) {
            List<GroupMember> groupMemberList = ChatHelper.getInstance().getGroupMemberList(this.mGroup.id);
            // A group of 7 members uses its first 4, while a group of 2 uses both.
            int min = Math.min(groupMemberList.size(), this.avatarNum);
            for (int i = 0; i < min; i++) {
                GroupMember member = groupMemberList.get(i);
                Bitmap bitmap = null;
                if (!TextUtils.isEmpty(member.avatar)) {
                    try {
                        String url = HttpContants.SERVER_URL
                                + String.format("artist/%s/avatar/%s", member.id, member.avatar);
                        // get blocks this thread until Glide delivers the bitmap. An interruption
                        // or load failure is only printed, and bitmap stays null.
                        bitmap = Glide.with(this.mContext).load(url).asBitmap().centerCrop().into(500, 500).get();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    }
                }
                // Every member in range contributes a bitmap, so the composite always has min
                // tiles.
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(this.mContext.getResources(), R.drawable.em_default_avatar);
                }
                this.bitmaps.add(bitmap);
            }
            // The list is empty only when the group has no members, and then no message is sent.
            if (this.bitmaps != null && !this.bitmaps.isEmpty()) {
                Bitmap groupBitmap = JoinBitmaps.createBitmap(500, 500, this.bitmaps);
                this.handler.obtainMessage(0, groupBitmap).sendToTarget();
            }
        }
    }

    public void cancel() {
        this.mImageView = null;
    }
}
