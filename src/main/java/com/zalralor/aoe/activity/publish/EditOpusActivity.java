/*
 * Edits an existing artwork that arrives under the "opusbean" extra. onCreate starts the category
 * fetch, looks up the views, fills them from the bean, and then fixes the camera file path and the
 * cache directory path. The category wheel, SelSizeActivity, the date dialog and the cover pickers
 * each write into a view or into imageSavepath, and onActivityResult routes returned data by
 * request code. publish reads the form on a new thread and posts a multipart request to
 * product/<id>/modify; on success it sets RESULT_OK and finishes. imageSavepath is the state that
 * decides which cover value is uploaded.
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
import com.zalralor.aoe.activity.index.bean.ArtWorkInfoBean;
import com.zalralor.aoe.activity.settings.CropActivity;
import com.zalralor.aoe.domain.CategoryItem;
import com.zalralor.aoe.domain.CategoryList;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.BitmapUtils;
import com.zalralor.aoe.util.EasyUtil;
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

public class EditOpusActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    /**
     * Request codes matched in onActivityResult; results with any other code, or with a result
     * other than RESULT_OK, are ignored there.
     */
    private static final int REQUEST_CODE_SELSIZE = 0;
    private static final int REQUEST_CODE_TAKE_PHOTO = 2;
    private static final int REQUEST_CODE_CROP_IMAGE = 3;
    private Dialog selPicDialog;
    private DatePickerDialog datePickerDialog;
    private TextView categroysTv;
    private Dialog categoryDialog;
    private ArtWorkInfoBean editBean;
    private List<CategoryItem> categorys;

    /**
     * Fixed file in the external cache. The camera writes its photo here, each shot overwriting
     * the last, and publish passes it as the second argument to BitmapUtils.compressImage.
     */
    private String takePicPathTmp;
    /**
     * Starts as the cache directory path with a trailing slash. publish treats that exact value as
     * "cover unchanged" and sends the bean's image URL instead; any picked, shot or cropped path
     * makes it upload that file.
     */
    private String imageSavepath;

    private ImageView opusCover;
    private EditText opusName;
    private EditText opusDesc;
    private EditText opusPrice;
    private TextView opusSize;
    private TextView createTimeTv;
    private CheckBox isSale;
    private CheckBox isMount;
    private CheckBox isOpenSale;
    private RelativeLayout priceLayout;
    /**
     * Sent as the category on publish: it is rebuilt from the bean's id in initViewData, or
     * replaced by the entry confirmed on the wheel.
     */
    private CategoryItem selCategory;
    /**
     * Joined with commas into productTag by publish; for example ["oil", "red"] is sent as
     * "oil,red".
     */
    private ArrayList<String> labels= new ArrayList();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_opus);
        // If the extra is missing this is null, and initViewData then leaves the form as the
        // layout defines it.
        editBean = (ArtWorkInfoBean) getIntent().getSerializableExtra("opusbean");
        // The request is asynchronous, so categorys stays null until the reply arrives, and
        // selCategorys returns early until then.
        loadCategory();
        // initView has to run before initViewData, which writes into the views it looks up.
        initView();
        initViewData();


        // These two paths are set after the form is filled, and only the pickers and publish read
        // them.
        takePicPathTmp = getExternalCacheDir().getAbsolutePath() + "/tmp.png";
        imageSavepath = getExternalCacheDir().getAbsolutePath() + "/";
    }


    /**
     * Copies the bean into the form. The category is rebuilt from its id alone, and the label
     * comes from EasyUtil.getCategoryById rather than from the fetched list.
     */
    private void initViewData() {
        if (editBean != null) {
            EasyUtil.loadProductImage(opusCover, editBean.getImageurl());
            opusName.setText(editBean.getProductName());
            selCategory = new CategoryItem();
            selCategory.id = String.valueOf(editBean.getCategory());
            categroysTv.setText(EasyUtil.getCategoryById(selCategory.id));
            // String.format with "%s" turns the spec into text whatever its type, and a null value
            // shows as "null".
            opusSize.setText(String.format("%s",editBean.getProductSpec()));
            createTimeTv.setText(editBean.getCreateTime());
            opusDesc.setText(editBean.getDesc());
            opusPrice.setText(String.format("%s",editBean.getSalePrice()));
            // A box is checked only when the stored flag equals 1; the price is public when
            // isOpenSale is 0, as the publish screen sends it and the readers show it.
            isSale.setChecked(editBean.getIsSale().equals(1));
            isOpenSale.setChecked(editBean.getIsOpenSale().equals(0));
            isMount.setChecked(editBean.getIsFrame().equals(1));
        }

    }

    private void initView() {
        categroysTv = (TextView) findViewById(R.id.categorys_tv);
        createTimeTv = (TextView) findViewById(R.id.create_time);
        opusCover = (ImageView) findViewById(R.id.opus_cover);
        opusName = (EditText) findViewById(R.id.opus_name);
        opusSize = (TextView) findViewById(R.id.opus_Size);
        opusDesc = (EditText) findViewById(R.id.opus_desc);
        isSale = (CheckBox) findViewById(R.id.isSale);
        isOpenSale = (CheckBox) findViewById(R.id.isOpenSale);
        isMount = (CheckBox) findViewById(R.id.isMount);
        opusPrice = (EditText) findViewById(R.id.opus_price);
        priceLayout = (RelativeLayout) findViewById(R.id.price_layout);
        // isSale is the only box with a listener. Because it is registered before initViewData
        // calls setChecked, that call toggles priceLayout whenever it changes the box's state.
        isSale.setOnCheckedChangeListener(this);

    }

    /**
     * GETs category/list and keeps result.list in categorys; there is no onFailure override, so
     * categorys stays null until a request succeeds.
     */
    private void loadCategory() {
        HttpRequestParams params = new HttpRequestParams("category/list");
        HttpCallback<CategoryList> callback = new HttpCallback<CategoryList>() {

            @Override
            public void onSuccess(CategoryList result) {
                categorys = result.list;

            }
        };
        HttpHelper.get(params, callback);


    }

    /**
     * Routed through onBackPressed, so the on-screen back button asks the same exit question as
     * the system back key.
     */
    @Override
    public void back(View v) {
        onBackPressed();
    }

    /**
     * Shows a progress dialog and builds the request on a new thread; the dialog is dismissed in
     * the callback's onFinished, whether or not onSuccess ran.
     */
    public void publish(View v) {
        final CustomProgressDialog dialog =new CustomProgressDialog(this);
        dialog.show();
        new Thread(){
            @Override
            public void run() {
                super.run();

                // The product id goes into the path, so an id of 42 posts to "product/42/modify".
                String editUrl =String.format("product/%s/modify",editBean.getId());
                final HttpRequestParams params = new HttpRequestParams(editUrl);
                // Multipart so that upfile can carry a file when a new cover was chosen.
                params.setMultipart(true);
                StringBuffer tagBuffer = new StringBuffer();
                // The empty check matters: deleteCharAt(-1) on an empty buffer would throw. With
                // tags ["a", "b"] the buffer is "a,b," and dropping the last character gives
                // "a,b"; with no tags productTag is "".
                if (!labels.isEmpty()){
                    for(String tag : labels){
                        tagBuffer.append(tag);
                        tagBuffer.append(",");
                    }
                    tagBuffer.deleteCharAt(tagBuffer.length() -1);
                }

                String name =opusName.getText().toString();
                String desc =opusDesc.getText().toString();
                String price = opusPrice.getText().toString();

                // Checkbox states are sent as the strings "1" or "0" (isOpenSale the other way round).
                String saleflag;
                if(isSale.isChecked()){
                    saleflag = "1";
                }else{
                    saleflag = "0";
                }
                String mountflag;
                if(isMount.isChecked()){
                    mountflag = "1";
                }else{
                    mountflag ="0";
                }

                String openSale;
                if (isOpenSale.isChecked()){
                    openSale ="0";
                }else{
                    openSale ="1";
                }
                String productSpec =opusSize.getText().toString();

                params.addBodyParameter("productName",name);
                params.addBodyParameter("desc",desc);

                // The status field is sent as "1" on every modify request.
                params.addBodyParameter("statu","1");

                // Any value other than the bare cache directory means onActivityResult or
                // startPhotoZoom stored a new image path. That file goes through
                // BitmapUtils.compressImage with takePicPathTmp and 100, and the result is sent as
                // upfile; otherwise upfile holds the old image URL string.
                if (!imageSavepath.equals(getExternalCacheDir().getAbsolutePath() + "/")){
                    params.addBodyParameter("upfile", BitmapUtils.compressImage(imageSavepath, takePicPathTmp, 100));

                }else{
                    params.addBodyParameter("upfile",editBean.getImageurl());
                }

                // The id comes either from the bean or from the wheel's confirmed item.
                params.addBodyParameter("category",selCategory.id);
                params.addBodyParameter("salePrice",price);
                params.addBodyParameter("isSale",saleflag);
                params.addBodyParameter("isOpenSale",openSale);
                params.addBodyParameter("productSpec",productSpec);
                params.addBodyParameter("isFrame",mountflag);
                params.addBodyParameter("productTag",tagBuffer.toString());
                // onSuccess shows a toast, sets RESULT_OK for the caller and finishes this screen.
                HttpCallback<String> callback = new HttpCallback<String>() {

                    @Override
                    public void onSuccess(String result) {
                        Toast.makeText(EditOpusActivity.this,"作品修改成功",Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFinished() {
                        super.onFinished();
                        dialog.dismiss();
                    }
                };
                HttpHelper.post(params,callback);
            }
        }.start();





    }

    public void selCategorys(View v) {
        // Nothing to choose from until loadCategory's answer has arrived.
        if (categorys == null) {
            return;
        }
        // The dialog and wheel are built once and reused on later calls. The adapter reads
        // categorys on each call, so it shows whatever list that field holds at the time.
        if (categoryDialog == null) {
            categoryDialog = new Dialog(this, R.style.BottomDialog);
            View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_select_layout, null);
            final WheelView wheelview = (WheelView) contentView.findViewById(R.id.wheelview);
            contentView.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    categoryDialog.dismiss();
                    // getCurrentItem is an index into categorys, the same list the adapter serves,
                    // so the confirmed item matches the row shown.
                    selCategory = categorys.get(wheelview.getCurrentItem());
                    categroysTv.setText(selCategory.name);
                }
            });
            contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryDialog.cancel();
            }
            });
            // Non-cyclic, so the wheel stops at the first and last category instead of wrapping
            // around.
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
            // The layout params are read after setContentView attaches the view, then widened to
            // the full screen width so the sheet spans the bottom edge.
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            layoutParams.width = getResources().getDisplayMetrics().widthPixels;
            contentView.setLayoutParams(layoutParams);
            categoryDialog.getWindow().setGravity(Gravity.BOTTOM);
            categoryDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        }
        categoryDialog.show();
    }


    /**
     * SelSizeActivity's "data" string extra becomes the size text in onActivityResult.
     */
    public void selSize(View v) {
        Intent intent = new Intent(this, SelSizeActivity.class);
        startActivityForResult(intent, REQUEST_CODE_SELSIZE);
    }

    public void selCreateTime(View v) {
        // Built once. The trailing arguments set the initial year, the zero-based month and the
        // day.
        if (datePickerDialog == null) {
            datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    StringBuffer dateBuffer = new StringBuffer();
                    dateBuffer.append(year);
                    dateBuffer.append("-");
                    // The picker's month is zero-based, so one is added and padded to two digits:
                    // month 0 becomes "01", and day 7 becomes "07".
                    dateBuffer.append(String.format("%02d",month +1));
                    dateBuffer.append("-");
                    dateBuffer.append(String.format("%02d",dayOfMonth));
                    createTimeTv.setText(dateBuffer.toString());
                }
            }, 1990, 0, 1);
        }
        datePickerDialog.show();


    }

    /**
     * A bottom sheet with camera, photo and cancel buttons. All three clicks go to this activity's
     * onClick.
     */
    public void selImage(View v) {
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
            // The buttons are looked up on the dialog, which works because setContentView has
            // already run.
            selPicDialog.findViewById(R.id.camera).setOnClickListener(this);
            selPicDialog.findViewById(R.id.photo).setOnClickListener(this);
            selPicDialog.findViewById(R.id.cancel).setOnClickListener(this);
        }
        selPicDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SELSIZE:
                    // The size text is taken as returned, with no parsing.
                    String returnStr = data.getStringExtra("data");
                    opusSize.setText(returnStr);
                    break;
                case REQUEST_CODE_TAKE_PHOTO:

                    // Pointing imageSavepath at the camera file marks the cover as changed, so
                    // publish uploads it.
                    imageSavepath =takePicPathTmp;
                    x.image().bind(opusCover, imageSavepath);
                    break;
                // The photo picker's "select_result" list comes under this code (SINGLE mode, so
                // only the first entry) and goes on to the crop, whose output comes here too.
                case REQUEST_CODE_CROP_IMAGE:

                    ArrayList<String> pathList =data.getStringArrayListExtra("select_result");
                    if (pathList != null) {
                        cropImage(Uri.fromFile(new File(pathList.get(0))));
                        // The break sits inside the if, so a picker result goes on to the crop and
                        // leaves imageSavepath as it was.
                        break;
                    }
                    // A result without "select_result" is read as a crop result, and its output
                    // path becomes both the shown cover and the upload source.
                    imageSavepath = UCrop.getOutput(data).getPath();
                    x.image().bind(opusCover, imageSavepath);
                    break;

            }


        }
    }


    /**
     * Uses the request code REQUEST_CODE_CROP_IMAGE, so its result goes through the
     * "select_result" branch of onActivityResult, and on to the crop.
     */
    private void takePicphoto() {
        ImageConfig config = new ImageConfig();
        PhotoPickerIntent intent = new PhotoPickerIntent(EditOpusActivity.this);
        intent.setSelectModel(SelectModel.SINGLE);
        // The picker may also offer its own camera entry, and its result still comes back as a
        // "select_result" list.
        intent.setShowCarema(true);
        intent.setImageConfig(config);
        startActivityForResult(intent,REQUEST_CODE_CROP_IMAGE);

    }



    private void takePicCamera() {

        Intent intent = new Intent();
        // 指定开启系统相机的Action
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);


        // The camera writes straight into takePicPathTmp, so onActivityResult takes the path from
        // that field rather than from the returned intent.
        Uri imageUri = Uri.fromFile(new File(takePicPathTmp));

        // 设置系统相机拍摄照片完成后图片文件的存放地址
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
    }

    /**
     * The crop is 16:9 and capped at 512x512, so the largest output is 512x288. The output goes to
     * a new file in the cache.
     */
    private void cropImage(Uri source) {
        // setOvalDimmedLayer(false) keeps the dimmed overlay around the crop frame rectangular.
        UCrop.Options options = new UCrop.Options();
        options.setOvalDimmedLayer(false);


        // The output file is named after the current milliseconds, so each crop gets its own file;
        // a time of 1000 gives "1000.jpg".
        UCrop.of(source, Uri.fromFile(new File(getExternalCacheDir(), new Date().getTime() + ".jpg")))
                .withAspectRatio(16, 9)
                .withMaxResultSize(512, 512)
                .withTargetActivity(CropActivity.class)
                .withOptions(options)
                .start(this, REQUEST_CODE_CROP_IMAGE);
    }


    /**
     * Sends the image to the system crop action at 16:9 with a 1920x1080 output. It reports back
     * under REQUEST_CODE_CROP_IMAGE, the same code the UCrop path uses.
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
        //输出路径
        Date now =new Date();
        // The timestamp is appended to the current imageSavepath, so from the initial directory
        // value ".../" and a time of 1000 the output becomes ".../1000".
        imageSavepath = imageSavepath +now.getTime();

        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imageSavepath)));

        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // Guarded, unlike the other two cases, so a cancel click is harmless when the
                // sheet is not open.
                if (selPicDialog != null && selPicDialog.isShowing()) {
                    selPicDialog.dismiss();
                }
                break;
            case R.id.camera:
                takePicCamera();
                // These ids reach this listener only from selPicDialog's buttons, so the dialog
                // exists by the time they are clicked.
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
        // Only isSale is registered. Hiding the price row does not clear the price field, and
        // publish still sends whatever the field holds.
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

        // Every back press asks first. "是" finishes without setting a result, so the caller never
        // gets RESULT_OK, and "否" has a null listener that just closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage("是否确认退出")
        .setNegativeButton("否", null).setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                EditOpusActivity.this.finish();
            }
        }).create();
        dialog.show();


    }
}
