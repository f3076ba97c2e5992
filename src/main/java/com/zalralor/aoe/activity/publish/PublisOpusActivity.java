/*
 * Collects an artwork's details on one form and posts them as a multipart request to
 * "product/save". On create it requests the category list, which the bottom wheel dialog in
 * selCategorys needs before it can open. The cover comes either from the camera into a fixed cache
 * file, or from a photo picker followed by a UCrop crop. Sub-activity answers all return through
 * onActivityResult, keyed by request code. The shared field imageSavepath holds the cache
 * directory until a cover is chosen and the chosen file's path afterwards, and publish reads it to
 * decide whether to attach an image.
 */
package com.zalralor.aoe.activity.publish;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.adapter.WheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.activity.settings.CropActivity;
import com.zalralor.aoe.domain.CategoryItem;
import com.zalralor.aoe.domain.CategoryList;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.BitmapUtils;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.widget.CustomProgressDialog;
import com.foamtrace.photopicker.ImageConfig;
import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.kevin.crop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.x;

public class PublisOpusActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * The three request codes are distinct; code 3 is reused for both the picker and the crop, and
     * onActivityResult tells them apart by the extras.
     */
    private static final int REQUEST_CODE_SELSIZE = 0;
    private static final int REQUEST_CODE_CROP_IMAGE = 3;
    private static final int REQUEST_CODE_TAKE_PHOTO = 2;

    /**
     * Stays null until the category request succeeds; selCategorys returns early while it is null.
     */
    private List<CategoryItem> categorys;

    private TextView categroysTv;
    private TextView createTimeTv;
    private ImageView opusCover;
    private TextView opusSize;

    private DatePickerDialog datePickerDialog;
    private Dialog categoryDialog;
    private Dialog selPicDialog;

    /**
     * Starts as the cache directory with a trailing slash, meaning no cover has been chosen. It
     * becomes the camera file or the crop output once onActivityResult gets one.
     */
    private String imageSavepath;
    /**
     * Fixed file the camera writes into. It is also the second argument to compressImage, so each
     * new photo overwrites the last.
     */
    private String takePicPathTmp;

    private CheckBox isOpenSale;
    private CheckBox isSale;
    private CheckBox isMount;
    private EditText opusPrice;
    private RelativeLayout priceLayout;
    private EditText opusName;
    private EditText opusDesc;

    /**
     * Joined with commas into "productTag"; an empty list sends an empty string.
     */
    private ArrayList<String> labels = new ArrayList<>();
    /**
     * Null until the category dialog is confirmed, and while null the "category" parameter is left
     * out.
     */
    private CategoryItem selCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_opus);
        // The request is asynchronous and its callback only assigns categorys, so it can start
        // before the views exist.
        loadCategory();
        initView();
        // Both paths must be set before any picker opens, and publish rebuilds the same directory
        // string to compare with imageSavepath.
        takePicPathTmp = getExternalCacheDir().getAbsolutePath() + "/tmp.png";
        imageSavepath = getExternalCacheDir().getAbsolutePath() + "/";
    }

    private void initView() {
        categroysTv = (TextView) findViewById(R.id.categorys_tv);
        createTimeTv = (TextView) findViewById(R.id.create_time);
        opusCover = (ImageView) findViewById(R.id.opus_cover);
        opusName = (EditText) findViewById(R.id.opus_name);
        opusSize = (TextView) findViewById(R.id.opus_Size);
        opusDesc = (EditText) findViewById(R.id.opus_desc);

        isOpenSale = (CheckBox) findViewById(R.id.isOpenSale);
        isSale = (CheckBox) findViewById(R.id.isSale);
        isMount = (CheckBox) findViewById(R.id.isMount);
        opusPrice = (EditText) findViewById(R.id.opus_price);
        priceLayout = (RelativeLayout) findViewById(R.id.price_layout);
        isSale.setOnCheckedChangeListener(this);

    }

    private void loadCategory() {
        // On failure categorys stays null, so the category dialog simply never opens.
        HttpRequestParams params = new HttpRequestParams("category/list");
        HttpCallback<CategoryList> callback = new HttpCallback<CategoryList>() {
            @Override
            public void onSuccess(CategoryList result) {
                PublisOpusActivity.this.categorys = result.list;
            }
        };
        HttpHelper.get(params, callback);
    }

    @Override
    public void back(View v) {
        // Routed through onBackPressed so the on-screen back button also asks for confirmation.
        onBackPressed();
    }

    public void publish(View v) {
        // The progress dialog is dismissed only in the callback's onFinished, after the post has
        // completed.
        final CustomProgressDialog dialog = new CustomProgressDialog(this);
        dialog.show();
        new Thread() {
            @Override
            public void run() {
                super.run();
                HttpRequestParams params = new HttpRequestParams("product/save");
                params.setMultipart(true);
                String authorId = ChatHelper.getInstance().getCurrentUserId();
                StringBuffer tagBuffer = new StringBuffer();

                // The guard matters: on an empty buffer, deleteCharAt(-1) would throw. With labels
                // "a" and "b", the loop builds "a,b," and the delete trims it to "a,b".
                if (!labels.isEmpty()) {
                    for (String tag : labels) {
                        tagBuffer.append(tag).append(",");
                    }
                    tagBuffer.deleteCharAt(tagBuffer.length() - 1);
                }

                String name = opusName.getText().toString();
                String desc = opusDesc.getText().toString();

                String price = opusPrice.getText().toString();
                String saleflag;
                // The server flags are the strings "1" for checked and "0" for unchecked.
                if (isSale.isChecked()) {
                    saleflag = "1";
                } else {
                    saleflag = "0";
                }

                String mountflag;
                if(isMount.isChecked()){
                    mountflag = "1";
                }else{
                    mountflag = "0";
                }

                // Text placed there by the SelSizeActivity result; it is sent as-is, even if still
                // the layout's default.
                String productSpec = opusSize.getText().toString();

                // Checked sends "0" and unchecked sends "1", the reverse of isSale and isMount
                // above.
                String openSale = isOpenSale.isChecked()?"0":"1";

                params.addBodyParameter("artistId", authorId);
                params.addBodyParameter("artistName", ChatHelper.getInstance().getCurrentUser().nickName);
                params.addBodyParameter("productName", name);
                params.addBodyParameter("desc", desc);
                // "statu" and "isTop" are always fixed constants, "1" and "0".
                params.addBodyParameter("statu", "1");
                // The upload is produced by BitmapUtils.compressImage from imageSavepath and
                // takePicPathTmp; it is left out while imageSavepath is still the cache directory,
                // that is, when no picture was chosen.
                if (!imageSavepath.equals(getExternalCacheDir().getAbsolutePath() + "/")) {
                    params.addBodyParameter("upfile", BitmapUtils.compressImage(imageSavepath, takePicPathTmp, 100));
                }
                if(selCategory!=null){
                    params.addBodyParameter("category", selCategory.id);
                }
                params.addBodyParameter("isTop", "0");
                // The price is sent whatever the sale flag is. When isSale is unchecked, the price
                // field is hidden, but its text still goes.
                params.addBodyParameter("salePrice", price);
                params.addBodyParameter("isSale", saleflag);
                params.addBodyParameter("isOpenSale", openSale);
                params.addBodyParameter("productSpec", productSpec);
                params.addBodyParameter("isFrame", mountflag);
                params.addBodyParameter("productTag", tagBuffer.toString());

                HttpCallback<String> callback = new HttpCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Toast.makeText(PublisOpusActivity.this, "作品发布成功", Toast.LENGTH_SHORT).show();
                        // Closes the form only on success; the progress dialog itself is closed in
                        // onFinished.
                        finish();
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();
                        dialog.dismiss();
                    }
                };
                HttpHelper.post(params, callback);
            }
        }.start();
    }

    public void selCategorys(View v) {
        // Nothing to choose from until loadCategory's answer has arrived.
        if (categorys == null) {
            return;
        }

        // Built once and reused. The adapter reads categorys on every call rather than copying it.
        if (categoryDialog == null) {
            categoryDialog = new Dialog(this, R.style.BottomDialog);
            View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_select_layout, null);
            final WheelView wheelview = (WheelView) contentView.findViewById(R.id.wheelview);

            contentView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    categoryDialog.dismiss();
                    // The wheel's current index maps straight into categorys, since the adapter
                    // serves that same list in order.
                    selCategory = categorys.get(wheelview.getCurrentItem());
                    categroysTv.setText(selCategory.name);
                }
            });
            contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling keeps any earlier selCategory and label text.
                    categoryDialog.cancel();
                }
            });
            wheelview.setCyclic(false);
            wheelview.setAdapter(new WheelAdapter<CategoryItem>() {
                @Override
                public int getItemsCount() {
                    return categorys.size();
                }

                @Override
                public CategoryItem getItem(int index) {
                    return categorys.get(index);
                }

                @Override
                public int indexOf(CategoryItem o) {
                    return categorys.indexOf(o);
                }
            });
            categoryDialog.setContentView(contentView);
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            // Layout params exist only after setContentView, because inflating with a null parent
            // gives none. Setting the width to the screen width makes the bottom sheet span the
            // display.
            layoutParams.width = getResources().getDisplayMetrics().widthPixels;
            contentView.setLayoutParams(layoutParams);
            categoryDialog.getWindow().setGravity(Gravity.BOTTOM);
            categoryDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        }

        categoryDialog.show();
    }

    public void selSize(View v) {
        Intent intent = new Intent(this, SelSizeActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SELSIZE);
    }

    public void selCreateTime(View v) {

        if (datePickerDialog == null) {
            // Created once, so it reopens on the last date picked rather than its starting date.
            datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    StringBuffer dateBuffer = new StringBuffer();
                    // DatePicker months are zero-based, hence month + 1, and %02d pads with zeros:
                    // month index 2 and day 7 become "03" and "07".
                    dateBuffer.append(year).append("-")
                            .append(String.format("%02d", month + 1))
                            .append("-").append(String.format("%02d", dayOfMonth));
                    createTimeTv.setText(dateBuffer.toString());
                }
            }, 1990, 0, 1);
        }
        datePickerDialog.show();
    }

    public void selImage(View v) {
        // Built once like the category dialog. Its camera, photo and cancel buttons are all
        // handled by this activity's onClick.
        if (selPicDialog == null) {
            selPicDialog = new Dialog(this, R.style.BottomDialog);
            View contentView = LayoutInflater.from(this).inflate(R.layout.select_pic_layout, null);

            selPicDialog.setContentView(contentView);
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            layoutParams.width = getResources().getDisplayMetrics().widthPixels;
            contentView.setLayoutParams(layoutParams);
            selPicDialog.getWindow().setGravity(Gravity.BOTTOM);
            selPicDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
            selPicDialog.setCanceledOnTouchOutside(true);

            selPicDialog.findViewById(R.id.camera).setOnClickListener(this);
            selPicDialog.findViewById(R.id.photo).setOnClickListener(this);
            selPicDialog.findViewById(R.id.cancel).setOnClickListener(this);
        }

        selPicDialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed sub-activities are ignored, so imageSavepath and the views keep
        // their previous values.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SELSIZE:
                    // SelSizeActivity returns its text under the "data" extra.
                    String returnStr = data.getStringExtra("data");
                    opusSize.setText(returnStr);
                    break;
                case REQUEST_CODE_TAKE_PHOTO:
                    // The camera wrote to takePicPathTmp through EXTRA_OUTPUT, so that file
                    // becomes the cover; xUtils' image binder loads it into the view.
                    imageSavepath = takePicPathTmp;
                    x.image().bind(opusCover, imageSavepath);
                    break;
                // This request code is shared by the photo picker and cropImage: the picker's
                // "select_result" list (only its first entry, in single-select mode) goes on to the
                // crop, whose output becomes the cover.
                case REQUEST_CODE_CROP_IMAGE:
                    ArrayList<String> photoList = data.getStringArrayListExtra("select_result");
                    if (photoList != null) {
                        cropImage(Uri.fromFile(new File(photoList.get(0))));
                        break;
                    }
                    // A second answer under this code carries no "select_result" extra, so it is
                    // UCrop's, and its output file becomes the cover.
                    imageSavepath = UCrop.getOutput(data).getPath();
                    x.image().bind(opusCover, imageSavepath);
                    break;

            }
        }
    }

    private void takePicphoto() {
        // Launched under the crop request code, so the picked path is handed on to cropImage in
        // onActivityResult.
        ImageConfig config = new ImageConfig();
        PhotoPickerIntent intent = new PhotoPickerIntent(PublisOpusActivity.this);
        intent.setSelectModel(SelectModel.SINGLE);
        intent.setShowCarema(true); // 是否显示拍照
        intent.setImageConfig(config);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    private void takePicCamera() {
        //照相
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera store the full image in the fixed temp file, instead of
        // returning a thumbnail in the result intent.
        Uri imageUri = Uri.fromFile(new File(takePicPathTmp));

        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
    }

    private void cropImage(Uri source) {
        // Turning the oval layer off gives the crop screen a rectangular dimmed overlay.
        UCrop.Options options = new UCrop.Options();
        options.setOvalDimmedLayer(false);
        // Crops to 16:9, capped at 512 by 512, into a new file in the cache. The result comes back
        // under the shared crop request code.
        UCrop.of(source, Uri.fromFile(new File(getExternalCacheDir(), new Date().getTime() + ".jpg")))
                .withAspectRatio(16, 9)
                .withMaxResultSize(512, 512)
                .withTargetActivity(CropActivity.class)
                .withOptions(options)
                .start(this, REQUEST_CODE_CROP_IMAGE);
    }

    public void startPhotoZoom(Uri uri) {
        // Uses the platform crop action for a 16:9 crop at 1920 by 1080. It appends the current
        // millisecond time to imageSavepath to name the output file and answers under the crop
        // request code.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        //设置裁剪大小 不设置默认为原始图片大小
        intent.putExtra("aspectX", 16);
        intent.putExtra("aspectY", 9);
        intent.putExtra("outputX", 1920);
        intent.putExtra("outputY", 1080);
        intent.putExtra("return-data", false);

        Date now = new Date();
        imageSavepath = imageSavepath + now.getTime();
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(imageSavepath)));
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The null and showing check lets this case run even before the picture dialog exists.
            case R.id.cancel:
                if (selPicDialog != null && selPicDialog.isShowing()) {
                    selPicDialog.dismiss();
                }
                break;
            case R.id.camera:
                // selPicDialog is non-null here, because the camera and photo buttons exist only
                // inside it; the launch comes first and the dialog closes after.
                takePicCamera();
                selPicDialog.dismiss();
                break;
            case R.id.photo:
                takePicphoto();
                selPicDialog.dismiss();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only isSale is registered with this listener, so the price row's visibility follows that
        // checkbox alone.
        switch (buttonView.getId()) {
            case R.id.isSale:
                if (isChecked) {
                    priceLayout.setVisibility(View.VISIBLE);
                } else {
                    priceLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Both the back key and back(View) land here; "是" finishes the activity, and "否" just
        // closes the dialog and keeps the form.
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage("是否确认退出")
                .setNegativeButton("否", null)
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();
        dialog.show();
    }
}
