/*
 * Helpers for photos read from a file path. revitionImageSize decodes a bitmap downsampled by a
 * power of two to roughly MAX_SIZE per side at most. readPictureDegree turns the EXIF orientation
 * into 0, 90, 180 or 270 degrees, and rotateImageView returns a rotated copy. Callers can load,
 * look up the angle and rotate in that order.
 */
package com.alsaza.haierkongtiao.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapSource {

    /** 压缩后图片宽高的上限 */
    private static final int MAX_SIZE = 1000;

    /**
     * 按比例缩小读取图片
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(path));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight without allocating pixels; it consumes
        // the stream, so the file is opened again for the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int sampleSize = 1;
        // Doubles the factor until both sides fit. For 4000x3000, a factor of 2 gives 2000x1500
        // and 4 gives 1000x750, which fits, so 4 is used.
        while (options.outWidth / sampleSize > MAX_SIZE || options.outHeight / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        in = new BufferedInputStream(new FileInputStream(path));
        // Reuses the same options with the bounds flag off, so this pass decodes pixels at the
        // chosen sample size.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }

    /**
     * 读取图片的旋转角度
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Flipped and transposed orientations match no case and stay 0.
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            }
        } catch (IOException e) {
            // An unreadable file or EXIF block also yields 0, meaning no rotation.
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 旋转图片
     */
    public static Bitmap rotateImageView(int degree, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // true filters the pixels while rotating; for 90 or 270 degrees the width and height of
        // the result swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
