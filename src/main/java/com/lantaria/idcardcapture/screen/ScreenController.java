package com.lantaria.idcardcapture.screen;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.WindowManager;

/** Screen size, direction and units of the capture screen. */
public class ScreenController {

    private final Activity activity;

    public ScreenController(Activity activity) {
        this.activity = activity;
    }

    public int dpToPixel(int dp) {
        return (int) (dp * activity.getResources().getDisplayMetrics().density);
    }

    /** The whole display, system bars included. */
    public static Point getRealScreenSize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }

    /** The turn in degrees from the back camera's image to the screen: 90 upright, 0 turned left. */
    public static int getScreenDirection(WindowManager windowManager) {
        int[] degrees = {0, 90, 180, 270};
        return (450 - degrees[windowManager.getDefaultDisplay().getRotation() % 4]) % 360;
    }

    /**
     * The farthest that a found corner (x,y pairs from the top left, clockwise) lies from the same corner
     * of the crop {left, top, right, bottom}, on either axis.
     */
    public static int getMaxGap(int[] crop, int[] corners) {
        int[] xs = {crop[0], crop[2], crop[2], crop[0]};
        int[] ys = {crop[1], crop[1], crop[3], crop[3]};
        int max = 0;
        for (int i = 0; i < 4; i++) {
            max = Math.max(max, Math.max(Math.abs(corners[i * 2] - xs[i]), Math.abs(corners[i * 2 + 1] - ys[i])));
        }
        return max;
    }

    /** Sets the default typeface in a Typeface style (1 bold, 2 italic). */
    public static void setTypeface(Paint paint, int style) {
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, style));
    }
}
