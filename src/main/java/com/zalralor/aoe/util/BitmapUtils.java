package com.zalralor.aoe.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decoding and compressing of picked or taken pictures before they are shown or uploaded.
 */
public class BitmapUtils {

    /** Longest side of an uploaded picture, in pixels. */
    private static final int MAX_UPLOAD_SIDE = 1280;

    /**
     * Writes a JPEG copy of srcPath, sampled down toward MAX_UPLOAD_SIDE pixels and compressed
     * with the given quality (0-100), to destPath and returns that file. srcPath and destPath may
     * be the same. If the picture can't be decoded or written, the source file is returned.
     */
    public static File compressImage(String srcPath, String destPath, int quality) {
        Bitmap bitmap = decodeSampledBitmapFromFd(srcPath, MAX_UPLOAD_SIDE, MAX_UPLOAD_SIDE);
        if (bitmap == null) {
            return new File(srcPath);
        }
        File dest = new File(destPath);
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dest);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            return dest;
        } catch (IOException e) {
            e.printStackTrace();
            return new File(srcPath);
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Decodes the file at about the requested size: the sample size is the largest power of two
     * that keeps both sides at least reqWidth x reqHeight. Returns null if it isn't a picture.
     */
    public static Bitmap decodeSampledBitmapFromFd(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
            int halfHeight = options.outHeight / 2;
            int halfWidth = options.outWidth / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
