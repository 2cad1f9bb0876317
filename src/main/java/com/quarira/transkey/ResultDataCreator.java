package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads a TranskeyResultData back from a parcel, in the order that writeToParcel writes it. */
public class ResultDataCreator implements Parcelable.Creator<TranskeyResultData> {
    @Override
    public TranskeyResultData createFromParcel(Parcel in) {
        TranskeyResultData data = new TranskeyResultData();
        data.cipherData = in.readString();
        data.cipherDataEx = in.readString();
        data.cipherDataExWithPadding = in.readString();
        data.cipherDataPBKDF = in.readString();
        data.dummyData = in.readString();
        data.secureKey = in.createByteArray();
        data.dataLength = in.readInt();
        data.secureData = in.readString();
        data.secureDataEx = in.readString();
        data.errorMessage = in.readString();
        data.error = in.readInt();
        data.resultCode = in.readInt();
        return data;
    }

    @Override
    public TranskeyResultData[] newArray(int size) {
        return new TranskeyResultData[size];
    }
}
