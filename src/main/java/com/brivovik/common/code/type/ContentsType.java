package com.brivovik.common.code.type;

import android.os.Parcelable;

/**
 * Base of the decoded contents types. Holds the header fields that every type writes to and reads
 * from a Parcel; each subclass fixes its own contents type number.
 */
public abstract class ContentsType implements Parcelable {
	protected int mVersion;
	protected int mContentsType;
	protected int mLanguage;
	protected String mSiteCode = null;
	protected String mPublicDate = null;
	protected String mVmPath = null;
	protected String mCopyRight = null;
	protected int mCftFlag1;

	protected ContentsType() {
	}

	protected ContentsType(int contentsType, int version) {
		this(contentsType, version, 0);
	}

	protected ContentsType(int contentsType, int version, int language) {
		mContentsType = contentsType;
		mVersion = version;
		mLanguage = language;
	}

	public abstract int getContentsType();

	protected abstract void setContentsType(int contentsType);
}
