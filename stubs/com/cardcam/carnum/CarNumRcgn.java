// Stand-in for the cardcam licence plate recognition engine (com.cardcam.carnum.CarNumRcgn, a native vendor
// library): a plain stand-in. It loads nothing and reads no plate: bitmapCarNumRcgn answers "".
package com.cardcam.carnum;

import android.content.Context;
import android.graphics.Bitmap;

public class CarNumRcgn {

    public static void SetActivity(Context context) {
    }

    public static String bitmapCarNumRcgn(Bitmap bitmap, int[] candidate, int[] result) {
        return "";
    }
}
