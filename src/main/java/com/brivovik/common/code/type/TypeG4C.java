/*
 * Holds the fields of one document-type contents item (type number 16) and builds a readable text
 * summary from a packed byte record. Callers fill the fields through setData or the single
 * setters. mergeData then reads a label string into the sorted key-to-label map and walks
 * mXmlDataArray as a sequence of key, length and text records. It writes each label and its text
 * into mMergeData. writeToParcel and the Parcel constructor move every field, the byte array and
 * the map across a Parcel, in the same order.
 */
package com.brivovik.common.code.type;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivovik.common.code.EncodeData;
import com.brivovik.common.util.DeviceInfo;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class TypeG4C extends ContentsType {
	private static final String TAG = TypeG4C.class.getName(); 
	
	// FIXED DATA
	private String mDocCode = null;			// 공정번호(서류번호)
	private String mFormatFile = null;		// 템플릿파일명
	private String mDocConfirmNo = null;	// 공정결재번호
	private String mDocConfirmKeys = null;	// 추가 키 정보
	private String mG4ftVersion = null;
	private String mUrlNum = null;
	
	// Merge Data
	private String mMergeData = null;
	
	// G4CF Data Set
	private int mTotPage = 0;
	/**
	 * Both page values are kept at 1 or more by their setters; the Parcel constructor restores
	 * whatever was written.
	 */
	private int mCurPage = 0;
	/**
	 * Either null or a non-empty private copy. It is read by mergeData as records, each a one-byte
	 * key, a length field of 1, 2 or 4 bytes, and that many bytes of text.
	 */
	private byte[] mXmlDataArray = null;
	/**
	 * Labels by numeric key, filled by mergeData and addElement and dropped by setData; being
	 * sorted, its getters return values in ascending key order.
	 */
	SortedMap<Integer, String>	mMap = null; 
	
	public TypeG4C() {
		super(16, 3, 0);
	}
	
	public TypeG4C(int version) {
		super(16, version);
	}
	
	public TypeG4C(int version, int language) {
		super(16, version, language);
	}
	
	public TypeG4C(int version, int language, int cftFlags) {
		super(16, version, language);
	}
	
	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so a change to one side
	 * must be matched on the other.
	 */
	private TypeG4C(Parcel in) { 
		mVersion = in.readInt();	
		mContentsType = in.readInt();	
		mLanguage = in.readInt();
		mSiteCode = in.readString();	
		mPublicDate = in.readString();	
		mVmPath = in.readString();
		mCopyRight = in.readString();
		mCftFlag1 = in.readInt();
		
		mDocCode = in.readString();
		mFormatFile = in.readString();
		mDocConfirmNo = in.readString();
		mDocConfirmKeys = in.readString();
		mG4ftVersion = in.readString();
		mUrlNum = in.readString();
		mMergeData = in.readString();
		
		mTotPage = in.readInt();
		mCurPage = in.readInt();
		
		// A size of zero is written for both a null and an empty array, and leaves mXmlDataArray
		// null here.
		int size = in.readInt();
		if(size > 0) {
			mXmlDataArray = new byte[size];
			in.readByteArray(mXmlDataArray);
		}
		
		// The map comes back only as a Map, so it is copied into a TreeMap to get ascending key
		// order again; a map written as null stays null.
		Map<Integer, String> map = (Map<Integer, String>) in.readValue(SortedMap.class.getClassLoader());
		mMap = (map != null) ? new TreeMap<Integer, String>(map) : null;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public int getContentsType() {
		return 16;
	}

	@Override
	protected void setContentsType(int contentsType) {
		mContentsType = contentsType;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mVersion);	
		dest.writeInt(mContentsType);	
		dest.writeInt(mLanguage);
		dest.writeString(mSiteCode);	
		dest.writeString(mPublicDate);	
		dest.writeString(mVmPath);
		dest.writeString(mCopyRight);
		dest.writeInt(mCftFlag1);
		
		dest.writeString(mDocCode);
		dest.writeString(mFormatFile);
		dest.writeString(mDocConfirmNo);
		dest.writeString(mDocConfirmKeys);
		dest.writeString(mG4ftVersion);
		dest.writeString(mUrlNum);
		dest.writeString(mMergeData);
		
		dest.writeInt(mTotPage);
		dest.writeInt(mCurPage);
		
		if(mXmlDataArray != null && mXmlDataArray.length > 0) {
			dest.writeInt(mXmlDataArray.length);
			dest.writeByteArray(mXmlDataArray);
		} else {
			dest.writeInt(0);
		}
		
		dest.writeValue(mMap);
	}
	
	public static final Parcelable.Creator<TypeG4C> CREATOR = new Parcelable.Creator<TypeG4C>() {
		public TypeG4C createFromParcel(Parcel in) {
			return new TypeG4C(in);
		}
		
		public TypeG4C[] newArray(int size) {
			return new TypeG4C[size];
		}
	};
	
	public EncodeData getEncodingData() {
		return null;
	}

	/**
	 * Sets the three identifying fields with no record data, no template or URL values, and page 1
	 * of 1.
	 */
	public boolean setData(String docCode, String docConfirmNo, String docConfirmKeys) {
		return setData(docCode, docConfirmNo, docConfirmKeys, null, null, null, null, 1, 1);
	}
	
	/**
	 * Returns false at the first empty docCode or docConfirmNo; fields stored by checks that
	 * already passed stay changed, and nothing after the failing check is touched.
	 */
	public boolean setData(String docCode, String docConfirmNo, String docConfirmKeys, byte[] xmlDataArray, String formatFile, String g4ftVersion, String urlNum, int totPage, int curPage) {
		if(!setDocCode(docCode))
			return false;
		
		if(!setDocConfirmNo(docConfirmNo))
			return false;

		if(!setDocConfirmKeys(docConfirmKeys))
			return false;
		
		setXmlDataArray(xmlDataArray);
		
		setFormatFile(formatFile);
		setG4ftVersion(g4ftVersion);
		setUrlNum(urlNum);
		
		setTotalPageCount(totPage);
		setCurPageNumber(curPage);
		
		// Drops labels left by an earlier mergeData so they cannot be paired with the new record
		// data.
		if(mMap != null) {
			mMap.clear();
			mMap = null;
		}
		
		return true;
	}
	
	public boolean setDocCode(String docCode) {
		if(docCode == null || docCode.length() < 1)
			return false;
		
		mDocCode = docCode;
		return true;
	}
	
	public boolean setDocConfirmNo(String docConfirmNo) {
		if(docConfirmNo == null || docConfirmNo.length() < 1)
			return false;
		
		mDocConfirmNo = docConfirmNo;
		return true;
	}

	public boolean setDocConfirmKeys(String docConfirmKeys) {
		mDocConfirmKeys = docConfirmKeys;
		return true;
	}

	public void setFormatFile(String formatFile) {
		mFormatFile = formatFile;
	}
	
	public void setG4ftVersion(String g4ftVersion) {
		mG4ftVersion = g4ftVersion;
	}
	
	public void setUrlNum(String urlNum) {
		mUrlNum = urlNum;
	}
	
	/**
	 * Keeps a copy rather than the caller's array; a null or zero-length argument leaves the field
	 * null.
	 */
	public void setXmlDataArray(byte[] xmlDataArray) {
		mXmlDataArray = null;
		if(xmlDataArray != null) {
			int len = xmlDataArray.length;
			if(len > 0) {
				mXmlDataArray = new byte[len];
				System.arraycopy(xmlDataArray, 0, mXmlDataArray, 0, len);
			}
		}
	}

	/**
	 * Rebuilds mMergeData on each call, but labels added to mMap by earlier calls stay and win
	 * over new ones for the same key.
	 */
	public String mergeData(String title, String docTitle, String result, String resultDesc, String mapStr, String charSet) {
		// Header: title line, document title followed directly by the confirm number, result line,
		// then a blank line.
		mMergeData = title + "\n" + docTitle + mDocConfirmNo + "\n" + result + "\n\n";
		
		String emptyDocDesc = null;
		// Splits mapStr at runs of ";\n" or ";\r\n". For example, "201=Name;\n202=Date;\n[No
		// data]" gives the labels 201=Name and 202=Date, and the text "[No data]".
		if(mapStr != null && mapStr.length() > 1) {
			String regex = "(;\r\n)+|(;\n)+";
			Pattern pattern = null;
			pattern = Pattern.compile(regex, 0);

			String[] p = pattern.split(mapStr);
			
			String keyValuePair[] = {"", ""};
			for(int i = 0; i < p.length; i++) {
				// Runs of '=' count as one separator. The first entry with no '=' is kept as the
				// fallback text for a record-less document.
				keyValuePair = p[i].split("(=)+", -1);
				if(keyValuePair.length <= 0) {
					continue;
				} else if(keyValuePair.length == 1) {
					if(emptyDocDesc == null) {
						emptyDocDesc = keyValuePair[0];
					}
					continue;
				}
				
				try {
					// An entry whose key is not an integer is silently skipped; addElement keeps
					// the first label seen for a key.
					int key = Integer.parseInt(keyValuePair[0]);
					String data = keyValuePair[1];
					addElement(key, data);			
				} catch(Exception e) {
				}
			}
		}	
		
		// A key or length that cannot be read returns -1 and ends the walk, so truncated data
		// stops cleanly.
		int xmlDataLen = (mXmlDataArray != null) ? mXmlDataArray.length : 0;
		int idx = 0;
		while(idx < xmlDataLen) {
			int key = getFieldDataInt(mXmlDataArray, idx, 1);
			idx++;
			if(key < 0) break;
			
			// the width of the length field depends on the key
			int nFieldLen = 0;
			// Keys 201, 202 and 204 to 230 have a 2-byte length, 203 and keys above 230 have a
			// 4-byte length, and all others a 1-byte length. For example, the bytes C9 00 03 'a'
			// 'b' 'c' are key 201, length 3, text "abc".
			if(key == 201 || key == 202 || (key >= 204 && key <= 230)) {
				nFieldLen = getFieldDataInt(mXmlDataArray, idx, 2);
				idx += 2;
			} else if(key == 203 || key > 230) {
				nFieldLen = getFieldDataInt(mXmlDataArray, idx, 4);
				idx += 4;
			} else {
				nFieldLen = getFieldDataInt(mXmlDataArray, idx, 1);
				idx++;
			}

			if(nFieldLen < 0) {
				break;
			}

			String elementData = getElementData(key);
			// Only labels of two or more characters are printed, so with 201=Name the record above
			// adds "Name : abc".
			if(elementData != null && elementData.length() > 1) {
				mMergeData += elementData + " : ";
			}
			
			// Text running past the end of the array gives null, so only a newline is added. idx
			// then moves past the end and the loop ends.
			String fieldData = getFieldDataString(mXmlDataArray, idx, nFieldLen, charSet);
			if(fieldData != null) {
				mMergeData += fieldData;
			}
			
			mMergeData += "\n";
			idx += nFieldLen;
		}

		// With no records, the text between the first '[' and the last ']' of the fallback entry
		// is added before resultDesc. With "[No data]" this gives "No data " plus resultDesc. If
		// either bracket is missing, nothing is added.
		if(xmlDataLen == 0) {
			if(emptyDocDesc != null) {
				int s = emptyDocDesc.indexOf("[");
				int e = emptyDocDesc.lastIndexOf("]");
				
				if(s >=0 && e >= 0) {
					mMergeData += emptyDocDesc.substring(s + 1, e) + " " + resultDesc;	
				}
			} else {
				mMergeData += resultDesc;
			}
		}
		
		return mMergeData;
	}
	
	public int getTotalPageCount() {
		return mTotPage;
	}
	
	/**
	 * Zero or negative counts become 1.
	 */
	public void setTotalPageCount(int totPage) {
		if(totPage <= 0) {
			mTotPage = 1;
		} else {
			mTotPage = totPage;
		}
	}
	
	public int getCurPageNumber() {
		return mCurPage;
	}
	
	public void setCurPageNumber(int currPage) {
		if(currPage <= 0) {
			mCurPage = 1;
		} else {
			mCurPage = currPage;
		}
	}
	
	public String getDocCode() {
		return mDocCode;
	}
	
	public String getDocConfirmNo() {
		return mDocConfirmNo;
	}
	
	public String getFormatFile() {
		return mFormatFile;
	}
	
	public String getDocConfirmKeys() {
		return mDocConfirmKeys;
	}
	
	public String getG4ftVersion() {
		return mG4ftVersion;
	}
	
	public String getUrlNum() {
		return mUrlNum;
	}
	
	public byte[] getXmlDataArray() {
		return mXmlDataArray;
	}
	
	public String getMergeData() {
		return mMergeData;
	}
	
	public boolean isExistElement(int key) {
		if(mMap == null)
			return false;

		return mMap.containsKey(key);
	}
	
	public String getElementData(int key) {
		if(mMap != null && mMap.containsKey(key)) {
			return mMap.get(key);
		}

		return null;
	}
	
	/**
	 * An existing key keeps its first value; returns the map size after the call.
	 */
	public int addElement(int key, String data) {
		if(mMap == null) {
			mMap = new TreeMap<Integer, String>();
		}
		
		if(!mMap.containsKey(key)) {
			mMap.put(key, data);
		}
		
		return mMap.size();
	}
	
	public int[] getAllKeysToIntArray() {
		if(mMap == null || mMap.size() <= 0)
			return null;

		int[] array = new int[mMap.size()];
		int idx = 0;
		for(int key : mMap.keySet()) {
			array[idx++] = key;
		}
		
		return array;
	}
	
	public String[] getAllKeysToStringArray() {
		if(mMap == null || mMap.size() <= 0)
			return null;

		String[] array = new String[mMap.size()];
		int idx = 0;
		for(int key : mMap.keySet()) {
			array[idx++] = Integer.toString(key);
		}
		
		return array;
	}
	
	public String[] getAllDataToStringArray() {
		if(mMap == null || mMap.size() <= 0)
			return null;

		String[] array = new String[mMap.size()];
		int idx = 0;
		for(int key : mMap.keySet()) {
			array[idx++] = mMap.get(key);
		}
		
		return array;
	}
	
	/**
	 * Joins values in ascending key order. A null separator means ",", and an empty or absent map
	 * gives "".
	 */
	public String getAllDataToString(String seperator) {
		if(seperator == null) seperator = ",";
		
		if(mMap == null || mMap.size() <= 0)
			return "";
		
		String str = "";
		int idx = 0;
		for(int key : mMap.keySet()) {
			if(idx == 0) {
				str += mMap.get(key);
			} else {
				str += seperator + mMap.get(key);
			}
			
			idx++;
		}
		
		return str;
	}
	
	/**
	 * Only start plus len beyond the array length is rejected, returning null.
	 */
	public byte[] getFieldDataArray(byte[] array, int start, int len) {
		if(array == null)
			return null;
		
		if((start + len) > array.length)
			return null;
		
		byte[] data = new byte[len];
		System.arraycopy(array, start, data, 0, len);
		
		return data;
	}
	
	/**
	 * Returns -1 for a null array or a range past the end, which mergeData treats as end of data.
	 */
	public int getFieldDataInt(byte[] array, int start, int len) {
		if(array == null)
			return -1;
		
		if((start + len) > array.length)
			return -1;
		
		byte[] data = new byte[len];
		System.arraycopy(array, start, data, 0, len);
		
		return byte2int(data);
	}
	
	/**
	 * A null charSet falls back to DeviceInfo.getCharSet(). An unsupported character set or any
	 * copy failure yields null.
	 */
	public String getFieldDataString(byte[] array, int start, int len, String charSet) {
		if(array == null)
			return null;
		
		if((start + len) > array.length)
			return null;
		
		String mimeType = charSet;
		if(mimeType == null) 
			mimeType = DeviceInfo.getCharSet(); 
			
		String textData = null;
		try {
			byte[] CFTData = new byte[len];
			System.arraycopy(array, start, CFTData, 0, len);
			textData = new String(CFTData, mimeType);
		} catch(Exception e) {
		}
		
		return textData;
	}
	
	// big-endian, 1 to 4 bytes
	private int byte2int(byte[] data) {
		// Each byte is masked to 0..255 before being shifted, so 0x01 0x2C gives 300. Any other
		// length gives 0. With four bytes, a first byte of 0x80 or more gives a negative result.
		int retVal = 0;
		int len = data.length;
		switch(len) {
		case 1:
			retVal += (data[0] & 0xFF);
			break;
		case 2:
			retVal += ((data[0] << 8 & 0xFF00) | (data[1] & 0xFF));
			break;
		case 3:
			retVal += ((data[0] << 16 & 0xFF0000) | (data[1] << 8 & 0xFF00) | (data[2] & 0xFF));
			break;
		case 4:
			retVal += ((data[0] << 24 & 0xFF000000) | (data[1] << 16 & 0xFF0000) | (data[2] << 8 & 0xFF00) | (data[3] & 0xFF));
			break;
		default:
			
			break;
		}
		
		return retVal;
	}
}
