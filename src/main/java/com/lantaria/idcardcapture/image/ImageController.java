package com.lantaria.idcardcapture.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

/** Bitmap and JPEG helpers of the capture screen and the plugin. */
public class ImageController {

    private static final int JPEG_QUALITY = 90;

    /** The engine's ARGB result (width x height) at half size, as JPEG: Utils.splitInHalf maps its rects. */
    public static byte[] resizedBitmap(int width, int height, int[] argb) {
        Bitmap full = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        Bitmap half = Bitmap.createScaledBitmap(full, Math.max(1, width / 2), Math.max(1, height / 2), true);
        recyclesBitmap(full == half ? null : full);
        byte[] jpeg = bitmapToByteArray(half);
        recyclesBitmap(half);
        return jpeg;
    }

    /** The part of a JPEG inside rect {left, top, right, bottom}, kept within the image, as JPEG. */
    public static byte[] createCropImage(byte[] jpeg, int[] rect) {
        Bitmap image = byteArrayToBitmap(jpeg);
        Rect area = new Rect(rect[0], rect[1], rect[2], rect[3]);
        if (!area.intersect(0, 0, image.getWidth(), image.getHeight())) {
            throw new IllegalArgumentException("crop outside the image: " + area);
        }
        Bitmap crop = Bitmap.createBitmap(image, area.left, area.top, area.width(), area.height());
        byte[] out = bitmapToByteArray(crop);
        recyclesBitmap(crop == image ? null : crop);
        recyclesBitmap(image);
        return out;
    }

    public static Bitmap byteArrayToBitmap(byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        return out.toByteArray();
    }

    public static void recyclesBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
    }
}
