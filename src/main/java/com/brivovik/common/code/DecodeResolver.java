package com.brivovik.common.code;

import com.brivovik.common.code.type.ContentsType;

import java.util.ArrayList;

/**
 * Turns the message that the native reader decoded last into contents types. Like JniManager it
 * reads the engine's memory, which has no native implementation here.
 */
public class DecodeResolver {
	private static final DecodeResolver instance = new DecodeResolver();

	public static DecodeResolver get() {
		return instance;
	}

	public native ArrayList<ContentsType> getContentsInstance(int index);
}
