/*
 * Binds static native methods to the detectpaper library; the static initializer loads it when the
 * class is first initialized, so every native method here can resolve before its first call.
 */
package com.fendedex.lib;

class PaceDetectPaper {

	static{
		System.loadLibrary("detectpaper");
	}

	/**
	 * Takes a byte buffer with its width, height and length, plus four int arrays passed for the
	 * four corners.
	 */
	static native int Detect(int nHandle, int nWidth, int nHeight, byte[] yuv, int len, int[] pLeftTop, int[] pRightTop, int[] pRightBottom, int[] pLeftBottom);
	static native int SetDetectRatio(int nRatio);
	static native byte[] WarpJpegMemory(int nHandle, int nWidth, int nHeight, byte[] yuv, int len, int finalWidth, int finalHeight, int nQuality);
	static native byte[] WarpManualJpegMemory(int nHandle, int nWidth, int nHeight, byte[] yuv, int len, int leftTopX, int leftTopY, int rightTopX, int rightTopY, int rightBottomX, int rightBottomY, int leftBottomX, int leftBottomY, int finalWidth, int finalHeight, int nQuality);
}
