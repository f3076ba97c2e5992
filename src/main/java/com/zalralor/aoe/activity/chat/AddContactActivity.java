/*
 * Lets the user look up another account by the text typed into a field and send that account a
 * friend request. onCreate binds the views, prefills the field from the "name" intent extra and
 * caches the signed-in user. searchContact posts the query to artist/search, then either shows a
 * not-found view or stores the result in searchUser and shows it. addContact builds a
 * FriendRequest from the cached user and searchUser and sends it with PUT to friend/request.
 * addContact therefore relies on an earlier successful search having set searchUser.
 */
package com.zalralor.aoe.activity.chat;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.domain.UserInfo;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.EasyUtil;
import com.zalralor.aoe.util.ToastUtil;
import com.google.gson.Gson;
import com.hyphenate.easeui.widget.EaseAlertDialog;

import org.xutils.http.HttpMethod;

public class AddContactActivity extends BaseActivity{
	private EditText editText;
	private TextView searchBtn;
	private ImageView avatarIm;
	private TextView nameText;
	private String toAddUsername;
	private ProgressDialog progressDialog;
	private RelativeLayout searchedUserLayout;
	private View notexistView;
	private UserInfo searchUser;
	private UserInfo currUser;
	private RelativeLayout userListLayout;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		TextView titleView = (TextView) findViewById(R.id.add_list_friends);
		String name = getIntent().getStringExtra("name");
		editText = (EditText) findViewById(R.id.edit_note);
		editText.setText(name);
		notexistView = findViewById(R.id.user_not_exist);
		userListLayout = (RelativeLayout) findViewById(R.id.ll_user);
		String strAdd = getResources().getString(R.string.add_friend);
		titleView.setText(strAdd);
		String strUserName = getResources().getString(R.string.user_name);
		editText.setHint(strUserName);
		// Same id as userListLayout, so both fields point at one view, and showing either one
		// shows the found-user row.
		searchedUserLayout = (RelativeLayout) findViewById(R.id.ll_user);
		nameText = (TextView) findViewById(R.id.name);
		searchBtn = (TextView) findViewById(R.id.search);
		// Read once here; addContact uses this snapshot rather than fetching the current user
		// again.
		currUser =  ChatHelper.getInstance().getCurrentUser();
        avatarIm = (ImageView) findViewById(R.id.avatar);
	}

	/**
	 * 查找contact
	 * @param v
	 */
	public void searchContact(View v) {
		String name = editText.getText().toString();
		String saveText = searchBtn.getText().toString();
		
		// The search only runs while the button shows the search label; with any other label the
		// tap does nothing.
		if (getString(R.string.button_search).equals(saveText)) {
			toAddUsername = name;
			if (TextUtils.isEmpty(name)) {
				new EaseAlertDialog(this, R.string.Please_enter_a_username).show();
				return;
			}
			// String.format with no arguments returns the path unchanged.
			String requestPath = String.format("artist/search");
			final HttpRequestParams params = new HttpRequestParams(requestPath);
			params.addBodyParameter("condition", toAddUsername);
			final HttpCallback<UserInfo> callback = new HttpCallback<UserInfo>() {
				@Override
				public void onSuccess(UserInfo userInfo) {
					// The server reports a missing user with id "0"; calling equals on the literal
					// keeps a null id from throwing and sends it to the found branch.
					if ("0".equals(userInfo.id)) {
						//用户不存在
						notexistView.setVisibility(View.VISIBLE);
						userListLayout.setVisibility(View.GONE);
					}else{
						notexistView.setVisibility(View.GONE);
						userListLayout.setVisibility(View.VISIBLE);
						searchUser = userInfo;
						EasyUtil.loadAvatar(avatarIm, userInfo.id, userInfo.avatar);
						// runOnUiThread runs the block at once when already on the UI thread, and
						// otherwise queues it there.
						runOnUiThread(new Runnable() {
			                public void run() {
			                	searchedUserLayout.setVisibility(View.VISIBLE);
			                	nameText.setText(searchUser.fullName);
			                	
			                }
			            });
					}
				}
			};
			HttpHelper.post(params, callback);
		}
	}

	/**
	 * 添加contact
	 * @param view
	 */
	public void addContact(View view){
		// Stops a request to yourself by comparing server ids; this dereferences searchUser, so it
		// must be non-null here.
		if(currUser.id.equals(searchUser.id)){
			new EaseAlertDialog(AddContactActivity.this, R.string.not_add_myself).show();
			return;
		}
		
		// The contact list is keyed by easemobId, so an existing friend is found by that id rather
		// than by the server id.
		if(ChatHelper.getInstance().getContactList().containsKey(searchUser.easemobId)){
			new EaseAlertDialog(AddContactActivity.this, R.string.This_user_is_already_your_friend).show();
			return;
		}
		
		FriendRequest friendRequest = new FriendRequest();

		Artist proposeArtist = new Artist();
		proposeArtist.id = currUser.id;
		proposeArtist.nickName = currUser.nickName;
		proposeArtist.avatar = currUser.avatar;
		proposeArtist.easemobId = currUser.easemobId;

		Artist acceptorArtist = new Artist();
		acceptorArtist.id = searchUser.id;
		acceptorArtist.nickName = searchUser.nickName;
		acceptorArtist.avatar = searchUser.avatar;
		acceptorArtist.easemobId = searchUser.easemobId;

		friendRequest.proposeArtist = proposeArtist;
		friendRequest.acceptorArtist = acceptorArtist;
		friendRequest.remark = "加好友";
		
		HttpRequestParams params = new HttpRequestParams("friend/request");
		// The whole request goes as one JSON body parameter with an empty name, with the
		// FriendRequest field names as the JSON keys.
		params.addBodyParameter("",new Gson().toJson(friendRequest));
		HttpCallback callback = new HttpCallback(){
			@Override
			public void onSuccess(Object o) {
				ToastUtil.showToast("请求成功");
			}

			@Override
			public void onFinished() {
				super.onFinished();
				// The dialog is created only after the request starts, so onFinished checks that
				// it exists and is showing before dismissing it.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		};
		HttpHelper.request(HttpMethod.PUT, params, callback);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.Is_sending_a_request));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * 开通查找返回按钮
	 * @param v
	 */
	@Override
	public void back(View v) {
		finish();
	}


	public static class FriendRequest {
		public String remark;
		public Artist proposeArtist;
		public Artist acceptorArtist;
	}

	public static class Artist {
		public String id;
		public String nickName;
		public String avatar;
		public String easemobId;
	}

}
