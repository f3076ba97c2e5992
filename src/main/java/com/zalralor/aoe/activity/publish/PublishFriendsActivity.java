/*
 * Lets the user write a post with up to MAXPHOTO photos and a list of members who must not see it,
 * then uploads it all as one multipart request. The photo grid comes from imagePaths:
 * refreshAdpater inflates one tile per path plus an add tile at the end into views, and
 * GridViewAdapter hands those tiles out unchanged. The add tile opens the multi-select picker and
 * a photo opens the previewer. Both return a new path list through onActivityResult, which
 * replaces imagePaths. The blocked-member list goes out to CantSeeActy and comes back the same
 * way, and publish reads both lists on a worker thread while a progress dialog is shown.
 */
package com.zalralor.aoe.activity.publish;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.domain.LabelMember;
import com.zalralor.aoe.domain.UserInfo;
import com.zalralor.aoe.http.HttpCallback;
import com.zalralor.aoe.http.HttpHelper;
import com.zalralor.aoe.http.HttpRequestParams;
import com.zalralor.aoe.util.BitmapUtils;
import com.zalralor.aoe.util.ChatHelper;
import com.zalralor.aoe.widget.CustomProgressDialog;
import com.foamtrace.photopicker.ImageConfig;
import com.foamtrace.photopicker.SelectModel;
import com.foamtrace.photopicker.intent.PhotoPickerIntent;
import com.foamtrace.photopicker.intent.PhotoPreviewIntent;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PublishFriendsActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {


    /**
     * Paths of the chosen photos in grid order. Each picker or preview result replaces the whole
     * list, and both onItemClick and publish read it.
     */
    private ArrayList<String> imagePaths = new ArrayList<String>();

    /**
     * Lower bound on the grid's column count; onCreate never sets fewer columns than this.
     */
    private static final int COLUMNNUM = 4;
    /**
     * Upper limit passed to the picker for how many photos can be selected at once.
     */
    private static final int MAXPHOTO = 9;
    /**
     * Request codes that let onActivityResult tell apart the picker, the previewer and the member
     * screen, so they must stay distinct.
     */
    private static final int REQUEST_CAMERA_CODE = 0;
    private static final int REQUEST_PREVIEW_CODE = 1;
    private static final int REQUEST_LIST = 2;
    private LayoutInflater mInflater;

    /**
     * Holds one prebuilt tile per photo followed by the add tile, so after refreshAdpater its size
     * is imagePaths.size() + 1.
     */
    private ArrayList<View> views = new ArrayList<View>();
    private GridViewAdapter adapter;
    private GridView publishGridView;

    private EditText etContent;
    private Button btnPublish;
    /**
     * Pixel side of each square tile. onCreate computes it before its first refreshAdpater call,
     * which depends on it.
     */
    private int columnWidth;

    //上传文件夹
    private String tmpCompressDir;

    private RelativeLayout whoCantSeeLV;
    private TextView whocanseeTV;
    /**
     * Members hidden from the post. They preselect entries in CantSeeActy, appear by name in
     * whocanseeTV and are sent by id in publish.
     */
    private List<LabelMember> labelMembers = new ArrayList<>();

    /**
     * Created anew on each publish call and dismissed by the upload callback.
     */
    private CustomProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_friends);
        // Compressed copies of the photos are written here before upload; the trailing slash lets
        // publish append a bare file name.
        tmpCompressDir = getExternalCacheDir().getAbsolutePath() + "/";
        mInflater = LayoutInflater.from(this);
        initView();
        /*初始化图片GridView的列宽 和adapter*/
        int numColumns = (getResources().getDisplayMetrics().widthPixels / getResources()
                .getDisplayMetrics().densityDpi);
        // widthPixels / densityDpi is the screen width in whole inches, so 1080 px at 480 dpi
        // gives 2, which is raised to 4 here. Only screens at least five inches wide get more than
        // four columns.
        if (numColumns < COLUMNNUM) {
            numColumns = COLUMNNUM;
        }
        publishGridView.setNumColumns(numColumns);
        int width = getResources().getDisplayMetrics().widthPixels;
        int space = getResources().getDimensionPixelOffset(R.dimen.space_size);
        // Shares the width among the columns after the gaps between them: 1080 px, a 10 px space
        // and 4 columns give (1080 - 30) / 4 = 262 px per tile.
        columnWidth = (width - space * (numColumns - 1)) / numColumns;

        // Builds the first grid, which holds only the add tile while imagePaths is empty.
        refreshAdpater(imagePaths);
    }

    private void initView() {
        findViewById(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnPublish = (Button) findViewById(R.id.publish);
        etContent = (EditText) findViewById(R.id.content_et);
        btnPublish.setOnClickListener(this);
        publishGridView = (GridView) findViewById(R.id.publish_gridView);
        adapter = new GridViewAdapter();
        publishGridView.setAdapter(adapter);
        publishGridView.setOnItemClickListener(this);


        // The current selection is passed along only when it is non-empty, and the edited list
        // arrives back under REQUEST_LIST.
        whoCantSeeLV = (RelativeLayout) findViewById(R.id.whocansee);
        whoCantSeeLV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublishFriendsActivity.this, CantSeeActy.class);
                if (labelMembers.size()>0) {
                    intent.putExtra("data", (Serializable) labelMembers);
                }
                startActivityForResult(intent, REQUEST_LIST);
            }
        });
        whocanseeTV = (TextView) findViewById(R.id.who_cant_see);
    }

    /**
     * Opens the multi-select picker with a camera option and preloads it with imagePaths so
     * earlier picks show as checked. The full new selection comes back under REQUEST_CAMERA_CODE.
     */
    public void selectPhoto(){
        ImageConfig config = new ImageConfig();

        PhotoPickerIntent intent = new PhotoPickerIntent(PublishFriendsActivity.this);
        intent.setSelectModel(SelectModel.MULTI);
        intent.setShowCarema(true); // 是否显示拍照
        intent.setMaxTotal(MAXPHOTO); // 最多选择照片数量
        intent.setSelectedPaths(imagePaths); // 已选中的照片地址， 用于回显选中状态
        intent.setImageConfig(config);
        startActivityForResult(intent, REQUEST_CAMERA_CODE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result leaves both the photos and the members unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA_CODE:
                    // Picker and previewer each return the whole resulting path list, which
                    // replaces the current one rather than being merged into it.
                    refreshAdpater(data.getStringArrayListExtra("select_result"));
                    break;
                case REQUEST_PREVIEW_CODE:
                    refreshAdpater(data.getStringArrayListExtra("preview_result"));
                    break;
                case REQUEST_LIST:
                    if (data.getExtras() != null) {
                        // The returned list replaces the old selection entirely.
                        labelMembers.clear();
                        labelMembers.addAll((ArrayList<LabelMember>) data.getSerializableExtra("data"));

                        if (labelMembers.size() > 0) {
                            StringBuffer buffer = new StringBuffer();
                            if (labelMembers.size() > 0) {
                                for (LabelMember labelMember : labelMembers) {
                                    buffer.append(labelMember.getMemeberName()).append(",");
                                }
                            }
                            // Drops the separator after the last name, so "A,B," becomes "A,B".
                            // The list is non-empty here, so there is always a character to
                            // remove.
                            buffer.deleteCharAt(buffer.length() - 1);
                            whocanseeTV.setText(buffer.toString());
                        } else {
                            // An empty selection restores the default label.
                            whocanseeTV.setText("谁不能看");
                        }

                    } else {
                        whocanseeTV.setText("谁不能看");
                    }
                    break;
            }
        }
    }

    /**
     * 刷新图片
     */
    private void refreshAdpater(ArrayList<String> paths) {
        // The given list becomes imagePaths, and every tile is rebuilt from it rather than reused.
        imagePaths  = paths;
        views.clear();
        for (String path : imagePaths) {
            View view = mInflater.inflate(R.layout.gridview_item_layout, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(columnWidth, columnWidth);
            imageView.setLayoutParams(params);
            // Decodes each photo with the tile side as its target width and height.
            Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFd(path, columnWidth, columnWidth);
            imageView.setImageBitmap(bitmap);
            views.add(view);
        }
        // The add tile always goes last, so its position equals imagePaths.size(); onItemClick
        // relies on this.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                columnWidth, columnWidth);
        View view = mInflater.inflate(R.layout.gridview_item_layout, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        imageView.setLayoutParams(params);
        imageView.setImageResource(R.drawable.icon_add);
        views.add(view);
        // The adapter reads views directly, so this call alone refreshes the grid.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The last position is the add tile. With 3 photos, position 3 opens the picker and
        // positions 0 to 2 open the preview.
        if (position == imagePaths.size()) {
            selectPhoto();
        } else {
            PhotoPreviewIntent intent = new PhotoPreviewIntent(PublishFriendsActivity.this);
            intent.setCurrentItem(position);
            intent.setPhotoPaths(imagePaths);
            // The previewer starts at the tapped photo and returns its list under
            // REQUEST_PREVIEW_CODE.
            startActivityForResult(intent, REQUEST_PREVIEW_CODE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.publish:
                publish();
                break;
            default:
                break;

        }
    }

    /*发布*/
    private void publish() {
        // The dialog is shown before the worker thread starts, and the upload callback dismisses
        // it.
        dialog = new CustomProgressDialog(this);
        dialog.show();
        // Compression and request building run on a new thread, so they do not block the UI
        // thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                /*内容*/
                String content = etContent.getText().toString();
                String requestURL = "society/save";
                HttpRequestParams entity = new HttpRequestParams(requestURL);
                entity.setMultipart(true);
                // The author's id and nickname come from the logged-in user held by ChatHelper.
                UserInfo curUser = ChatHelper.getInstance().getCurrentUser();
                entity.addBodyParameter("artistId", curUser.id);
                entity.addBodyParameter("artistName", curUser.nickName);
                entity.addBodyParameter("content", content);
                StringBuffer stringBuffer = new StringBuffer();
                if (labelMembers.size() > 0) {
                    for (LabelMember labelMember : labelMembers) {
                        // Blocked members are sent by id, joined with commas.
                        stringBuffer.append(labelMember.getMemberId()).append(",");
                    }
                }
                // Removes the trailing comma. With no members the buffer stays empty and blocklist
                // is sent as an empty string.
                if (stringBuffer.length() > 0){
                    stringBuffer.deleteCharAt(stringBuffer.length() - 1);
                }
                entity.addBodyParameter("blocklist", stringBuffer.toString());
                int i=0;
                for (String path:imagePaths) {
                    File file = new File(path);
                    String uploadpath = tmpCompressDir + file.getName();
                    // Incremented before use, so the parts are named upfiles1, upfiles2 and so on,
                    // in grid order.
                    i++;
                    // Compresses each photo, passing 40, into a file of the same name in
                    // tmpCompressDir; that file is uploaded instead of the original.
                    File compress = BitmapUtils.compressImage(path,uploadpath,40);
                    entity.addBodyParameter("upfiles"+i, compress);
                }

                HttpCallback<String> callback = new HttpCallback<String>(){
                    @Override
                    public void onSuccess(String result) {
                        // 处理上传结果
                        Toast.makeText(PublishFriendsActivity.this, "发布朋友圈成功", Toast.LENGTH_SHORT).show();
                        // The screen closes here, and only on success.
                        dialog.dismiss();
                        finish();

                    }
                    @Override
                    public void onFinished() {
                        super.onFinished();
                        // Dismisses the dialog only if it is still showing, so it is not dismissed
                        // a second time after onSuccess.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                };
                HttpHelper.post(entity, callback);
            }
        }.start();
    }

    /**
     * Serves the prebuilt tiles in views by position and ignores convertView, so each position
     * returns the same view object until the next refreshAdpater.
     */
    class GridViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // This count includes the add tile.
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

    @Override
    public void onBackPressed() {
        // Both the system back key and the title bar's back area ask for confirmation. Only the
        // positive button closes the screen; the negative one just dismisses the dialog.
        AlertDialog dialog = new AlertDialog.Builder(PublishFriendsActivity.this).setMessage("是否确认退出").setNegativeButton("否",null).setPositiveButton("是",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PublishFriendsActivity.this.finish();
            }
        }).create();
        dialog.show();
    }
}
