package com.brivovik.common.scan;

public interface IDecodeResultCallback {
	void onDecodeSucceed(DecodeResult result);

	void onUnknownBarcode(DecodeResult result);

	void onDecodeFailed(DecodeResult result);
}
