// Stand-in for the crop library's builder (com.kevin.crop.UCrop): the library is an Android library
// project not served in a form that runs here. The builder starts the target activity the code names
// (the app's own CropActivity, which does the cropping) with the source, destination and options as extras.
package com.kevin.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {

    /** The image to crop (Uri). */
    public static final String EXTRA_INPUT_URI = "com.kevin.crop.InputUri";
    /** Where the crop activity writes the result (Uri); it puts it back in the result intent. */
    public static final String EXTRA_OUTPUT_URI = "com.kevin.crop.OutputUri";
    /** Aspect ratio (float each); absent means free. */
    public static final String EXTRA_ASPECT_RATIO_X = "com.kevin.crop.AspectRatioX";
    public static final String EXTRA_ASPECT_RATIO_Y = "com.kevin.crop.AspectRatioY";
    /** Largest result size in pixels (int each); absent means no limit. */
    public static final String EXTRA_MAX_SIZE_X = "com.kevin.crop.MaxSizeX";
    public static final String EXTRA_MAX_SIZE_Y = "com.kevin.crop.MaxSizeY";
    /** Whether the crop frame is shown as an oval (boolean), set through Options. */
    public static final String EXTRA_OVAL_DIMMED_LAYER = "com.kevin.crop.OvalDimmedLayer";

    private final Bundle extras = new Bundle();
    private Class<?> targetActivity;

    private UCrop(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x);
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        extras.putInt(EXTRA_MAX_SIZE_X, width);
        extras.putInt(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public UCrop withTargetActivity(Class<?> activity) {
        targetActivity = activity;
        return this;
    }

    public UCrop withOptions(Options options) {
        extras.putAll(options.getOptionBundle());
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, targetActivity);
        intent.putExtras(extras);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The output Uri from a crop activity's result intent, or null. */
    public static Uri getOutput(Intent result) {
        return result == null ? null : result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static class Options {

        private final Bundle optionBundle = new Bundle();

        public void setOvalDimmedLayer(boolean isOval) {
            optionBundle.putBoolean(EXTRA_OVAL_DIMMED_LAYER, isOval);
        }

        public Bundle getOptionBundle() {
            return optionBundle;
        }
    }
}
