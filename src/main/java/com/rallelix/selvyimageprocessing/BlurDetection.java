/*
 * Static native functions that score how blurred an image is, from a Bitmap or from raw bytes of a
 * given width and height, with variants that apply a caller-supplied 3x3 convolution matrix.
 */
package com.rallelix.selvyimageprocessing;

import android.graphics.Bitmap;

public class BlurDetection {
    static {
        SelvyImageProcessing.init();
    }

    public static native double getBlurValue(Bitmap input, boolean isBarScan, boolean isVerticalFixed);
    public static native double getBlurValue_convolve3x3(Bitmap input, int[] matrix);

    /**
     * Shorthand for the five-argument overload with both flags false.
     */
    public static double getBlurValue2(byte[] input, int width, int height) {
        return getBlurValue2(input, width, height, false, false);
    }
    public static native double getBlurValue2_convolve3x3(byte[] input, int width, int height, int[] matrix);
    public static native double getBlurValue2(byte[] input, int width, int height, boolean isBarScan, boolean isVerticalFixed);
}
