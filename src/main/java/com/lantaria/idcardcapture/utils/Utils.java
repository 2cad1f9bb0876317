package com.lantaria.idcardcapture.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaActionSound;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Helpers of the capture screen. */
public class Utils {

    /** A notice with one button that closes it; the screen stays. */
    public static void showNoticeDialog(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("확인", (dialog, which) -> dialog.dismiss())
                .show();
    }

    /** Starts the screen anew in place of this one. */
    public static void RestartApp(Activity activity, Class<? extends Activity> screen) {
        Intent intent = new Intent(activity, screen);
        intent.putExtras(activity.getIntent());
        activity.finish();
        activity.startActivity(intent);
    }

    public static String getCurrentDateTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.KOREA).format(new Date());
    }

    /** Where a shot named fileName is kept: the app's private files. */
    public static String getFilePath(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName).getAbsolutePath();
    }

    /** The shutter click, unless silent. */
    public static void takePhotoSound(Context context, boolean silent) {
        if (!silent) new MediaActionSound().play(MediaActionSound.SHUTTER_CLICK);
    }

    /** The clockwise turn that shows the camera's image upright on the activity's display. */
    public static int seekCameraDisplayAngle(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int[] degrees = {0, 90, 180, 270};
        int screen = degrees[activity.getWindowManager().getDefaultDisplay().getRotation() % 4];
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + screen) % 360) % 360;
        }
        return (info.orientation - screen + 360) % 360;
    }

    /** A JPEG decoded and turned clockwise by angle degrees. */
    public static Bitmap rotateBitmapData(byte[] jpeg, int angle) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (angle % 360 == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return turned;
    }

    /** A coordinate of the full-size result on the half-size image (ImageController.resizedBitmap). */
    public static int splitInHalf(int value) {
        return value / 2;
    }
}
