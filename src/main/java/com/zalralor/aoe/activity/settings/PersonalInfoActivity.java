/*
 * Shows the current user's profile and lets each field be edited and saved to the server one at a
 * time. On creation the profile is fetched from artist/{id}/info and copied into the labels. Each
 * tap then opens an editor, picker or dialog whose result updates the label, refills the shared
 * map with only the changed fields and sends it through updateUserInfo. Avatar changes take a
 * separate path: camera or gallery, then a square crop into a cache file, then a multipart upload.
 * The map is the one piece of state every save path shares, so each path must clear and fill it
 * before calling updateUserInfo.
 */
package com.zalralor.aoe.activity.settings;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.IdRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.activity.chat.EditActivity;
import com.zalralor.aoe.activity.my.SelectAreaDialog;
import com.zalralor.aoe.domain.City;
import com.zalralor.aoe.domain.Province;
import com.zalralor.aoe.domain.UserInfo;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.BitmapUtils;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.EasyUtil;
import com.zalralor.aoe.util.ToastUtil;
import com.zalralor.aoe.widget.DateSelectDialog;
import com.google.gson.Gson;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.kevin.crop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xutils.http.HttpMethod;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener, SelectAreaDialog.OnSelectAreaListener {

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
     * which editor, picker or crop produced a result, so they must stay distinct.
     */
    private final static int CODE_CHANGE_NAME = 0;
    private final static int CODE_EDIT_BLURB = 1;
    private final static int CODE_EDIT_ADDRESS = 2;
    private final static int CODE_PICK_PHOTO = 3;
    private static final int CODE_TAKE_PHOTO = 4;
    private final static int CODE_CROP_IMAGE = 5;

    private EaseTitleBar titleBar;
    private ImageView avatar;
    private TextView genderTv;
    private TextView nameTv;
    private TextView brithTv;
    private TextView areaTv;
    private TextView blurbTv;
    private TextView addressTv;
    private Dialog selectGenderDialog;
    private UserInfo userInfo;
    private DatePickerDialog datePickerDialog;
    private Dialog selPicDialog;
    /**
     * Fixed cache path the camera writes its full-size photo to; the same path is read back after
     * capture and deleted before the avatar upload.
     */
    private String takePicPathTmp;
    /**
     * Cache path the crop step writes its output to, later shown as the circular avatar and passed
     * to the upload.
     */
    private String cicrleImageSavepath;
    private SelectAreaDialog areaDialog;
    // 省份
    private Province mProvince;
    //城市
    private City mCity;
    /**
     * Fields for the next profile save. Each edit clears it and puts only its own keys, and
     * updateUserInfo adds the id before sending, so fields from an earlier edit are not sent
     * again.
     */
    private Map<String, String> map;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        // Starts from the locally held user so userInfo.id is available for the request paths
        // before the server copy arrives.
        userInfo = ChatHelper.getInstance().getCurrentUser();
        map = new HashMap<>();
        takePicPathTmp = getExternalCacheDir().getAbsolutePath() + "/" + "tmp.png";
        cicrleImageSavepath = getExternalCacheDir().getAbsolutePath() + "/" + "avtar.png";
        // initView must run before loadUserInfo, because the response handler writes into the
        // views it looks up.
        initView();
        loadUserInfo();
        areaDialog = new SelectAreaDialog(this);
        areaDialog.setSelectAreaListener(this);
    }

    /**
     * Fetches the full profile for the current id and, on success, replaces userInfo with the
     * server copy. The view update is posted with runOnUiThread because the labels may only be
     * changed on the UI thread.
     */
    private void loadUserInfo() {
        String path = String.format("artist/%s/info", userInfo.id);
        HttpRequestParams params = new HttpRequestParams(path);
        HttpCallback<UserInfo> callBack = new HttpCallback<UserInfo>() {

            @Override
            public void onSuccess(UserInfo user) {
                userInfo = user;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initDataView();
                    }
                });
            }
        };
        HttpHelper.get(params, callBack);
    }

    /**
     * Copies userInfo into the labels; it runs after each successful load and expects every view
     * from initView to be set.
     */
    private void initDataView() {
        nameTv.setText(userInfo.nickName);

        // Only the string "1" shows as female; "0", null or any other value shows as male,
        // matching the codes the gender dialog sends.
        if ("1".equals(userInfo.sex)) {
            genderTv.setText(R.string.female);
        } else {
            genderTv.setText(R.string.male);
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // birthDay is read as epoch milliseconds, so "0" formats as the epoch instant in the
            // device time zone. Null or non-numeric text makes parseLong throw, and the catch
            // leaves the label as it was.
            Long time = Long.parseLong(userInfo.birthDay);
            String createTimeStr = sdf.format(new Date(time));
            brithTv.setText(createTimeStr);
        } catch (Exception e) {
            // 生日为空或无法解析时不显示
        }

        // Null parts count as empty, so province "A" with a null city shows "A"; the two values
        // are joined with no separator.
        areaTv.setText((userInfo.province == null ? "" : userInfo.province) + (userInfo.city == null ? "" : userInfo.city));
        blurbTv.setText(userInfo.signature);
        addressTv.setText(userInfo.address);
        EasyUtil.loadAvatar(avatar, userInfo.id, userInfo.avatar);
    }

    private void initView() {
        titleBar = (EaseTitleBar) findViewById(R.id.titlebar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        avatar = (ImageView) findViewById(R.id.avatar);
        // The avatar image and its row both open the picture source dialog; every row click is
        // routed through onClick by view id.
        avatar.setOnClickListener(this);
        findViewById(R.id.avatar_layout).setOnClickListener(this);
        findViewById(R.id.name_layout).setOnClickListener(this);
        findViewById(R.id.gender_layout).setOnClickListener(this);
        findViewById(R.id.brith_layout).setOnClickListener(this);
        findViewById(R.id.blurb_layout).setOnClickListener(this);
        findViewById(R.id.area_layout).setOnClickListener(this);
        findViewById(R.id.address_layout).setOnClickListener(this);
        nameTv = (TextView) findViewById(R.id.name);
        genderTv = (TextView) findViewById(R.id.gender);
        brithTv = (TextView) findViewById(R.id.brith_tv);
        areaTv = (TextView) findViewById(R.id.area_tv);
        blurbTv = (TextView) findViewById(R.id.blurb_tv);
        addressTv = (TextView) findViewById(R.id.address_tv);
    }

    /**
     * Builds the bottom sheet once and reuses it on later taps. Its camera, gallery and cancel
     * buttons use this activity as listener, so their clicks land in onClick.
     */
    private void selectAvatar() {
        if (selPicDialog == null) {
            selPicDialog = new Dialog(this, R.style.BottomDialog);
            View contentView = LayoutInflater.from(this).inflate(R.layout.select_pic_layout, null);
            selPicDialog.setContentView(contentView);
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            // Stretches the sheet to the full screen width in pixels; this runs after
            // setContentView so the inflated view already has layout params.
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

    /**
     * 上传用户信息
     */
    private void updateUserInfo() {
        // Sends the caller-filled map plus the id with PUT to artist/{id}, as one JSON string
        // under an empty parameter name. For example, after a name edit the body holds the keys
        // nickName and id, in no fixed order. The caller has already changed the label, and only
        // success shows a toast.
        String requestPath = String.format("artist/%s", userInfo.id);
        HttpRequestParams params = new HttpRequestParams(requestPath);
        map.put("id", userInfo.id);
        params.addBodyParameter("", new Gson().toJson(map));
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onSuccess(Object result) {
                ToastUtil.showToast("修改成功");
            }
        };
        HttpHelper.request(HttpMethod.PUT, params, callback);

    }

    @Override
    public void onClick(View v) {

        // Handles the rows of the main layout and the buttons of the picture dialog in one switch;
        // ids not listed are ignored.
        switch (v.getId()) {
            case R.id.cancel:
                // Cancel dismisses only when the sheet exists and is showing.
                if (selPicDialog != null && selPicDialog.isShowing()) {
                    selPicDialog.dismiss();
                }
                break;
            case R.id.avatar:
            case R.id.avatar_layout:
                selectAvatar();
                break;
            case R.id.name_layout:
                Intent nameIntent = new Intent(this, EditActivity.class);
                nameIntent.putExtra("titleRes", R.string.change_name);
                nameIntent.putExtra("data", userInfo.nickName);
                startActivityForResult(nameIntent, CODE_CHANGE_NAME);
                break;
            case R.id.gender_layout:
                selectGender();
                break;
            case R.id.brith_layout:
                selectBrith();
                break;
            case R.id.blurb_layout:
                editBlurb();
                break;
            case R.id.area_layout:
                selectArea();
                break;
            case R.id.address_layout:
                editAddress();
                break;
            case R.id.camera:
                takePicCamera();
                // These ids are only reachable from inside the sheet, so selPicDialog is non-null
                // here; it is dismissed after the intent is started.
                selPicDialog.dismiss();
                break;
            case R.id.photo:
                takePicphoto();
                selPicDialog.dismiss();
                break;

        }
    }

    private void selectArea() {
        // The area dialog is created in onCreate, and its choice comes back through onSelArea.
        if (areaDialog != null) {
            areaDialog.show();
        }
    }

    /**
     * Opens a gallery picker for any image type; the chosen item's Uri comes back in the result
     * data under CODE_PICK_PHOTO.
     */
    private void takePicphoto() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, CODE_PICK_PHOTO);
    }

    private void takePicCamera() {
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT asks the camera app to write the photo to takePicPathTmp. The result intent
        // is therefore not read, and the file path is reused under CODE_TAKE_PHOTO.
        Uri imageUri = Uri.fromFile(new File(takePicPathTmp));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, CODE_TAKE_PHOTO);
    }

    /**
     * The editor gets a title resource and the current value under "data", and onActivityResult
     * reads the edited text back under the same key.
     */
    private void editAddress() {
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("titleRes", R.string.edit_address);
        intent.putExtra("data", userInfo.address);
        startActivityForResult(intent, CODE_EDIT_ADDRESS);
    }

    private void editBlurb() {
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra("titleRes", R.string.editblurb);
        intent.putExtra("data", userInfo.signature);
        startActivityForResult(intent, CODE_EDIT_BLURB);
    }

    private void selectBrith() {
        DateSelectDialog dateSelectDialog = new DateSelectDialog(this, new DateSelectDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int dayOfMonth) {
                StringBuffer dateBuffer = new StringBuffer();
                // Builds yyyy-MM-dd with zero-padded month and day; for example, 1990, 3, 7 gives
                // "1990-03-07". That text is both shown and sent as birthDay.
                dateBuffer.append(year).append("-").append(String.format("%02d", month)).append("-").append(String.format("%02d", dayOfMonth));
                brithTv.setText(dateBuffer.toString());
                map.clear();
                map.put("birthDay", dateBuffer.toString());
                updateUserInfo();
            }
        });
        dateSelectDialog.show();
    }

    private void selectGender() {
        // Created once; later calls show the same dialog, so the radio group keeps its last
        // checked button.
        if (selectGenderDialog == null) {
            selectGenderDialog = new Dialog(this);
            View contentView = LayoutInflater.from(this).inflate(R.layout.sel_gender_dialog, null);
            selectGenderDialog.setContentView(contentView);
            ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
            layoutParams.width = getResources().getDisplayMetrics().widthPixels;
            contentView.setLayoutParams(layoutParams);
            RadioGroup radioGroup = (RadioGroup) selectGenderDialog.findViewById(R.id.gender_group);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    // Male is sent as "0" and female as "1", the same codes initDataView reads
                    // back.
                    switch (checkedId) {
                        case R.id.male:
                            map.clear();
                            map.put("sex", "0");
                            genderTv.setText(R.string.male);
                            break;
                        case R.id.female:
                            map.clear();
                            map.put("sex", "1");
                            genderTv.setText(R.string.female);
                            break;
                    }
                    // Saving and dismissing happen on every change of checked button, so one tap
                    // both saves and closes.
                    updateUserInfo();
                    selectGenderDialog.dismiss();
                }
            });
        }
        selectGenderDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled editor, picker, camera or crop returns here with nothing changed or sent.
        if (resultCode != RESULT_OK) {
            return;
        }

        String name = "";
        String blurb = "";
        String address = "";

        // Text edits update their label and save one field. The two image sources both lead into
        // cropImage, and only the crop result reaches uploadAvater.
        switch (requestCode) {
            case CODE_CHANGE_NAME:
                name = data.getStringExtra("data");
                nameTv.setText(name);
                map.clear();
                map.put("nickName", name);
                updateUserInfo();
                break;
            case CODE_EDIT_BLURB:
                blurb = data.getStringExtra("data");
                blurbTv.setText(blurb);
                map.clear();
                map.put("signature", blurb);
                updateUserInfo();
                break;
            case CODE_EDIT_ADDRESS:
                address = data.getStringExtra("data");
                addressTv.setText(address);
                map.clear();
                map.put("address", address);
                updateUserInfo();
                break;
            case CODE_PICK_PHOTO:
                // The gallery's content Uri is passed straight to the cropper as its source.
                Uri inputUri = data.getData();
                cropImage(inputUri);
                break;
            case CODE_TAKE_PHOTO:
                // The camera result is read from the fixed temp file rather than from the returned
                // intent.
                Uri uri = Uri.fromFile(new File(takePicPathTmp));
                cropImage(uri);
                break;
            case CODE_CROP_IMAGE:
                uploadAvater(data);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the cropped image as a circle and uploads it on a new thread as multipart part
     * "upfile" to artist/{id}/avatar; the server reply is not used. If UCrop reports no output,
     * the user gets a toast and nothing is uploaded.
     */
    private void uploadAvater(Intent result) {
        // 删除临时文件
        File file = new File(takePicPathTmp);
        if (file.exists()) {
            file.delete();
        }
        Uri resultUri = UCrop.getOutput(result);

        if (resultUri != null) {
            // The image is bound from the crop output path with circular drawing, so the new
            // avatar shows before the upload finishes.
            ImageOptions options = new ImageOptions.Builder().setCircular(true).build();
            x.image().bind(avatar, cicrleImageSavepath, options);
        } else {
            ToastUtil.showToast("无法剪切选择图片");
            return;
        }

        // BitmapUtils.compressImage and the request setup run here, off the UI thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                String uploadPath = String.format("artist/%s/avatar", userInfo.id);
                HttpRequestParams params = new HttpRequestParams(uploadPath);
                params.setMultipart(true);
                params.addBodyParameter("upfile", BitmapUtils.compressImage(cicrleImageSavepath, takePicPathTmp, 40));

                HttpCallback<UpdateResult> callback = new HttpCallback<UpdateResult>() {
                    @Override
                    public void onSuccess(UpdateResult result) {
                    }
                };
                HttpHelper.post(params, callback);
            }
        }.start();

    }

    /**
     * Starts the crop screen for the source image, writing a 1:1 result of at most 512 by 512
     * pixels to cicrleImageSavepath; the result returns under CODE_CROP_IMAGE. The oval dimmed
     * layer only changes the crop overlay, while the 1:1 ratio keeps the saved image square.
     */
    private void cropImage(Uri source) {
        UCrop.Options options = new UCrop.Options();
        options.setOvalDimmedLayer(true);
        UCrop.of(source, Uri.fromFile(new File(cicrleImageSavepath)))
                .withAspectRatio(1, 1)
                .withMaxResultSize(512, 512)
                .withTargetActivity(CropActivity.class)
                .withOptions(options)
                .start(this, CODE_CROP_IMAGE);
    }

    @Override
    public void onSelArea(Province province, City city) {
        mProvince = province;
        mCity = city;
        map.clear();
        map.put("province", mProvince.code);
        map.put("city", mCity.code);
        areaTv.setText(province.name + city.name);
        updateUserInfo();
    }
}
