/*
 * Parcelable creator that rebuilds RSSecureData through its Parcel constructor and allocates
 * null-filled arrays of the requested size.
 */
package com.dalleria.securedata;

import android.os.Parcel;
import android.os.Parcelable;

final class RSSecureDataCreator implements Parcelable.Creator<RSSecureData> {
    @Override // android.os.Parcelable.Creator
    public RSSecureData[] newArray(int size) {
        return new RSSecureData[size];
    }

    @Override // android.os.Parcelable.Creator
    public RSSecureData createFromParcel(Parcel in) {
        return new RSSecureData(in);
    }
}
