/*
 * Holds one image as a native buffer and edits it in place through native calls.
 * saveBitmapToNative copies a Bitmap in and releases any buffer held before. The rotate, crop,
 * resize and perspective calls then change that same buffer, the find methods search it and write
 * coordinates into a caller array, and getBitmapFromNativeImage reads the current state back.
 * Every public method tests the shared handle first, so calls before a save or after a release do
 * nothing, return null or return DocumentArea.FIND_FAIL. releaseNativeImage frees the native
 * memory, either directly or when a new save replaces the image.
 */
package com.rallelix.selvyimageprocessing;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.nio.ByteBuffer;

public class BitmapEdit {
    static {
        SelvyImageProcessing.init();
    }

    /**
     * Handle returned by saveBitmap; null means no image is held, and every public method checks
     * for that state.
     */
    private ByteBuffer mNativeImage = null;

    public void saveBitmapToNative(Bitmap in) {
        // The old buffer is released first, so replacing the image does not leave the previous
        // native copy allocated.
        if(mNativeImage != null) releaseNativeImage();
        mNativeImage = saveBitmap(in);
    }

    public void rotateNativeImage(int degree) {
        if(mNativeImage == null) return;
        rotateBitmap(degree, mNativeImage);
    }

    public void cropNativeImage(Rect area) {
        if(mNativeImage == null) return;
        // Passes the four edges of the Rect, not a width and height.
        cropBitmap(area.left, area.top, area.right, area.bottom, mNativeImage);
    }

    public void resizeNativeImage(int width, int height) {
        if(mNativeImage == null) return;
        resizeBitmap(width, height, mNativeImage);
    }

    public void perspectiveNativeImage(int[] pointPos, int width, int height) {
        if(mNativeImage == null) return;
        perspectiveBitmap(pointPos, width, height, mNativeImage);
    }

    /**
     * Returns a DocumentArea result code, and the native search writes its coordinates into
     * pointPos.
     */
    public int findNativeImage(int findType, int[] pointPos, boolean isCardRatio, boolean isIdCardVertices) {
        if(mNativeImage == null) return DocumentArea.FIND_FAIL;

        return find(findType, pointPos, mNativeImage, isCardRatio, isIdCardVertices);
    }

    public int findCompareNativeImage(int findType, int[] pointPos, boolean isCardRatio, boolean isHSV, boolean isIdCardVertices) {
        if(mNativeImage == null) return DocumentArea.FIND_FAIL;

        return findCompare(findType, pointPos, mNativeImage, isCardRatio, isHSV, isIdCardVertices);
    }

    public int findCompareUseHistogramNativeImage(int findType, int[] pointPos, boolean isIdCardVertices) {
        if(mNativeImage == null) return DocumentArea.FIND_FAIL;

        // Only findType, pointPos and the vertex flag come from the caller. The function selector
        // is fixed at 3, the same value as DocumentArea.FIND_TYPE_GRAY_HSV_COMPARE, with card
        // ratio on and HSV and OTSU off.
        return findSelectFunction(findType, 3, pointPos, mNativeImage, true, false, isIdCardVertices, false);
    }

    public Bitmap getBitmapFromNativeImage() {
        if(mNativeImage == null) return null;
        // Builds a Bitmap from the buffer after all edits applied so far; the handle is not
        // cleared, so further edits stay possible.
        return getBitmap(mNativeImage);
    }

    public void releaseNativeImage() {
        if(mNativeImage == null) return;
        releaseBitmap(mNativeImage);
        // Clearing the handle turns repeated releases and later edits into no-ops, so a freed
        // buffer is never passed to native code.
        mNativeImage = null;
    }

    private native ByteBuffer saveBitmap(Bitmap in);
    private native void rotateBitmap(int degree, ByteBuffer nativeImage);
    private native void cropBitmap(int left, int top, int right, int bottom, ByteBuffer nativeImage);
    private native void resizeBitmap(int width, int height, ByteBuffer nativeImage);
    private native void perspectiveBitmap(int[] in, int width, int height, ByteBuffer nativeImage);
    private native int find(int findMode, int[] out, ByteBuffer nativeImage, boolean useCardRatio, boolean useIdCardVertices);
    private native int findCompare(int findMode, int[] out, ByteBuffer nativeImage, boolean useCardRatio, boolean useHSV, boolean useIdCardVertices);
    private native int findSelectFunction(int findType, int findFunction, int[] out, ByteBuffer nativeImage, boolean useCardRatio, boolean useHSV, boolean useIdCardVertices, boolean useOTSU);
    private native Bitmap getBitmap(ByteBuffer nativeImage);
    private native void releaseBitmap(ByteBuffer nativeImage);
}
