/*
 * onCreate reads the input and output Uris, aspect ratio and maximum size from UCrop's extras and
 * decodes the source once. Confirm cuts the centred crop from that decoded bitmap, scales it down
 * to fit the maximum and writes it out. Both decoding and confirm go through cropSize, so the
 * sampling decision and the final cut use the same geometry. A ratio or size extra of 0 means none
 * was given.
 */
package com.zalralor.aoe.activity.settings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zalralor.aoe.R;
import com.zalralor.aoe.activity.BaseActivity;
import com.zalralor.aoe.util.ToastUtil;
import com.hyphenate.easeui.widget.EaseTitleBar;
import com.kevin.crop.UCrop;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen UCrop starts: shows the source image and, on confirm, writes the largest centred
 * part of the given aspect ratio (the whole image when none is given), scaled down to the maximum
 * size, as JPEG to the output Uri, which goes back under UCrop.EXTRA_OUTPUT_URI. Back cancels.
 */
public class CropActivity extends BaseActivity {
    private EaseTitleBar titleBar;
    private ImageView imageView;
    private Uri outputUri;
    /**
     * 0 or less, the default, means no ratio; see cropSize.
     */
    private float ratioX;
    private float ratioY;
    /**
     * Sampling and scaling happen only when both maximums are above 0.
     */
    private int maxX;
    private int maxY;
    /**
     * The source as decoded, possibly sampled down; null when it can't be read.
     */
    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        Intent intent = getIntent();
        Uri inputUri = intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        outputUri = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        maxX = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0);
        maxY = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0);

        titleBar = (EaseTitleBar) findViewById(R.id.titlebar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        imageView = (ImageView) findViewById(R.id.crop_image);
        findViewById(R.id.crop_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        // Decoded once here; confirm works on this bitmap, not on the file.
        source = decode(inputUri);
        if (source != null) {
            imageView.setImageBitmap(source);
        } else {
            ToastUtil.showToast("无法读取图片");
        }
    }

    /**
     * Decodes the image, sampled down by powers of two while its crop still covers the maximum
     * size; null when it can't be read.
     */
    private Bitmap decode(Uri uri) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            decodeStream(uri, options);
            // The sizes are not positive when the stream could not be decoded as an image.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int[] crop = cropSize(options.outWidth, options.outHeight);
            int sampleSize = 1;
            if (maxX > 0 && maxY > 0) {
                // For example, with a 4000x3000 crop and a 1000x750 maximum: 2000 >= 1000 and 1500
                // >= 750 gives 2, then 1000 and 750 still qualify and give 4, then 500 < 1000
                // stops. The decoded crop is about 1000x750, still no smaller than the maximum.
                while (crop[0] / (sampleSize * 2) >= maxX && crop[1] / (sampleSize * 2) >= maxY) {
                    sampleSize *= 2;
                }
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            // The second pass decodes the pixels at the chosen sample size. decodeStream opens a
            // fresh stream, because the first one was closed.
            return decodeStream(uri, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each call opens its own stream and closes it in finally, even when decoding throws.
     */
    private Bitmap decodeStream(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Width and height of the largest part of a width x height image with the aspect ratio.
     */
    private int[] cropSize(int width, int height) {
        // With no ratio, the whole image is the crop.
        if (ratioX <= 0 || ratioY <= 0) {
            return new int[]{width, height};
        }
        // Compares width/height with ratioX/ratioY without dividing. For example, 4000x3000 at 1:1
        // is too wide and gives 3000x3000 here. 3000x4000 falls through and gives 3000x3000 below.
        if (width * ratioY > height * ratioX) {
            // Math.max keeps a side from rounding down to 0 at extreme ratios.
            return new int[]{Math.max(1, Math.round(height * ratioX / ratioY)), height};
        }
        return new int[]{width, Math.max(1, Math.round(width * ratioY / ratioX))};
    }

    private void confirm() {
        if (source == null || outputUri == null) {
            ToastUtil.showToast("无法剪切选择图片");
            return;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] crop = cropSize(width, height);
        // The offsets centre the crop. Halving the leftover rounds down, so for a width of 5 and a
        // crop of 2 the cut starts at 1, leaving 1 pixel on the left and 2 on the right.
        Bitmap result = Bitmap.createBitmap(source, (width - crop[0]) / 2, (height - crop[1]) / 2, crop[0], crop[1]);
        // Scales only when the crop exceeds the maximum on some side. Smaller crops are written
        // unchanged and never enlarged.
        if (maxX > 0 && maxY > 0 && (crop[0] > maxX || crop[1] > maxY)) {
            // For example, a 1200x1200 crop with a 1000x750 maximum gives scale = min(0.833,
            // 0.625) = 0.625, which yields 750x750 and fits both limits.
            float scale = Math.min((float) maxX / crop[0], (float) maxY / crop[1]);
            result = Bitmap.createScaledBitmap(result, Math.max(1, Math.round(crop[0] * scale)),
                    Math.max(1, Math.round(crop[1] * scale)), true);
        }
        OutputStream out = null;
        try {
            // The Uri's path is opened as a local file, so outputUri must name a file.
            out = new FileOutputStream(outputUri.getPath());
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showToast("无法剪切选择图片");
            // On failure the screen stays open and no result is set.
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        Intent intent = new Intent();
        // The same output Uri it was given goes back under UCrop's key.
        intent.putExtra(UCrop.EXTRA_OUTPUT_URI, outputUri);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
