package com.dalleria.securedata;

import android.os.Parcel;
import android.os.Parcelable;

/** Secret bytes handed between screens in a Parcel. */
public final class RSSecureData implements Parcelable {
    public static final Parcelable.Creator<RSSecureData> CREATOR = new RSSecureDataCreator();

    private final byte[] data;

    public RSSecureData(byte[] data) {
        this.data = data;
    }

    RSSecureData(Parcel in) {
        this.data = in.createByteArray();
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(data);
    }
}
