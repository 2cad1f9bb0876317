package com.brivovik.common.code;

/**
 * Java face of the vendor's native code reader. Its engine library is not part of this project,
 * so these methods have no native implementation here.
 */
public class JniManager {
	public static final int CXIMAGE_FORMAT_UNKNOWN = 0;

	private static final JniManager instance = new JniManager();

	public static JniManager get() {
		return instance;
	}

	// Returns the status first; 65280 means the code was read.
	public native int[] readHardtackYUV(byte[] data, int width, int height, int imageFormat, int rotation, boolean useIntensity, int detectMode);

	public native int readHardtackFromBuffer(byte[] data, int imageType, int count);

	public native int readHardtackFromFile(String path, int imageType, int count);

	public native void releaseDecodeMsg();
}
