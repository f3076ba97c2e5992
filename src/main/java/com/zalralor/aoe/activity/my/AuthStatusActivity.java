/*
 * Shows the current user's authentication status and the details they submitted. Everything is
 * read once in onCreate from ChatHelper's current user. An authenStatu of 3 shows the success icon
 * and text, and 2 shows the under-review ones. Any other value leaves the layout's defaults. The
 * submitted photo is loaded into imageview by xUtils from a server URL built with the user's id.
 */
package com.zalralor.aoe.activity.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.domain.UserInfo;
import com.zalralor.aoe.http.HttpContants;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.widget.AutoSplitTextView;
import com.hyphenate.easeui.widget.EaseTitleBar;

import org.xutils.x;

public class AuthStatusActivity extends BaseActivity {

    private EaseTitleBar titleBar;
    private UserInfo userDetail;

    private ImageView authImage;
    private TextView authText;
    private ImageView imageview;
    private TextView numText;
    private TextView categoryText;
    private TextView areaText;
    private TextView serviceContentTV;
    private AutoSplitTextView mentalTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_status);

        titleBar = (EaseTitleBar) findViewById(R.id.titlebar);
        userDetail = ChatHelper.getInstance().getCurrentUser();

        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        authImage = (ImageView) findViewById(R.id.auth_image);
        authText = (TextView) findViewById(R.id.auth_text);
        imageview = (ImageView) findViewById(R.id.imageview);
        numText = (TextView) findViewById(R.id.num_text);
        categoryText = (TextView) findViewById(R.id.category_text);
        areaText = (TextView) findViewById(R.id.area_text);
        serviceContentTV = (TextView) findViewById(R.id.service_content);
        mentalTV = (AutoSplitTextView) findViewById(R.id.mental_text);


        // 3: authenticated, 2: under review
        if (userDetail.authenStatu == 3) {
            authImage.setImageResource(R.drawable.icon_auth_2);
            authText.setText("恭喜您认证成功");
        } else if (userDetail.authenStatu == 2) {
            authImage.setImageResource(R.drawable.icon_auth_1);
            authText.setText("认证审核中");
        }

        numText.setText(userDetail.indentityNum);
        areaText.setText(userDetail.province + userDetail.city);
        categoryText.setText(userDetail.categorys);

        // The statement and service contents are set only when non-empty; otherwise the layout's
        // default text stays.
        if (!TextUtils.isEmpty(userDetail.mental)) {
            mentalTV.setText(userDetail.mental);
        }

        if (!TextUtils.isEmpty(userDetail.srvContents)) {
            serviceContentTV.setText(userDetail.srvContents);
        }

        // Points at the user's image endpoint and asks for the auth type through the query string.
        // SERVER_URL is placed directly before "artist/".
        String authImgurl = String.format("%sartist/%s/img?type=auth", HttpContants.SERVER_URL, userDetail.id);
        x.image().bind(imageview, authImgurl);

    }
}
