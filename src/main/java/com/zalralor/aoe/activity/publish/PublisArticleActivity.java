/*
 * Provides a screen for writing a new article or editing one passed in as the "article" extra,
 * with a title, rich HTML content and a cover image. A cover is picked with the photo picker and
 * cropped by the system crop activity into a timestamped file in the external cache. A background
 * thread then compresses and uploads that file, and the server's "msg" is stored as the cover URL.
 * Inline images are also compressed and uploaded, and the returned name becomes a download URL
 * that is posted to the handler, which inserts it into the editor. Publishing sends either a JSON
 * save request or a form-field modify request, and on success the screen finishes with RESULT_OK.
 */
package com.zalralor.aoe.activity.publish;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.domain.ArticleBean;
import com.zalralor.aoe.domain.UserInfo;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpContants;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.BitmapUtils;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.EasyUtil;
import com.zalralor.aoe.util.ToastUtil;
import com.zalralor.aoe.widget.CustomProgressDialog;
import com.zalralor.aoe.widget.RichEditor;
import com.foamtrace.photopicker.ImageConfig;
import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

/**
 * One click listener serves the toolbar icons, the link dialog buttons and the publish and back
 * views; whether articleBean is null decides between create mode and edit mode.
 */
public class PublisArticleActivity extends BaseActivity implements View.OnClickListener {
    private EditText titleEdit;
    private RichEditor contentEdit;
    private ImageView coverImageView;
    private ImageView addPic, addLink;
    /**
     * Null when no article was passed in; publish() then takes the create branch.
     */
    private ArticleBean articleBean;

    private Dialog linkdialog;
    private EditText linkNameEt, linkAddressEt;

    /**
     * Starts as the cache directory with a trailing slash; startPhotoZoom appends a millisecond
     * timestamp, so it becomes the crop output file that the REQUEST_CROP_CODE branch displays and
     * uploads.
     */
    private String tmpPicPath;
    /**
     * The three request codes chain the results: picking a cover leads to cropping, cropping leads
     * to the cover upload, and picking an image leads to an inline upload.
     */
    private static final int REQUEST_COVER_CODE = 0;
    private static final int REQUEST_CROP_CODE = 1;
    private static final int REQUEST_IMAGE_CODE = 2;
    private LinearLayout addLayout;
    private LinearLayout rootView;

    /**
     * Sent as imageurl on publish; it comes from the edited article or from the cover upload's
     * "msg", and stays null for a new article with no cover.
     */
    private String coverUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publis_article);
        // getSerializableExtra yields null when the extra is absent, which keeps the screen in
        // create mode.
        articleBean = (ArticleBean) getIntent().getSerializableExtra("article");
        //创建图片缓存地址
        tmpPicPath = getExternalCacheDir().getAbsolutePath() + "/";
        // The directory must exist before the crop output and the compressed copies are written
        // into it.
        File file = new File(tmpPicPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        initView();
        // Fields are prefilled only when editing.
        if (articleBean != null) initViewData();
    }

    private void initViewData() {
        EasyUtil.loadArticleImage(coverImageView, articleBean.getImageurl());
        titleEdit.setText(articleBean.getArticleTitle());
        contentEdit.setHtml(articleBean.getContent());
        // Keeping the existing URL means a modify request resends the old cover unless a new
        // upload replaces it.
        coverUrl = articleBean.getImageurl();
    }

    private void initView() {
        rootView = (LinearLayout) findViewById(R.id.rootView);
        addLayout = (LinearLayout) findViewById(R.id.line_addImg);
        coverImageView = (ImageView) findViewById(R.id.article_cover);

        titleEdit = (EditText) findViewById(R.id.article_tile);
        contentEdit = (RichEditor) findViewById(R.id.article_content);
        contentEdit.setEditorHeight(200);
        contentEdit.setPadding(10, 10, 10, 10);
        contentEdit.setPlaceholder("请输入正文");

        addPic = (ImageView) findViewById(R.id.img_picture);
        addPic.setOnClickListener(this);
        addLink = (ImageView) findViewById(R.id.img_link);
        addLink.setOnClickListener(this);

        // The picture and link toolbar is visible only while the rich editor has focus.
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    addLayout.setVisibility(View.VISIBLE);
                } else {
                    addLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Opens the picker in single-select mode with the camera offered; the chosen path comes back
     * under REQUEST_COVER_CODE and goes on to cropping.
     */
    public void selectCover(View v) {
        ImageConfig imageConfig = new ImageConfig();

        PhotoPickerIntent intent = new PhotoPickerIntent(this);
//        图片选择模式
        intent.setSelectModel(SelectModel.SINGLE);
        //是否显示照相机拍照
        intent.setShowCarema(true);
        intent.setImageConfig(imageConfig);
        //回调方法onActivityResult中获取选择的图片地址
        startActivityForResult(intent, REQUEST_COVER_CODE);
    }

    /**
     * Same picker setup as selectCover, but the result comes back under REQUEST_IMAGE_CODE and is
     * inserted into the body instead of becoming the cover.
     */
    public void selectImage() {
        ImageConfig imageConfig = new ImageConfig();

        PhotoPickerIntent intent = new PhotoPickerIntent(this);
//        图片选择模式
        intent.setSelectModel(SelectModel.SINGLE);
        //是否显示照相机拍照
        intent.setShowCarema(true);
        intent.setImageConfig(imageConfig);
        //回调方法onActivityResult中获取选择的图片地址
        startActivityForResult(intent, REQUEST_IMAGE_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_COVER_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns its paths in the "select_result" list; in single mode
                    // only index 0 is used.
                    ArrayList<String> selectedList = data.getStringArrayListExtra("select_result");
                    Uri uri = Uri.fromFile(new File(selectedList.get(0)));
                    startPhotoZoom(uri);
                }
                break;
            case REQUEST_CROP_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    //将裁剪后的照片显示出来
                    x.image().bind(coverImageView, tmpPicPath);

                    // Compression and the request start on a separate thread, keeping the file
                    // work off the UI thread.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            {
                                HttpRequestParams params = new HttpRequestParams("article/upload");

                                params.setMultipart(true);
                                // The fixed name means each cover compression overwrites the
                                // previous copy; covers use quality 100, while inline images use
                                // 60.
                                String compresspath = getExternalCacheDir().getAbsolutePath() + "/compress_cover.jpg";
                                params.addBodyParameter("upfile", BitmapUtils.compressImage(tmpPicPath, compresspath, 100));

                                HttpCallback<String> callback = new HttpCallback<String>() {

                                    @Override
                                    public void onSuccess(String result) {
                                        try {
                                            JSONObject jsonOject = new JSONObject(result);
                                            // The field is assigned from the callback, so a
                                            // publish sent before this response arrives carries
                                            // the previous coverUrl.
                                            PublisArticleActivity.this.coverUrl = jsonOject.getString("msg");

                                        } catch (JSONException e) {
                                            // If parsing fails, coverUrl keeps its earlier value.
                                            e.printStackTrace();
                                        }

                                    }
                                };
                                HttpHelper.post(params, callback);
                            }
                        }
                    };

                    thread.start();
                }
                break;

            case REQUEST_IMAGE_CODE:
                if (resultCode == Activity.RESULT_OK) {

                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            {

                                // The picker result is read inside the thread from the enclosing
                                // method's data parameter.
                                ArrayList<String> selectedList = data.getStringArrayListExtra("select_result");
                                String path = selectedList.get(0);
                                File currfile = new File(path);

                                HttpRequestParams params = new HttpRequestParams("article/upload");

                                params.setMultipart(true);
                                // The compressed copy is named after the source file, so
                                // re-picking the same image overwrites the same cache file.
                                String compresspath = getExternalCacheDir().getAbsolutePath() + "/" + currfile.getName();
                                params.addBodyParameter("upfile", BitmapUtils.compressImage(path, compresspath, 60));

                                HttpCallback<String> callback = new HttpCallback<String>() {

                                    @Override
                                    public void onSuccess(String result) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(result);
                                            String fileName = jsonObject.getString("msg");

                                            // The URL is built by direct concatenation, e.g. msg
                                            // "a.jpg" gives SERVER_URL + "article/dl?image=a.jpg".
                                            StringBuffer pathSb = new StringBuffer(HttpContants.SERVER_URL);
                                            pathSb.append("article/dl");
                                            pathSb.append("?image=");
                                            pathSb.append(fileName);

                                            // The URL is passed to the handler instead of touching
                                            // contentEdit here and is delivered after 1000 ms;
                                            // what 0 matches the handler's only case, and
                                            // onDestroy drops messages still pending.
                                            Message message = handler.obtainMessage(0, pathSb.toString());
                                            handler.sendMessageDelayed(message, 1000);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                };
                                HttpHelper.post(params, callback);
                            }
                        }
                    };
                    thread.start();
                }
                break;
        }
    }

    /**
     * Requests a 16:9 crop scaled to 1920x1080; with return-data false, the result is written to
     * the EXTRA_OUTPUT file rather than returned in the Intent.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 16);
        intent.putExtra("aspectY", 9);
        intent.putExtra("outputX", 1920);
        intent.putExtra("outputY", 1080);
        intent.putExtra("return-data", false);
        Date date = new Date();
        // Appends the current time in milliseconds to tmpPicPath, and that combined path is where
        // the crop writes its output.
        tmpPicPath += date.getTime();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tmpPicPath)));

        startActivityForResult(intent, REQUEST_CROP_CODE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_layout:
                onBackPressed();
                break;
            case R.id.confirm:
                String linkName = linkNameEt.getText().toString();
                String linkAddress = linkAddressEt.getText().toString();
                // If either field is empty, the dialog stays open and nothing is inserted.
                if (TextUtils.isEmpty(linkName) || TextUtils.isEmpty(linkAddress)) {
                    return;
                }
                // The dialog is dismissed before insertLink, so the link goes into the editor once
                // the dialog is gone.
                linkdialog.dismiss();

                contentEdit.insertLink(linkAddress, linkName);
                break;
            case R.id.cancel:
                // The isShowing check makes a repeated cancel a no-op.
                if (linkdialog != null && linkdialog.isShowing()) linkdialog.cancel();
                break;
            case R.id.articePubBtn:
                publish();
                break;
            case R.id.img_picture:
                selectImage();
                break;
            case R.id.img_link:
                showAddLinkDialog();
                break;
        }
    }

    /**
     * The dialog is built once and reused, so the link fields keep their previous text; linkNameEt
     * and linkAddressEt are set only here, and the confirm button that reads them exists only
     * inside this dialog.
     */
    private void showAddLinkDialog() {
        if (linkdialog == null) {
            linkdialog = new Dialog(this);
            linkdialog.setContentView(R.layout.add_link_layout);
            linkdialog.findViewById(R.id.confirm).setOnClickListener(this);
            linkdialog.findViewById(R.id.cancel).setOnClickListener(this);
            linkNameEt = (EditText) linkdialog.findViewById(R.id.link_name);
            linkAddressEt = (EditText) linkdialog.findViewById(R.id.link_address);
        }
        linkdialog.show();
    }

    private void publish() {
        // The progress dialog is shown before any request and is dismissed only in each callback's
        // onFinished.
        final CustomProgressDialog progressDialog = new CustomProgressDialog(this);
        progressDialog.show();
        UserInfo user = ChatHelper.getInstance().getCurrentUser();
        String title = titleEdit.getText().toString();
        String contentHtml = contentEdit.getHtml();
        if (articleBean == null) {
            // Create path: the whole PubArticle is serialized to JSON under an empty parameter
            // name, with the author taken from the current ChatHelper user, status "1", type "0"
            // and an empty blocklist.
            HttpRequestParams params = new HttpRequestParams("article/save");
            PubArticle pub = new PubArticle();
            pub.artistId = user.id;
            pub.artistName = user.nickName;
            pub.statu = "1";
            pub.articleType = "0";
            pub.content = contentHtml;
            pub.articleTitle = title;
            pub.blocklist = "";
            pub.imageurl = coverUrl;
            params.addBodyParameter("", new Gson().toJson(pub));

            HttpCallback callback = new HttpCallback() {

                @Override
                public void onSuccess(Object result) {
                    ToastUtil.showToast("发布成功");
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    progressDialog.dismiss();
                }
            };
            HttpHelper.post(params, callback);
        } else {//修改
            // Edit path: e.g. id 42 gives "article/42/modify", and the fields go as separate
            // parameters without the author or blocklist.
            String url = String.format("article/%s/modify", articleBean.getId());
            HttpRequestParams params = new HttpRequestParams(url);
            params.addBodyParameter("articleTitle", title);
            params.addBodyParameter("content", contentHtml);
            params.addBodyParameter("statu", "1");
            params.addBodyParameter("articleType", "0");
            params.addBodyParameter("imageurl", coverUrl);

            HttpCallback callback = new HttpCallback() {

                @Override
                public void onSuccess(Object result) {
                    ToastUtil.showToast("修改成功");
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFinished() {
                    super.onFinished();
                    progressDialog.dismiss();
                }
            };

            HttpHelper.post(params, callback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes a pending inline-image message so it is not handled after the activity is
        // destroyed.
        handler.removeMessages(0);
    }

    @Override
    public void onBackPressed() {
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage("是否确认退出").setNegativeButton("否", null).setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create();
        dialog.show();
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch the editor; what 0 inserts the image URL with empty alt text and then calls
     * insertTodo.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String picpath = msg.obj.toString();
                    contentEdit.insertImage(picpath, "");
                    contentEdit.insertTodo();
                    break;

            }
        }
    };
}
