/*
 * Static native filters for brightness, contrast, softening, sharpening, automatic adjustment and
 * binarization, each reading one Bitmap and writing into a second, plus TIFF export and in-place
 * background removal on a single Bitmap.
 */
package com.rallelix.selvyimageprocessing;

import android.graphics.Bitmap;

public class ColorEnhancement {
    /**
     * Values for the compression argument of imageProcessSaveToTiff.
     */
    public static final int TIFF_SAVE_JPEG2000    = 1;
    public static final int TIFF_SAVE_BINARY_IMAGE = 2;

    /**
     * Private constructor, since the class only exposes static functions.
     */
    private ColorEnhancement() {
    }

    static {
        SelvyImageProcessing.init();
    }

    public static native void imageProcessBrightness(Bitmap in, Bitmap out, int brightness);

    public static native void imageProcessContrast(Bitmap in, Bitmap out, int contrast);

    public static native void imageProcessContrastBrightness(Bitmap in, Bitmap out, int contrast, int brightness);

    public static native void imageProcessSoften(Bitmap in, Bitmap out, int level);

    public static native void imageProcessSharpen(Bitmap in, Bitmap out, int level);

    public static native void imageProcessAuto(Bitmap in, Bitmap out);

    public static native void getBinarizationImage(Bitmap in, Bitmap out, int threshold);
    /**
     * Reports success of the native TIFF write as a boolean instead of throwing.
     */
    public static native boolean imageProcessSaveToTiff(Bitmap in, String fileName, int compression, float xDPI, float yDPI);
    public static native void imageProcessBinarizationAdaptive(Bitmap in, Bitmap out, int blockSize, int constant);
    public static native void removeBackground(Bitmap in);
}
