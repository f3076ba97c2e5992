// Stand-in for the photo picker library (com.foamtrace.photopicker): the library is an Android
// library project not served in a form that runs here, and the device's gallery is not rebuilt.
package com.foamtrace.photopicker.intent;

import android.content.Context;
import android.content.Intent;

import com.foamtrace.photopicker.ImageConfig;
import com.foamtrace.photopicker.PhotoPickerActivity;
import com.foamtrace.photopicker.SelectModel;

import java.util.ArrayList;

/** Starts PhotoPickerActivity; the chosen paths come back under PhotoPickerActivity.EXTRA_RESULT. */
public class PhotoPickerIntent extends Intent {

    public PhotoPickerIntent(Context context) {
        super(context, PhotoPickerActivity.class);
    }

    public void setSelectModel(SelectModel model) {
        putExtra(PhotoPickerActivity.EXTRA_SELECT_MODE, model);
    }

    /** No camera here: kept for the callers, the picker offers files only. */
    public void setShowCarema(boolean show) {
        putExtra(PhotoPickerActivity.EXTRA_SHOW_CAMERA, show);
    }

    public void setMaxTotal(int total) {
        putExtra(PhotoPickerActivity.EXTRA_SELECT_COUNT, total);
    }

    public void setSelectedPaths(ArrayList<String> paths) {
        putStringArrayListExtra(PhotoPickerActivity.EXTRA_DEFAULT_SELECTED_LIST, paths);
    }

    public void setImageConfig(ImageConfig config) {
        putExtra(PhotoPickerActivity.EXTRA_IMAGE_CONFIG, config);
    }
}
