/*
 * Collects one data set that arrives split into numbered blocks (contents type 28) and joins them
 * back into one array. A set is identified by its block count and GUID string. setData stores each
 * block number once, adds its length to the running total, and starts over when a different set
 * arrives. getAllData concatenates blocks in number order, but only once the stored block count
 * equals the expected count. Parcel writing and reading carry the map as a count, -1 for none,
 * followed by number and byte-array pairs.
 */
package com.brivovik.common.code.type;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 데이터가 여러 개의 블록으로 나누어져 있는 경우 Content Type
 * 각 블록은 1부터 순차적인 블록 번호를 가진다.
 */

public class TypeVolume extends ContentsType {
	/**
	 * -1 means no set has been started; clear restores it.
	 */
	int			mVolumeCnt = -1;
	int			mCurVolNumber = -1;
	int			mTotDataSize = 0;
	String		mVolumeGuid = null;
	SortedMap<Integer, UnitSet>	mMap = null;
	
	public TypeVolume() {
		super(28, 3, 0);
	}
	
	public TypeVolume(int version) {
		super(28, version);
	}
	
	public TypeVolume(int version, int language) {
		super(28, version, language);
	}
	
	/**
	 * Stores the caller's array itself, not a copy, so later changes by the caller show in the
	 * stored block.
	 */
	class UnitSet {
		byte[] mByteArray = null;
		
		public UnitSet(byte[] data) {
			mByteArray = data;
		}
		
		public byte[] getData() {
			return mByteArray;
		}
		
		public int getSize() {
			return mByteArray.length;
		}
	}
	
	/**
	 * Field order must match writeToParcel. A map size of -1 leaves mMap null, and 0 gives an
	 * empty map.
	 */
	private TypeVolume(Parcel in) {
		mVersion = in.readInt();
		mLanguage = in.readInt();
		mContentsType = in.readInt();
		mSiteCode = in.readString();
		mPublicDate = in.readString();
		mVmPath = in.readString();
		mCopyRight = in.readString();
		mCftFlag1 = in.readInt();
		
		mVolumeCnt = in.readInt();
		mCurVolNumber = in.readInt();

		mTotDataSize = in.readInt();
		mVolumeGuid = in.readString();
		
		int mapSize = in.readInt();
		if(mapSize >= 0) {
			mMap = new TreeMap<Integer, UnitSet>();
			for(int i = 0; i < mapSize; i++) {
				int volNumber = in.readInt();
				mMap.put(volNumber, new UnitSet(in.createByteArray()));
			}
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	protected void setContentsType(int contentsType) {
		mContentsType = contentsType;
	}
	
	@Override
	public int getContentsType() {
		return 28;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mVersion);
		dest.writeInt(mLanguage);
		dest.writeInt(mContentsType);
		dest.writeString(mSiteCode);
		dest.writeString(mPublicDate);
		dest.writeString(mVmPath);
		dest.writeString(mCopyRight);
		dest.writeInt(mCftFlag1);

		dest.writeInt(mVolumeCnt);
		dest.writeInt(mCurVolNumber);
		dest.writeInt(mTotDataSize);

		dest.writeString(mVolumeGuid);
		
		// Keys are written in ascending order, since the map is sorted.
		if(mMap == null) {
			dest.writeInt(-1);
		} else {
			dest.writeInt(mMap.size());
			for(int volNumber : mMap.keySet()) {
				dest.writeInt(volNumber);
				dest.writeByteArray(mMap.get(volNumber).getData());
			}
		}
	}
	
	public static final Parcelable.Creator<TypeVolume> CREATOR = new Parcelable.Creator<TypeVolume>() {
		public TypeVolume createFromParcel(Parcel in) {
			return new TypeVolume(in);
		}
		
		public TypeVolume[] newArray(int size) {
			return new TypeVolume[size];
		}
	};
	
	public void clear() {
		if(mMap != null) {
			mMap.clear();
			mMap = null;
		}
		
		mTotDataSize = 0;
		mVolumeCnt = -1;
		mVolumeGuid = null;
	}
	
	public void setInfo(int volumeCnt, String volumeGuid) {
		mVolumeCnt = volumeCnt;
		mVolumeGuid = volumeGuid;
	}
	
	/**
	 * Returns the number of distinct blocks stored, or -1 after clearing everything on invalid
	 * input. A repeated block number keeps its first data and is not counted twice in the total,
	 * though it still becomes the current number.
	 */
	public int setData(int volumeCnt, String volumeGuid, int volNumber, byte[] byteArray) {
		if(volumeCnt < 0 || volumeGuid == null || volumeGuid.length() < 1 || volNumber < 1 || byteArray == null) {
			clear();
			return -1;
		}
		
		// a different volume set restarts collection
		if(mVolumeCnt != volumeCnt || mVolumeGuid == null || !volumeGuid.equals(mVolumeGuid)) {
			clear();
			setInfo(volumeCnt, volumeGuid);
		}
		
		mCurVolNumber = volNumber;
		if(mMap == null) {
			mMap = new TreeMap<Integer, UnitSet>();
		}
		
		if(!mMap.containsKey(volNumber)) {
			mMap.put(volNumber, new UnitSet(byteArray));
			mTotDataSize += byteArray.length;
		}
		
		return mMap.size();
	}
	
	public void setVolumeSize(int volumeCnt) {
		mVolumeCnt = volumeCnt;
	}
	
	public int getVolumeSize() {
		return mVolumeCnt;
	}
	
	public int getCurVolumeNumber() {
		return mCurVolNumber;
	}
	
	public void setCurVolumeNumber(int volNumber) {
		mCurVolNumber = volNumber;
	}
	
	public boolean isEmpty() {
		if(mMap == null || mMap.isEmpty())
			return true;
		
		return false;
	}
	
	public boolean isExist(int volNumber) {
		if(mMap == null)
			return false;

		return mMap.containsKey(volNumber);
	}
	
	public byte[] getData(int volNumber) {
		if(mMap != null && mMap.containsKey(volNumber)) {
			return mMap.get(volNumber).getData();
		}

		return null;
	}

	/**
	 * Returns null until exactly the expected number of blocks is stored. For example, with a
	 * count of 3 and blocks of 4, 2 and 5 bytes, the result is 11 bytes, with block 2 at offset 4
	 * and block 3 at offset 6.
	 */
	public byte[] getAllData() {
		if(mMap == null || mVolumeCnt != mMap.size() || mTotDataSize <= 0)
			return null;
		
		byte[] array = new byte[mTotDataSize];
		UnitSet unitSet = null;
		int start = 0;
		// Numbers with no stored block are skipped, so the offset only advances by blocks actually
		// present.
		for(int volNumber = 1; volNumber <= mVolumeCnt; volNumber++) {
			unitSet = mMap.get(volNumber);
			if(unitSet == null)
				continue;

			System.arraycopy(unitSet.getData(), 0, array, start, unitSet.getSize());
			start += unitSet.getSize();
		}
		
		return array;
	}
	
	/**
	 * Counts blocks received, not bytes; getDataSize gives the byte total.
	 */
	public int getDecodedSize() {
		int decodedSize = 0;
		
		if(mMap != null)
			decodedSize = mMap.size();
				
		return decodedSize;
	}
	
	public int getDataSize() {
		return mTotDataSize;
	}
	
	public int[] getVolumeNumbersToIntArray() {
		if(mMap == null || mMap.size() <= 0)
			return null;

		int[] array = new int[mMap.size()];
		int idx = 0;
		for(int volNumber : mMap.keySet()) {
			array[idx++] = volNumber;
		}
		
		return array;
	}
	
	public String[] getVolumeNumbersToStringArray() {
		if(mMap == null || mMap.size() <= 0)
			return null;

		String[] array = new String[mMap.size()];
		int idx = 0;
		for(int volNumber : mMap.keySet()) {
			array[idx++] = Integer.toString(volNumber);
		}
		
		return array;
	}
	
	public String getVolumeNumbersToString() {
		if(mMap == null || mMap.size() <= 0)
			return "";

		String volumeNumbers = "";
		int idx = 0;
		for(int volNumber : mMap.keySet()) {
			if(idx == 0) {
				volumeNumbers += Integer.toString(volNumber);
			} else {
				volumeNumbers += ", " + Integer.toString(volNumber);
			}
			
			idx++;
		}
		
		return volumeNumbers;
	}
}
