/*
 * Decodes one barcode image off the UI thread. doInBackground sends either raw NV21 camera bytes
 * or an image reached by content uri to the JniManager singleton. It then wraps the native status,
 * plus any contents from DecodeResolver, in a DecodeResult. onPostExecute hands that result, on
 * the UI thread, to the callback's failed, unknown or succeeded method. The setters store the
 * state these two methods read.
 */
package com.brivovik.common.scan;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.ImageFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.brivovik.common.code.DecodeResolver;
import com.brivovik.common.code.JniManager;
import com.brivovik.common.code.type.ContentsType;
import com.brivovik.common.util.FileManager;

import java.io.InputStream;
import java.util.ArrayList;

public class BrivovikDecodeManager extends AsyncTask<PreviewFrame, Void, DecodeResult> {
	private static final String TAG = BrivovikDecodeManager.class.getName();

	private IDecodeResultCallback mResultCallback = null;
	private boolean mUseIntensity = false;
	private int mDetectorMode = 0; //Default

	public BrivovikDecodeManager() {
		
	}

	public void setDecodeResultCallback(IDecodeResultCallback resultCallback) {
		mResultCallback = resultCallback;
	}
	
	public void setUseIntensity(boolean bUseIntensity) {
		mUseIntensity = bUseIntensity;
	}

	public void setDetectMode(int detectMode) {
		mDetectorMode = detectMode;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected DecodeResult doInBackground(PreviewFrame... params) {
		// Only params[0] is read. An empty array passes this check but throws on params[0], and
		// the catch below then returns a failure with code -1.
		if (params == null)
			return null;
		
		long lExeTime1 = System.currentTimeMillis();
		if (isCancelled()) {
			return null;
		}
		
		DecodeResult decodeResult = null;
		
		try {
			int iDecodeMain = -1;
			// Camera frames go to the native NV21 decoder with the intensity flag and detector
			// mode, and only element 0 of the returned array is kept as the status.
			if (!params[0].isUri()) {
				iDecodeMain = JniManager.get().readHardtackYUV(params[0].getData(), params[0].getWidth(), params[0].getHeight(), ImageFormat.NV21, 0, mUseIntensity, mDetectorMode)[0];
			}
			else {
				Context context = params[0].getContext();
				Uri uri = params[0].getUri();

				// A file path from the media provider is tried first. Without one, the bytes are
				// read through the content resolver and decoded from memory, and if the context is
				// also null the status stays -1.
				String file = getRealPath(context, uri);
				if (file == null || file.length() < 1) {
					if (context != null) {
						InputStream resolver = context.getContentResolver().openInputStream(uri);
						byte[] imageData = FileManager.readFile(context, resolver);
						iDecodeMain = JniManager.get().readHardtackFromBuffer(imageData, JniManager.CXIMAGE_FORMAT_UNKNOWN, 1);
					}
				}
				else {
					iDecodeMain = JniManager.get().readHardtackFromFile(file, JniManager.CXIMAGE_FORMAT_UNKNOWN, 1);
				}
			}
			
			// 65280: decode succeeded
			if (iDecodeMain == 65280) {

				// Contents are read before releaseDecodeMsg runs, and the type of the first entry
				// becomes the contents type. An empty or null list gives 0 instead, which
				// onPostExecute sends to onUnknownBarcode.
				ArrayList<ContentsType> aryContents = DecodeResolver.get().getContentsInstance(0);
				if (aryContents != null && aryContents.size() >= 1) {
					int iContentType = aryContents.get(0).getContentsType();
					decodeResult = new DecodeResult(0, iContentType, aryContents, 0);
				}
				else {
					decodeResult = new DecodeResult(0, 0, null, iDecodeMain);
				}
				JniManager.get().releaseDecodeMsg();
			} else {
				// Barcode type -1 is the failure marker that onPostExecute checks.
				decodeResult = new DecodeResult(-1, 0, null, iDecodeMain);
			}
		} catch (Exception e) {
			Log.e(TAG, "" + e.getMessage());
			decodeResult = new DecodeResult(-1, 0, null, -1);
		}
		catch (OutOfMemoryError e) {
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch to still
			// return a failure.
			System.gc();
			decodeResult = new DecodeResult(-1, 0, null, -1);	
			Log.e(TAG, "OutOfMemoryError");
		}
		
		long lExeTime2 = System.currentTimeMillis();
		return decodeResult;
	}
	
	@Override
	protected void onPostExecute(final DecodeResult result) {
		if (isCancelled()) {
			return;
		}
		
		if (mResultCallback != null) {
			// A null result comes from null params or from cancellation, so the callback gets a
			// failure result instead of null.
			if (result == null) {
				mResultCallback.onDecodeFailed(new DecodeResult(-1, 0, null, -1));
				return;
			}
			if (result.getBarcodeType() == -1) {
				mResultCallback.onDecodeFailed(result);
			}
			else {
				if (result.getContentsType() == 0) {
					// Decode Exception : 인식된 코드이나 해석할 수 없는 내용	
					mResultCallback.onUnknownBarcode(result);		
				} else {
					// Decode Success : 코드를 정확하게 인식하고 해당 내용을 해석 성공
					mResultCallback.onDecodeSucceed(result);
				}
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	// Returns the file path stored in the "_data" column for the given content uri.
	protected String getRealPath(Context context, Uri uri) {
		String result = null;
		if (context == null) {
			return null;
		}
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(uri, null, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			if (cursor.moveToFirst()) {
				int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
				if (idx >= 0) {
					result = cursor.getString(idx);
				}
			}
		} finally {
			cursor.close();
		}
		
		return result;
	}
}
