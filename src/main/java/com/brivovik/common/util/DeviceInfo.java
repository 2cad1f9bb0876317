package com.brivovik.common.util;

import java.nio.charset.Charset;

public class DeviceInfo {
	// The device's own charset, for text fields that name none.
	public static String getCharSet() {
		return Charset.defaultCharset().name();
	}
}
