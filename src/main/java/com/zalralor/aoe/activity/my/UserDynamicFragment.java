/*
 * Shows one user's feed posts as a paged list with pull-to-refresh and load-more, together with a
 * follow button and a friend/message button for that user. onCreateView reads the user id and
 * UserInfo from the arguments and loads the first page only when that user is already a friend. It
 * then installs the pull handlers, registers a broadcast receiver and asks the server whether the
 * current user follows this one. That answer drives initViewData, which labels both buttons and
 * wires their clicks to follow/unfollow requests, a chat screen or a friend request. The pull
 * handlers, the receiver and requestData share the page counter and the list, and every reload
 * resets both before fetching.
 */
package com.zalralor.aoe.activity.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseFragment;
import com.zalralor.aoe.activity.art.GsonParseUtils;
import com.zalralor.aoe.activity.art.bean.FriendCircleBean;
import com.zalralor.aoe.activity.art.bean.FriendCircleResultBean;
import com.zalralor.aoe.activity.chat.AddContactActivity;
import com.zalralor.aoe.activity.chat.ChatActivity;
import com.zalralor.aoe.activity.index.adapter.DynamicAdaper;
import com.zalralor.aoe.domain.UserInfo;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.ToastUtil;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.HttpMethod;

public class UserDynamicFragment extends BaseFragment {

    private ListView listView;
    private PtrClassicFrameLayout frameLayout;
    private LinearLayout noMoreLayout;
    /**
     * Last page requested, 1-based; load-more increments it before fetching and every refresh path
     * sets it back to 1.
     */
    private int page=1;
    private int size=10;
    /**
     * Backing list for the adapter; pages are appended in arrival order, so it must be cleared
     * before page 1 is fetched again or items would repeat.
     */
    private List<FriendCircleBean> list=new ArrayList<>();
    private DynamicAdaper adaper;
    private String userId;
    private TextView focusText;
    private TextView addFirendText;
    private TextView lastText;
    private UserInfo userInfo;
    /**
     * Decided once in onCreateView from the chat helper's friend lookup; it gates the first feed
     * load and picks the label and action of the friend button.
     */
    private boolean isMyFriends;
    private UserInfo curUser;
    /**
     * True when the server reports that the current user follows this one; flipped after each
     * successful follow or unfollow request.
     */
    private boolean isFocus;
    /**
     * Action string that makes this feed reload from page 1 when it is broadcast.
     */
    public static String REFRESH="adapter_fresh";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both extras come from the hosting activity's intent; userInfo is the profile it fetched
        // before creating this fragment.
        userId=getArguments().getString("userId");
        userInfo= (UserInfo) getArguments().getSerializable("userInfo");
        curUser = ChatHelper.getInstance().getCurrentUser();
        isMyFriends = ChatHelper.getInstance().isMyFriendById(userId);

        View view=inflater.inflate(R.layout.fragment_dynamic,container,false);
        listView= (ListView) view.findViewById(R.id.listView);
        frameLayout= (PtrClassicFrameLayout) view.findViewById(R.id.pull_load_layout);
        noMoreLayout= (LinearLayout) view.findViewById(R.id.no_more);
        focusText=(TextView)view.findViewById(R.id.focus);
        addFirendText=(TextView)view.findViewById(R.id.add_firend);
        lastText=(TextView)view.findViewById(R.id.last_text);
        // The adapter is given the same list instance, so appending to the field and calling
        // notifyDataSetChanged is enough to update the rows.
        adaper=new DynamicAdaper(list,getActivity());
        listView.setAdapter(adaper);
        // The fragment object and its fields can outlive its view, so state is reset each time the
        // view is rebuilt.
        page=1;
        list.clear();
        if(isMyFriends){
            requestData(page,size);
        }else {
            // For a non-friend no feed is requested; the footer text instead invites the viewer to
            // add this user.
            lastText.setText("加她（他）让陪伴变的习惯");
        }
        setListeners();
        // Registered here and unregistered in onDestroyView, so registrations pair up one-to-one
        // with view lifetimes.
        initBroadCast();
        isFocuseReq();
        return view;
    }

    /**
     * Asks artist/isfocus whether the current user follows userId; the buttons get their labels
     * and click handlers only after this answer, so until then they keep their layout defaults.
     */
    private void isFocuseReq() {
        HttpRequestParams params=new HttpRequestParams("artist/isfocus");
        params.addBodyParameter("artistId",userId);
        params.addBodyParameter("currentArtistId", ChatHelper.getInstance().getCurrentUserId());
        HttpCallback<IDBean> callback=new HttpCallback<IDBean>() {
            @Override
            public void onSuccess(IDBean result) {
                // The response may arrive after the fragment has left its activity; in that case
                // there is nothing to update.
                if(getActivity()==null){
                    return;
                }
                // An id of "0" in the response is read as following; any other value, including
                // null, as not following.
                isFocus="0".equals(result.id);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initViewData();
                    }
                });
            }
        };
        HttpHelper.get(params,callback);
    }

    /**
     * Sets the follow label from isFocus and installs both click handlers; the handlers read
     * isFocus and isMyFriends at click time, not at install time.
     */
    private void initViewData() {
        if(isFocus){
            focusText.setText("取消关注");
        }else {
            focusText.setText("关注");
        }
        focusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String followurl=String.format("artist/focus/%s/%s", ChatHelper.getInstance().getCurrentUserId(),userId);
                HttpRequestParams params=new HttpRequestParams(followurl);
                HttpMethod method;
                // DELETE on artist/focus/{me}/{them} removes the follow and POST adds it, chosen
                // from the state before the click.
                if(isFocus){
                    method=HttpMethod.DELETE;
                }else {
                    method=HttpMethod.POST;
                }
                HttpCallback callback=new HttpCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // On success the label moves to the opposite state and isFocus flips; for
                        // example, isFocus true sends DELETE, shows the follow label and leaves
                        // isFocus false.
                        if(isFocus){
                            focusText.setText("关注");
                        }else {
                            focusText.setText("已关注");
                        }
                        isFocus=!isFocus;
                    }
                };
                HttpHelper.request(method,params,callback);
            }
        });
        if(isMyFriends){
            addFirendText.setText("发消息");
        }else {
            addFirendText.setText("加好友");
        }
        addFirendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Friends open a chat keyed by the user's easemobId; anyone else gets a friend
                // request.
                if(isMyFriends){
                    Intent intent=new Intent(getContext(), ChatActivity.class);
                    intent.putExtra("userId", userInfo.easemobId);
                    startActivity(intent);
                }else {
                    addContact();
                }
            }
        });

    }
    /**
     * Builds a friend request with the signed-in user as proposer and the viewed user as acceptor,
     * sends it with PUT to friend/request and shows a toast once the server accepts it. Needs
     * curUser and userInfo to be non-null.
     */
    public void addContact() {
        AddContactActivity.FriendRequest friendRequest = new AddContactActivity.FriendRequest();
        AddContactActivity.Artist proposeArtist = new AddContactActivity.Artist();
        proposeArtist.id = curUser.id;
        proposeArtist.nickName = curUser.nickName;
        proposeArtist.avatar = curUser.avatar;
        proposeArtist.easemobId = curUser.easemobId;
        AddContactActivity.Artist acceptorArtist = new AddContactActivity.Artist();
        acceptorArtist.id =  String.valueOf(userInfo.id);
        acceptorArtist.nickName =userInfo.nickName;
        acceptorArtist.avatar = userInfo.avatar;
        acceptorArtist.easemobId = userInfo.easemobId;
        friendRequest.proposeArtist = proposeArtist;
        friendRequest.acceptorArtist = acceptorArtist;
        friendRequest.remark = "加好友";
        HttpRequestParams params=new HttpRequestParams("friend/request");
        // The whole request travels as one JSON string under an empty parameter name rather than
        // as separate form fields.
        params.addBodyParameter("",new Gson().toJson(friendRequest));
        HttpCallback callback=new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                ToastUtil.showToast("已发送请求");
            }

            @Override
            public void onFinished() {
                super.onFinished();
            }
        };
        HttpHelper.request(HttpMethod.PUT,params,callback);
    }

    private void setListeners() {
        frameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Pre-increment stores the next page in the field before it is passed, e.g. page 1
                // becomes 2 and page 2 is fetched.
                requestData(++page,size);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-down clears the rows at once and reloads page 1.
                page=1;
                list.clear();
                adaper.notifyDataSetChanged();
                requestData(page,size);
            }
        });
    }

    /**
     * The parameters shadow the fields; callers pass the current page. The result is parsed as a
     * friend-circle page and appended to the list, which is what lets load-more grow it.
     */
    private void requestData(int page, int size) {
        String url=String.format("society/%s/artist",userId);
        HttpRequestParams params=new HttpRequestParams(url);
        params.addBodyParameter("currentArtistId",ChatHelper.getInstance().getCurrentUserId());
        params.addBodyParameter("pageNo",String.valueOf(page));
        params.addBodyParameter("pageSize",String.valueOf(size));
        HttpCallback<String> callback=new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    FriendCircleResultBean resultBean=GsonParseUtils.getFriendCircleList(result);
                    list.addAll(resultBean.getList());
                    // The check uses the whole list, not this page, so an empty later page keeps
                    // the list shown; the empty view appears only when nothing has been loaded.
                    if(list.size()>0){
                        frameLayout.setVisibility(View.VISIBLE);
                        noMoreLayout.setVisibility(View.GONE);
                    }else {
                        noMoreLayout.setVisibility(View.VISIBLE);
                        frameLayout.setVisibility(View.GONE);
                    }
                    adaper.notifyDataSetChanged();
                }catch (Exception ex){

                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs after success and failure alike, so the pull header or footer stops
                // spinning either way.
                frameLayout.refreshComplete();
            }
        };
        HttpHelper.post(params,callback);
    }

    private void initBroadCast() {
        IntentFilter intentFilter=new IntentFilter(REFRESH);
        getActivity().registerReceiver(receiver,intentFilter);
    }
    /**
     * Rebuilds the feed from page 1 whenever the REFRESH action arrives; unlike onCreateView it
     * does not check isMyFriends.
     */
    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(REFRESH)){
                page=1;
                list.clear();
                adaper.notifyDataSetChanged();
                requestData(page,size);
            }
        }
    };
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in initBroadCast; without it the receiver would stay attached
        // to the activity after the view is gone.
        getActivity().unregisterReceiver(receiver);
    }
    /**
     * Gson target for the isfocus response; only id is read.
     */
    class IDBean{
        String result;
        String id;
        String msg;
    }
}
