/*
 * Static native entry points that locate a document, business card or ID card in an image and
 * report its corners. They also provide aspect-ratio, perspective-warp and ID-card vertex-model
 * calls. Input comes either as a Bitmap or as raw preview bytes with width, height and format,
 * optionally limited to a crop rectangle. Find calls return one of the integer codes declared
 * below and write coordinates into the caller's out array.
 */
package com.rallelix.selvyimageprocessing;

import android.graphics.Bitmap;

public class DocumentArea {
    static {
        SelvyImageProcessing.init();
    }

    private DocumentArea() {
    }

    public static native float getAspectRatio(int[] inputPoint, int width, int height);

    public static native int find(int findMode, Bitmap in, boolean useCardRatio, boolean isGuide, int[] out);
    public static native int findOnPreview(int findMode, byte[] input, int width, int height, int format, boolean useCardRatio, boolean isGuide, int[] out);
    public static native int findOnPreviewCrop(int findMode, byte[] input, int width, int height, int left, int top, int right, int bottom, int format, boolean useCardRatio, boolean isGuide, int[] out);

    public static native int find_compare(int findMode, Bitmap in, boolean useCardRatio, boolean useHSV, int[] out);
    /**
     * The select-function natives stay private, and the public wrappers below fix most of their
     * flags.
     */
    private static native int find_select_function(Bitmap in, int findMode1, int findMode2, boolean useCardRatio, boolean useCanny, boolean useHSV, boolean useOTSU, int[] out);
    private static native int findSelectFunctionOnPreview(byte[] input, int width, int height, int format, int findMode2, boolean useCardRatio, boolean useCanny, boolean useHSV, boolean useOTSU, int[] out);
    private static native int findSelectFunctionOnPreviewCrop(byte[] input, int width, int height, int left, int top, int right, int bottom, int format, int findMode2, boolean useCardRatio, boolean useCanny, boolean useHSV, boolean useOTSU, int[] out);

    /**
     * Sends a preview frame through the select function with FIND_TYPE_GRAY_HSV_COMPARE as the
     * second mode, card ratio on, and Canny, HSV and OTSU off.
     */
    public static int findOnPreview_compareHistogram(int findMode, byte[] input, int width, int height, int[] out) {
        return findSelectFunctionOnPreview(input, width, height, findMode, FIND_TYPE_GRAY_HSV_COMPARE, true, false, false, false, out);
    }
    /**
     * Same flags as the full-frame version, with the search limited to the given rectangle.
     */
    public static int findOnPreviewCrop_compareHistogram(int findMode, byte[] input, int width, int height, int left, int top, int right, int bottom, int[] out) {
        return findSelectFunctionOnPreviewCrop(input, width, height, left, top, right, bottom, findMode, FIND_TYPE_GRAY_HSV_COMPARE, true, false, false, false, out);
    }

    /**
     * Bitmap version that passes findMode and the compare type as the two modes and leaves only
     * the card-ratio flag to the caller.
     */
    public static int find_compare_useHistogram(int findMode, Bitmap in, boolean useCardRatio, int[] out) {
        return find_select_function(in, findMode, FIND_TYPE_GRAY_HSV_COMPARE, useCardRatio, false, false, false, out);
    }

    public static native void loadIDCardVerticesModel();
    public static native void getPerspectiveImage(Bitmap in, Bitmap out, int[] pointPos);
    public static native void releaseIDCardVerticesModel();
    
    // fail
    public static final int FIND_FAIL  = 2;
    // success
    public static final int FIND_SUCCESS        =  1;
    /**
     * Result codes share one number space from 1 to 11 with no duplicates. A caller checking for
     * success must allow for these other success values, not only FIND_SUCCESS.
     */
    public static final int FIND_SUCCESS_HIST    =  4;
    public static final int FIND_SUCCESS_DOG    =  5;

    public static final int FIND_SUCCESS_LEFT    = 7;
    public static final int FIND_SUCCESS_TOP    = 8;
    public static final int FIND_SUCCESS_RIGHT    = 9;
    public static final int FIND_SUCCESS_BOTTOM     = 10;

    public static final int FIND_SUCCESS_WRONG_DIRECTION = 11;

    public static final int FAIL_LOAD_MODEL = 6;

    /**
     * Method selectors. The histogram wrappers pass 3 as the second mode.
     */
    public static final int FIND_TYPE_GRAY_CANNY = 0x01;
    public static final int FIND_TYPE_HSV_CANNY  = 0x02;
    public static final int FIND_TYPE_GRAY_HSV_COMPARE = 0x03;
    public static final int FIND_TYPE_GRAY_HSV_COMPARE_IDCARD_VERTICES = 0x04;

    // 인식할 문서
    public static final int FIND_BUSINESSCARD = 1;
    public static final int FIND_DOCUMENT     = 2;
    /**
     * The ID card is 0, so a mode of 0 is a real request rather than an unset value.
     */
    public static final int FIND_IDCARD      = 0;
    public static final int FIND_ALL        = 3;

    public static final int FIND_ORIENTATION_VERTICAL   = 0x100;
    public static final int FIND_ORIENTATION_HORIZONTAL = 0x200;
    /**
     * Equals 0x300. The orientation bits lie above the document-kind values 0 to 3, so the two
     * never overlap within one int.
     */
    public static final int FIND_ORIENTATION_NON_FIXED = FIND_ORIENTATION_HORIZONTAL | FIND_ORIENTATION_VERTICAL;

    /**
     * Result code 3 belongs to the same range as the codes above even though it is declared apart
     * from them.
     */
    public static final int FIND_RECT_WRONG = 3; 
}
