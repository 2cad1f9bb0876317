/*
 * Carries a set of result values as public fields that callers fill in directly: several
 * cipher-text strings, a dummy string, a key byte array, a data length, secure data strings, an
 * error message, an error code and a result code. It is a Parcelable, so it can be passed inside a
 * Parcel: writeToParcel flattens the fields and CREATOR supplies the reader.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TranskeyResultData implements Parcelable {

    public String cipherData;
    public String cipherDataEx;
    public String cipherDataExWithPadding;
    public String cipherDataPBKDF;
    public String dummyData;
    public byte[] secureKey;
    public int dataLength;

    public String secureData;
    public String secureDataEx;

    public String errorMessage;
    public int error;

    public int resultCode;


    public TranskeyResultData () {

    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format. Whatever reads a Parcel of this class must read the
        // same types in exactly this sequence, so any added or reordered field has to change on
        // both sides.
        dest.writeString(cipherData);
        dest.writeString(cipherDataEx);
        dest.writeString(cipherDataExWithPadding);
        dest.writeString(cipherDataPBKDF);

        dest.writeString(dummyData);

        dest.writeByteArray(secureKey);

        dest.writeInt(dataLength);

        dest.writeString(secureData);
        dest.writeString(secureDataEx);

        dest.writeString(errorMessage);

        dest.writeInt(error);

        dest.writeInt(resultCode);

    }

    public static final Creator<TranskeyResultData> CREATOR
            = new ResultDataCreator();


}
