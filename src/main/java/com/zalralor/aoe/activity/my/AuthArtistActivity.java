/*
 * Collects an artist's authentication details and posts them to the server as one multipart
 * request. The details are a certificate number, categories, service contents, province and city,
 * a written statement and one photo. The photo grid shows prebuilt views that refreshAdpater
 * rebuilds from imagePaths, followed by a trailing add tile. Tapping the add tile opens the
 * picker, tapping a photo opens the preview, and both results come back through onActivityResult
 * to rebuild the grid. Three selection dialogs report back through listener callbacks, which store
 * the choice in a field and fill a text view. next reads those fields on a background thread; on
 * success it sets the user's status to 2, returns RESULT_OK and finishes.
 */
package com.zalralor.aoe.activity.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.domain.ArtistServiceContent;
import com.zalralor.aoe.domain.CategoryItem;
import com.zalralor.aoe.domain.City;
import com.zalralor.aoe.domain.Province;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.BitmapUtils;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.util.ToastUtil;
import com.foamtrace.photopicker.ImageConfig;
import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.foamtrace.photopicker.intent.PhotoPreviewIntent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AuthArtistActivity extends BaseActivity implements AdapterView.OnItemClickListener, SelectAreaDialog.OnSelectAreaListener, SelServiceContentDialog.OnServiceConentSelListener, SelCategoryDialog.OnCategorySelListener {
    /**
     * onActivityResult uses this code and REQUEST_PREVIEW_CODE to tell a picker result from a
     * preview result.
     */
    private static final int REQUEST_CAMERA_CODE = 0;
    private static final int REQUEST_PREVIEW_CODE = 1;
    /**
     * Passed to the picker as its maximum total, together with single-select mode.
     */
    private static final int MAXPHOTO = 1;
    private ArrayList<String> imagePaths = new ArrayList<>();
    private LayoutInflater mInflater;
    private ImageAdapter adapter;
    private GridView photoGridView;
    private int columnWidth;
    private static final int COLUMNNUM = 4;

    /**
     * Holds one inflated view per image path plus the trailing add tile, so after refreshAdpater
     * its size is imagePaths.size() + 1. ImageAdapter hands out these views directly.
     */
    private ArrayList<View> views = new ArrayList<>();
    private TextView area_textview;
    private SelectAreaDialog selectAreaDialog;
    private Province province;
    private City city;
    private TextView certifiNumEt;

    private SelServiceContentDialog selServiceDailog;
    private SelCategoryDialog categoryDialog;
    private Dialog genderDialog;
    boolean[] selected;


    private List<ArtistServiceContent> mContents;
    private List<CategoryItem> categorys;
    private TextView categorysTv;
    private TextView serviceContent;
    private EditText sentimentEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_artist);

        mInflater = LayoutInflater.from(this);
        area_textview = (TextView) findViewById(R.id.area_textview);
        certifiNumEt = (TextView) findViewById(R.id.certifiNum_et);
        categorysTv = (TextView) findViewById(R.id.categorys_tv);
        photoGridView = (GridView) findViewById(R.id.photo_gridView);
        serviceContent = (TextView) findViewById(R.id.service_content);
        sentimentEt = (EditText) findViewById(R.id.sentiment_et);

        adapter = new ImageAdapter();
        photoGridView.setAdapter(adapter);
        photoGridView.setOnItemClickListener(this);

        // at least COLUMNNUM columns
        int cols = getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().densityDpi;
        // Integer division, then a floor of COLUMNNUM. For example, a screen 1080 px wide at 480
        // dpi gives 1080 / 480 = 2, which is raised to 4.
        cols = cols < COLUMNNUM ? COLUMNNUM : cols;
        photoGridView.setNumColumns(cols);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int columnSpace = getResources().getDimensionPixelOffset(R.dimen.space_size);
        // Splits the width left after the gaps between columns evenly across them. For example,
        // 1080 px, 4 columns and a 10 px gap give (1080 - 3 * 10) / 4 = 262 px per square cell.
        columnWidth = (screenWidth - (cols - 1) * columnSpace) / cols;

        // Must run after columnWidth is set because it sizes each cell. With imagePaths still
        // empty, it builds only the add tile.
        refreshAdpater(imagePaths);

        selectAreaDialog = new SelectAreaDialog(this);
        selectAreaDialog.setSelectAreaListener(this);
        selServiceDailog = new SelServiceContentDialog(this, this);
        categoryDialog = new SelCategoryDialog(this, this);


    }

    /**
     * Passes the current imagePaths as preselected paths. The chosen list returns under
     * REQUEST_CAMERA_CODE.
     */
    public void selectPhoto() {
        ImageConfig config = new ImageConfig();
        config.minHeight = 400;
        config.minWidth = 400;
        PhotoPickerIntent intent = new PhotoPickerIntent(this);
        intent.setSelectModel(SelectModel.SINGLE);
        intent.setShowCarema(true);
        intent.setMaxTotal(MAXPHOTO);
        intent.setSelectedPaths(imagePaths);
        intent.setImageConfig(config);
        startActivityForResult(intent, REQUEST_CAMERA_CODE);
    }


    @Override
    public void back(View v) {
        onBackPressed();
    }

    /**
     * Builds and sends the whole request off the UI thread. Category ids and service content ids
     * are each sent as a comma-separated list. Province and city are sent only if an area was
     * chosen. An empty statement shows a toast and sends nothing at all.
     */
    public void next(View v) {
        new Thread() {
            @Override
            public void run() {
                super.run();

                String certifiNum = certifiNumEt.getText().toString();
                String requestPath = String.format("/artist/%s/authen", ChatHelper.getInstance().getCurrentUserId());
                HttpRequestParams params = new HttpRequestParams(requestPath);
                params.setMultipart(true);
                params.addBodyParameter("certifiNum", certifiNum);
                if (categorys != null && !categorys.isEmpty()) {

                    StringBuffer sb = new StringBuffer();
                    for (CategoryItem categoryItem : categorys) {
                        sb.append(categoryItem.id);
                        sb.append(",");
                    }
                    // Drops the trailing comma, so ids 3 and 7 give "3,7". The non-empty check
                    // above keeps the buffer from being empty here.
                    sb.deleteCharAt(sb.length() - 1);

                    params.addBodyParameter("categorys", sb.toString());
                }

                if (mContents != null && !mContents.isEmpty()) {

                    StringBuffer stringBuffer = new StringBuffer();
                    for (ArtistServiceContent content : mContents) {
                        stringBuffer.append(content.getId());
                        stringBuffer.append(",");
                    }
                    stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                    params.addBodyParameter("srvContents", stringBuffer.toString());
                }

                if (province != null) {
                    params.addBodyParameter("province", province.code);
                }

                if (city != null) {
                    params.addBodyParameter("city", city.code);
                }

                if (TextUtils.isEmpty(sentimentEt.getText().toString())) {
                    // a toast needs the UI thread's looper
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast("请输入创作思路及感悟");
                        }
                    });

                } else {
                    params.addBodyParameter("mental", sentimentEt.getText().toString());
                    for (String filePath : imagePaths) {
                        File file = new File(filePath);

                        // The compressed copy goes into the external cache directory under the
                        // source file's name. Whatever compressImage returns is what is sent as
                        // "upfile".
                        final String compresspath = getExternalCacheDir().getAbsolutePath() + "/" + file.getName();
                        params.addBodyParameter("upfile", BitmapUtils.compressImage(filePath, compresspath, 40));
                    }

                    HttpCallback callback = new HttpCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 2: authentication under review
                                    ChatHelper.getInstance().getCurrentUser().authenStatu = 2;
                                    ToastUtil.showToast("发送认证请求成功，请耐心等待审核结果");
                                }
                            });

                            setResult(Activity.RESULT_OK);
                            finish();

                        }
                    };

                    HttpHelper.post(params, callback);
                }

            }
        }.start();


    }

    public void selCategorys(View v) {
        categoryDialog.show();
    }

    /**
     * Builds the dialog on the first call only and reuses it after that. The first item starts
     * checked, and picking an item just closes the dialog.
     */
    public void selGender(View v) {
        if (genderDialog == null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("性別");

            builder.setSingleChoiceItems(R.array.gender, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getResources().getStringArray(R.array.gender);
                    dialog.dismiss();
                }
            });

            genderDialog = builder.create();
        }

        genderDialog.show();
    }

    public void selBirth(View v) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            }
        }, 1990, 1, 1);
        datePickerDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or preview leaves the grid as it was. Both successful cases replace
        // imagePaths with the returned list.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA_CODE:
                    ArrayList<String> list = data.getStringArrayListExtra("select_result");
                    refreshAdpater(list);
                    break;
                case REQUEST_PREVIEW_CODE:
                    ArrayList<String> previewList = data.getStringArrayListExtra("preview_result");
                    refreshAdpater(previewList);
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The add tile always sits last, at index imagePaths.size(), so only it opens the picker.
        // Any other position previews the photos starting at that index.
        if (position == imagePaths.size()) {
            selectPhoto();
        } else {
            PhotoPreviewIntent intent = new PhotoPreviewIntent(this);
            intent.setCurrentItem(position);
            intent.setPhotoPaths(imagePaths);
            startActivityForResult(intent, REQUEST_PREVIEW_CODE);
        }
    }


    /**
     * Keeps the given list as the new imagePaths and throws away all old cell views. Each image is
     * decoded, sampled down to a columnWidth square, before the add tile is appended and the
     * adapter notified.
     */
    private void refreshAdpater(ArrayList<String> paths) {
        imagePaths = paths;
        views.clear();
        for (String path : imagePaths) {
            View itemView = mInflater.inflate(R.layout.gridview_item_layout, null);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.imageview);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(columnWidth, columnWidth);
            imageView.setLayoutParams(layoutParams);
            Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFd(path, columnWidth, columnWidth);
            imageView.setImageBitmap(bitmap);
            views.add(itemView);
        }

        // trailing "add" item
        View itemView = mInflater.inflate(R.layout.gridview_item_layout, null);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageview);
        imageView.setImageResource(R.drawable.icon_add);
        views.add(itemView);

        adapter.notifyDataSetChanged();
    }

    /**
     * Ignores convertView and returns the stored view for each position, so the views list alone
     * decides what the grid shows.
     */
    class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object getItem(int position) {
            return views.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return views.get(position);
        }
    }


    /**
     * Only the area selector id is handled; other ids do nothing.
     */
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.area_select:

                selectArea();

                break;


        }
    }

    public void selectArea() {
        selectAreaDialog.show();
    }

    @Override
    public void onSelArea(Province p, City c) {
        this.province = p;
        this.city = c;
        // The province and city names are joined with no separator.
        area_textview.setText(province.name + city.name);
    }

    /**
     * Shows the selected names joined by commas. An empty selection clears the text, and next then
     * leaves out srvContents.
     */
    @Override
    public void onServiceConentSelect(List<ArtistServiceContent> contents) {
        mContents = contents;
        if (!mContents.isEmpty()) {

            StringBuffer sb = new StringBuffer();
            for (ArtistServiceContent artistServiceContent : contents) {
                sb.append(artistServiceContent.getName());
                sb.append(",");
            }

            sb.deleteCharAt(sb.length() - 1);
            serviceContent.setText(sb.toString());
        } else {
            serviceContent.setText("");
        }
    }

    /**
     * Works like onServiceConentSelect but for categories. The names are shown here, while next
     * sends the ids.
     */
    @Override
    public void onCategorySelect(List<CategoryItem> contents) {
        categorys = contents;
        if (!categorys.isEmpty()) {

            StringBuffer sb = new StringBuffer();
            for (CategoryItem categoryItem : categorys) {
                sb.append(categoryItem.name);
                sb.append(",");
            }

            sb.deleteCharAt(sb.length() - 1);
            categorysTv.setText(sb.toString());
        } else {
            categorysTv.setText("");
        }
    }


    public void selService(View v) {
        selServiceDailog.show();
    }


}
