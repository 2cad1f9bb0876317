package com.brivovik.common.scan;

import android.content.Context;
import android.net.Uri;

/**
 * One frame to decode: either camera preview bytes with their size, or an image behind a uri.
 */
public class PreviewFrame {
	private byte[] mData;
	private int mWidth;
	private int mHeight;
	private Context mContext;
	private Uri mUri;

	public PreviewFrame(byte[] data, int width, int height) {
		mData = data;
		mWidth = width;
		mHeight = height;
	}

	public PreviewFrame(Context context, Uri uri) {
		mContext = context;
		mUri = uri;
	}

	public boolean isUri() {
		return mUri != null;
	}

	public byte[] getData() {
		return mData;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public Context getContext() {
		return mContext;
	}

	public Uri getUri() {
		return mUri;
	}
}
