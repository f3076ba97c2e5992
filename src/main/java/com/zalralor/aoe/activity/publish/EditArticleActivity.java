/*
 * Creates a new article or edits an existing one, with a title, a rich-text body, inline images,
 * links and a cropped cover image. When an "article" extra is passed, its cover, title and body
 * fill the form and publish() sends a modify request for that article; otherwise publish() saves a
 * new one. A cover goes from the photo picker to a crop screen and then to an upload whose reply
 * sets coverUrl. An inline image is uploaded, and its download URL is passed through the handler,
 * which inserts it into the editor. The request codes link each picker or crop result to its step
 * in onActivityResult.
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
import com.zalralor.aoe.activity.index.bean.ArticleInfoBean;
import com.zalralor.aoe.domain.UserInfo;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpContants;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.BitmapUtils;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.EasyUtil;
import com.zalralor.aoe.util.ToastUtil;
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

public class EditArticleActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The three request codes must stay distinct, because onActivityResult chooses the step by the
     * code alone.
     */
    private static final int REQUEST_COVER_CODE = 0x00;//封面图片
    private static final int REQUEST_CROP_CODE = 0x01;//图片裁切
    private static final int REQUEST_IMAGE_CODE = 0x02;

    private RichEditor contentEdit;
    private EditText titleEdit;
    private ImageView coverImageView;
    private LinearLayout rootView;
    private Dialog linkdialog;
    private EditText linkNameEt;
    private EditText linkAddressEt;
    private ImageView addPic;
    private ImageView addLink;
    private LinearLayout addLayout;

    /**
     * Starts as the external cache directory path with a trailing slash. startPhotoZoom appends a
     * timestamp to it to name the crop output, and the crop-result branch then shows and uploads
     * that file.
     */
    private String tmpPicPath;
    /**
     * Name of the cover image, taken from the upload reply or from the edited article. It is null
     * until one of these sets it, and publish() sends it as it is.
     */
    private String coverUrl;
    private ArticleInfoBean articleBean;

    /**
     * Created when the activity is constructed on the main thread, so handleMessage runs there.
     * Message 0 carries the full download URL of an uploaded inline image.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String picpath = msg.obj.toString();
                    contentEdit.insertImage(picpath, "");
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publis_article);
        articleBean = (ArticleInfoBean) getIntent().getSerializableExtra("article");
        //保存到当前应用的缓存目录，路径：storage/emulated/0/Android/data/packagename/cache
        tmpPicPath = getExternalCacheDir().getAbsolutePath()+"/";
        initView();
        if (null !=articleBean){
            initViewData();
        }
    }

    private void initViewData() {
        EasyUtil.loadArticleImage(coverImageView,articleBean.getImageurl());
        titleEdit.setText(articleBean.getArticleTitle());
        contentEdit.setHtml(articleBean.getContent());
        // Keeping the current cover means a modify request resends it unless a new upload replaces
        // coverUrl.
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

        // The insert-picture and insert-link bar is visible only while the body editor has focus.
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

    public void selectCover(View view) {
        // Opens the picker for a single image with the camera allowed. The chosen file is cropped
        // before it becomes the cover.
        ImageConfig imageConfig = new ImageConfig();
        PhotoPickerIntent intent = new PhotoPickerIntent(this);
        intent.setSelectModel(SelectModel.SINGLE);
        intent.setShowCarema(true);
        intent.setImageConfig(imageConfig);
        startActivityForResult(intent, REQUEST_COVER_CODE);
    }

    //文内
    public void selectImage() {
        // Uses the same picker settings as selectCover, but the result is uploaded without
        // cropping.
        ImageConfig imageConfig = new ImageConfig();
        PhotoPickerIntent intent = new PhotoPickerIntent(this);
        intent.setSelectModel(SelectModel.SINGLE);
        intent.setShowCarema(true);
        intent.setImageConfig(imageConfig);
        startActivityForResult(intent, REQUEST_IMAGE_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_COVER_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    ArrayList<String> paths = data.getStringArrayListExtra("select_result");
                    // Only the first path is used, which matches the picker's single-select mode.
                    startPhotoZoom(Uri.fromFile(new File(paths.get(0))));
                }
            }
            break;
            case REQUEST_CROP_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    // The crop has written to tmpPicPath. That file is shown in the cover view,
                    // passed through BitmapUtils.compressImage and uploaded as upfile, and the
                    // reply's msg field becomes coverUrl. A JSONException leaves coverUrl
                    // unchanged.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            x.image().bind(coverImageView, tmpPicPath);
                            // 上传裁切后的封面图片
                            HttpRequestParams params = new HttpRequestParams("article/upload");
                            params.setMultipart(true);

                            String compresspath = getExternalCacheDir().getAbsolutePath() + "/compress_cover.jpg";

                            params.addBodyParameter("upfile", BitmapUtils.compressImage(tmpPicPath, compresspath, 100));

                            HttpCallback<String> callback = new HttpCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        JSONObject jsonOject = new JSONObject(result);
                                        coverUrl = jsonOject.getString("msg");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };

                            HttpHelper.post(params, callback);
                        }
                    }.start();

                }
            }
            break;
            case REQUEST_IMAGE_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            // Reads the picked path and compresses it under the same file name in
                            // the cache directory before uploading it as upfile.
                            final ArrayList<String> paths = data.getStringArrayListExtra("select_result");
                            final File file = new File(paths.get(0));
                            HttpRequestParams params = new HttpRequestParams("article/upload");
                            params.setMultipart(true);
                            String compressPath = getExternalCacheDir().getAbsolutePath() + "/" + file.getName();
                            params.addBodyParameter("upfile", BitmapUtils.compressImage(paths.get(0), compressPath, 60));
                            HttpCallback<String> callback = new HttpCallback<String>() {
                                @Override
                                public void onSuccess(String result) {

                                    try {
                                        JSONObject jsonOject = new JSONObject(result);
                                        String imageName = jsonOject.getString("msg");

                                        // The reply's msg is an image name, and the inserted URL
                                        // is SERVER_URL followed by article/dl?image= and that
                                        // name. For example, the name abc.jpg gives SERVER_URL +
                                        // "article/dl?image=abc.jpg".
                                        StringBuffer pathSb = new StringBuffer(HttpContants.SERVER_URL);
                                        pathSb.append("article/dl");
                                        pathSb.append("?image=");
                                        pathSb.append(imageName);

                                        Message msg = handler.obtainMessage(0, pathSb.toString());
                                        // Sent through the handler with a one-second delay, and
                                        // the handler inserts the image into the editor. onDestroy
                                        // drops any such message that is still pending.
                                        handler.sendMessageDelayed(msg,1000);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            HttpHelper.post(params, callback);
                        }
                    }.start();
                }
            }
            break;
        }
    }

    public void startPhotoZoom(Uri uri) {
        // Asks the crop screen to write its result to a file instead of returning bitmap data:
        // return-data is false, and EXTRA_OUTPUT names the file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX,aspectY 是宽高的比例
        intent.putExtra("aspectX", 16);
        intent.putExtra("aspectY", 9);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 1280); // 输出图片大小
        // 1280 by 720 matches the 16:9 ratio set above, since 1280 / 16 = 80 = 720 / 9.
        intent.putExtra("outputY", 720);
        intent.putExtra("return-data", false);
        Date now = new Date();
        // Each call appends the current time in milliseconds to tmpPicPath. The crop-result branch
        // reads the same field to find the file.
        tmpPicPath = tmpPicPath + now.getTime();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tmpPicPath)));
        startActivityForResult(intent, REQUEST_CROP_CODE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                onBackPressed();
                break;
            // confirm and cancel are the link dialog's buttons, which showAddLinkDialog wires to
            // this listener.
            case R.id.confirm:
                String name = linkNameEt.getText().toString();
                String address = linkAddressEt.getText().toString();

                // The link is inserted, and the dialog closed, only when both name and address are
                // non-empty; otherwise the dialog stays open.
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(address)) {
                    linkdialog.dismiss();
                    contentEdit.insertLink(address, name);
                }
                break;
            case R.id.cancel:
                if (null != linkdialog && linkdialog.isShowing()) {
                    linkdialog.cancel();
                }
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

    private void showAddLinkDialog() {
        // The dialog and its two fields are built once and then reused, so earlier input stays in
        // the fields between showings.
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
        UserInfo userInfo = ChatHelper.getInstance().getCurrentUser();
        String title = titleEdit.getText().toString();
        String content = contentEdit.getHtml();
        // With no article extra, the whole PubArticle is sent to article/save as Gson JSON under a
        // body parameter with an empty name. Otherwise each field goes as its own parameter to
        // that article's modify path.
        if (articleBean == null) {
            HttpRequestParams params = new HttpRequestParams("article/save");
            PubArticle article = new PubArticle();
            article.artistId = userInfo.id;
            article.artistName = userInfo.nickName;
            article.statu = "1";
            article.articleType = "0";
            article.content = content;
            article.articleTitle = title;
            article.blocklist = "";
            article.imageurl = coverUrl;
            params.addBodyParameter("", new Gson().toJson(article));
            HttpCallback callback = new HttpCallback() {
                @Override
                public void onSuccess(Object result) {
                    ToastUtil.showToast("发布成功");
                    EditArticleActivity.this.setResult(Activity.RESULT_OK);
                    EditArticleActivity.this.finish();
                }
            };
            HttpHelper.post(params, callback);
        } else {

            String modifyUrl = String.format("article/%s/modify", articleBean.getId());
            HttpRequestParams params = new HttpRequestParams(modifyUrl);

            params.addBodyParameter("articleTitle", title);
            params.addBodyParameter("content", content);
            params.addBodyParameter("statu", "1");
            params.addBodyParameter("articleType", "0");
            params.addBodyParameter("imageurl", coverUrl);
            HttpCallback callback = new HttpCallback() {
                @Override
                public void onSuccess(Object result) {
                    ToastUtil.showToast("修改成功");
                    EditArticleActivity.this.setResult(Activity.RESULT_OK);
                    EditArticleActivity.this.finish();
                }
            };

            HttpHelper.post(params, callback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending image insertion so the handler does not reach the editor after the
        // activity is destroyed.
        handler.removeMessages(0);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation first. Only the positive button finishes the activity,
        // without setting a result, so the caller receives RESULT_CANCELED.
        final AlertDialog alertDialog = new AlertDialog.Builder(EditArticleActivity.this)
                .setMessage("是否确认退出")
                .setNegativeButton("否", null)
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditArticleActivity.this.finish();
                    }
                }).create();
        alertDialog.show();
    }
}
