// Stand-in for the photo picker library (com.foamtrace.photopicker): the library is an Android
// library project not served in a form that runs here, and the device's gallery is not rebuilt.
// It also answers the gallery's pick (ACTION_PICK, image/*), which no system app answers here.
package com.foamtrace.photopicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the image files in the app's external pictures dir (and the paths already selected), lets
 * the user tick them and returns their paths under EXTRA_RESULT. In single mode a tap returns at once.
 * For ACTION_PICK it is in single mode and the result's data is the file's Uri as well.
 */
public class PhotoPickerActivity extends Activity {

    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    /**
     * This stub never reads this extra and offers no camera entry, unlike the library's picker,
     * where true puts a camera item at the head of the image grid.
     */
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final String EXTRA_IMAGE_CONFIG = "image_config";
    /** The chosen paths, an ArrayList<String>. */
    public static final String EXTRA_RESULT = "select_result";

    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"};

    private final ArrayList<String> paths = new ArrayList<>();
    private ListView listView;
    private Button done;
    private boolean single;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        single = intent.getSerializableExtra(EXTRA_SELECT_MODE) != SelectModel.MULTI;
        maxCount = single ? 1 : intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
        ImageConfig config = (ImageConfig) intent.getSerializableExtra(EXTRA_IMAGE_CONFIG);
        ArrayList<String> selected = intent.getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (selected != null) {
            for (String path : selected) {
                if (!paths.contains(path)) {
                    paths.add(path);
                }
            }
        }
        // Only the image files in the app's own external pictures folder are listed, sorted by
        // name, unlike the library, which queries the device's media store for every image on it.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                String path = file.getAbsolutePath();
                if (isImage(file) && bigEnough(path, config) && !paths.contains(path)) {
                    paths.add(path);
                }
            }
        }
        ArrayList<String> names = new ArrayList<>();
        for (String path : paths) {
            names.add(new File(path).getName());
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView empty = new TextView(this);
        empty.setText("No images in " + dir);
        root.addView(empty);
        listView = new ListView(this);
        listView.setChoiceMode(single ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_single_choice
                : android.R.layout.simple_list_item_multiple_choice, names));
        listView.setEmptyView(empty);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        done = new Button(this);
        root.addView(done);
        setContentView(root);

        if (!single && selected != null) {
            for (String path : selected) {
                listView.setItemChecked(paths.indexOf(path), true);
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (single) {
                    ArrayList<String> result = new ArrayList<>();
                    result.add(paths.get(position));
                    finishWith(result);
                    return;
                }
                if (listView.getCheckedItemCount() > maxCount) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(PhotoPickerActivity.this, "At most " + maxCount, Toast.LENGTH_SHORT).show();
                }
                updateDone();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> result = new ArrayList<>();
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < paths.size(); i++) {
                    if (checked != null && checked.get(i)) {
                        result.add(paths.get(i));
                    }
                }
                if (result.isEmpty()) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    finishWith(result);
                }
            }
        });
        updateDone();
    }

    private void updateDone() {
        done.setText("Done (" + listView.getCheckedItemCount() + "/" + maxCount + ")");
    }

    private void finishWith(ArrayList<String> result) {
        Intent data = new Intent().putStringArrayListExtra(EXTRA_RESULT, result);
        // Asked as the device's gallery (ACTION_PICK), it answers with the chosen file's Uri.
        if (Intent.ACTION_PICK.equals(getIntent().getAction())) {
            data.setData(Uri.fromFile(new File(result.get(0))));
        }
        setResult(RESULT_OK, data);
        finish();
    }

    private static boolean isImage(File file) {
        String name = file.getName().toLowerCase();
        for (String suffix : IMAGE_SUFFIXES) {
            if (file.isFile() && name.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }

    private static boolean bigEnough(String path, ImageConfig config) {
        if (config == null || (config.minWidth <= 0 && config.minHeight <= 0)) {
            return true;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth >= config.minWidth && options.outHeight >= config.minHeight;
    }
}
