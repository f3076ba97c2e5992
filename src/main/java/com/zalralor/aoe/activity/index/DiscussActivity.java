/*
 * Lists the comments on one product or article and lets the current user post a new comment or
 * reply to an existing one. The intent supplies the content id, its artist id, the starting
 * comment list and a type (0 for a product, otherwise an article); without both ids the activity
 * closes at once. A dialog anchored at the bottom holds the input: tapping the add area opens it
 * for a top-level comment, and tapping a list item opens it as a reply to that comment, remembered
 * in aTEval. Sending posts to the eval endpoint, and on success clears the input, closes the
 * dialog and re-fetches the content's info to refill the list in place.
 */
package com.zalralor.aoe.activity.index;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseFragmentActivity;
import com.zalralor.aoe.activity.index.adapter.WorkCommentAdapter;
import com.zalralor.aoe.activity.index.bean.ArtWorkInfoBean;
import com.zalralor.aoe.activity.index.bean.ArticleInfoBean;
import com.zalralor.aoe.activity.index.bean.ArtistEvalBean;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.widget.CustomProgressDialog;
import com.hyphenate.easeui.widget.EaseTitleBar;

import java.util.ArrayList;
import java.util.List;

public class DiscussActivity extends BaseFragmentActivity{

    private ListView listView;
    private List<ArtistEvalBean> evalList;
    private WorkCommentAdapter commentAdapter;
    private ForegroundColorSpan span;
    /**
     * Comment being replied to; null means a top-level comment. Item clicks set it, and the add
     * area and a successful send clear it.
     */
    private ArtistEvalBean aTEval;
    private EditText addCommentEt;
    private Dialog editDialog;
    private RelativeLayout rootView;
    private TextView send;
    /**
     * productId holds a product or an article id depending on DiscussType; contentArtistId is the
     * artist of that content.
     */
    private String productId,contentArtistId;
    /**
     * 0 selects the product endpoints; sendComment treats any other value as an article, while
     * refresh handles only 0 and 1.
     */
    private int DiscussType;
    /**
     * Main-thread handler used to delay showing the keyboard.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_discuss);

        productId = getIntent().getStringExtra("productid");
        contentArtistId = getIntent().getStringExtra("artistid");
        // Unchecked cast; a missing extra gives null, which is replaced below by an empty list so
        // the adapter always has a list.
        evalList = (List<ArtistEvalBean>) getIntent().getSerializableExtra("evalist");
        DiscussType = getIntent().getIntExtra("type",0);
        span = new ForegroundColorSpan(getResources().getColor(R.color.text_blue));
        if(evalList == null){
            evalList = new ArrayList<ArtistEvalBean>();
        }
        // Both ids are needed to build the URLs and request bodies; without them the activity
        // finishes before any view is wired.
        if(!TextUtils.isEmpty(productId) && !TextUtils.isEmpty(contentArtistId)){
            initEditDialog();
            initListView();
        }else{
            finish();
        }
    }

    private void initEditDialog() {
        rootView = (RelativeLayout) findViewById(R.id.rootView);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_add_comment, null);
        addCommentEt = (EditText) contentView.findViewById(R.id.addCommentEt);
        send = (TextView) contentView.findViewById(R.id.confirm);
        editDialog = new Dialog(this, R.style.BottomDialog);
        editDialog.setContentView(contentView);
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        // Stretches the dialog content to the full screen width so it spans the bottom edge.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        contentView.setLayoutParams(layoutParams);
        editDialog.getWindow().setGravity(Gravity.BOTTOM);
        editDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        // Touching outside cancels the dialog, which runs the cancel listener below and hides the
        // keyboard.
        editDialog.setCanceledOnTouchOutside(true);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        editDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Runs on every cancel, including the cancel() after a successful send, so the
                // keyboard goes down whenever the dialog is cancelled.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(addCommentEt.getWindowToken(), 0);
            }
        });
    }

    private void sendComment() {
        // Dismissed in onFinished, which runs after success or failure, so the spinner never stays
        // up.
        final CustomProgressDialog dialog = new CustomProgressDialog(this);
        dialog.show();
        // The text is sent as typed; nothing here blocks an empty comment.
        String commmet = addCommentEt.getText().toString();
        String url ;
        if (DiscussType == 0){
            url = String.format("product/%s/eval", productId);
        }else{
            url = String.format("article/%s/eval", productId);
        }
        HttpRequestParams params = new HttpRequestParams(url);
        params.addBodyParameter("contentArtistId", contentArtistId);
        params.addBodyParameter("evalArtistId", ChatHelper.getInstance().getCurrentUserId());
        // "0" marks a comment that answers nobody; otherwise the reply target is the artist who
        // wrote the tapped comment.
        if (aTEval == null) {
            params.addBodyParameter("atArtistId", "0");
        } else {
            params.addBodyParameter("atArtistId", aTEval.getEvalArtistId());
        }
        params.addBodyParameter("content", commmet);
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                // The success updates run through runOnUiThread, so the view changes happen on the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addCommentEt.setText("");
                        // Reset so the next comment is top-level unless the user taps another
                        // item.
                        aTEval = null;
                        editDialog.cancel();
                        // Only a successful post reloads the list, so a failed send leaves the
                        // text and reply target in place.
                        refresh();
                    }
                });
            }

            @Override
            public void onFinished() {
                super.onFinished();
                dialog.dismiss();
            }
        };
        HttpHelper.post(params, callback);
    }

    //刷新评论列表
    private void refresh() {
        // Re-fetches the whole info object and takes its evalList; the list is cleared and
        // refilled in place so the adapter's reference stays valid. A type other than 0 or 1
        // fetches nothing.
        switch (DiscussType) {
            case 0:
                String detailUrl = String.format("product/%s/info", productId);
                HttpRequestParams params = new HttpRequestParams(detailUrl);
                // The current user's id is sent as artistId with the info request.
                params.addBodyParameter("artistId", ChatHelper.getInstance().getCurrentUserId());
                HttpCallback<ArtWorkInfoBean> callback = new HttpCallback<ArtWorkInfoBean>() {
                    @Override
                    public void onSuccess(ArtWorkInfoBean result) {
                        evalList.clear();
                        evalList.addAll(result.getEvalList());
                        commentAdapter.notifyDataSetChanged();
                    }
                };
                HttpHelper.get(params, callback);
                break;
            case 1:
                String articlUrl = String.format("article/%s/info", productId);
                HttpRequestParams atparams = new HttpRequestParams(articlUrl);
                atparams.addBodyParameter("artistId", ChatHelper.getInstance().getCurrentUserId());
                HttpCallback<ArticleInfoBean> hcallback = new HttpCallback<ArticleInfoBean>() {
                    @Override
                    public void onSuccess(ArticleInfoBean result) {
                        evalList.clear();
                        evalList.addAll(result.getEvalList());
                        commentAdapter.notifyDataSetChanged();
                    }
                };
                HttpHelper.get(atparams, hcallback);
                break;
        }
    }

    private void initListView() {
        EaseTitleBar titlebar = (EaseTitleBar) findViewById(R.id.titlebar);
        titlebar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.index_art_listview);
        // The adapter shares evalList, so refresh's in-place changes show after
        // notifyDataSetChanged.
        commentAdapter = new WorkCommentAdapter(this, evalList);
        listView.setAdapter(commentAdapter);
        findViewById(R.id.addLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any earlier reply target and hint so the dialog posts a top-level
                // comment.
                aTEval = null;
                addCommentEt.setHint("");
                showEdDialog();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight to evalList; the hint names the author of the tapped
                // comment.
                aTEval = evalList.get(position);
                addCommentEt.setHint(String.format("您对%s说：", aTEval.getEvalArtistName()));
                showEdDialog();
            }
        });
    }

    private void showEdDialog() {
        editDialog.show();
        addCommentEt.requestFocus();
        // The keyboard is asked for 200 ms after the dialog is shown, so that the dialog window is
        // on screen and the EditText already focused when showSoftInput runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) addCommentEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(addCommentEt, 0);
            }
        }, 200);
    }
}
