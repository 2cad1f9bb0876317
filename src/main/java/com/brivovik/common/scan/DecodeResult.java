/*
 * Holds one decode outcome, set only in the constructor. BrivovikDecodeManager uses barcode type
 * -1 for failure and 0 for a read code, and contents type 0 when no contents were resolved.
 */
package com.brivovik.common.scan;

import com.brivovik.common.code.type.ContentsType;

import java.util.ArrayList;

public class DecodeResult {
	private int mBarcodeType;
	private int mContentsType;
	private ArrayList<ContentsType> mContentsList;

	// 정상 처리가 아닌 경우 에러 사유를 담는다.
	private int mErrCode = 0;

	public DecodeResult(int iBarcodeType, int iContentsType, ArrayList<ContentsType> aryContentsList, int err) {
		this.mBarcodeType = iBarcodeType;
		this.mContentsType = iContentsType;
		this.mContentsList = aryContentsList;
		this.mErrCode = err;
	}

	public int getBarcodeType() {
		return this.mBarcodeType;
	}

	public int getContentsType() {
		return this.mContentsType;
	}


	/**
	 * Null on failure and when no contents were resolved.
	 */
	public ArrayList<ContentsType> getContensList() {
		return mContentsList;
	}
	
	public int getErrorCode() {
		return mErrCode;
	}

}
