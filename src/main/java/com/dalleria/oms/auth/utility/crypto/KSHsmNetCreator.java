package com.dalleria.oms.auth.utility.crypto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * KSHsmNet's Parcelable creator. KSHsmNet writes nothing into a parcel, so what comes back is the
 * channel in use (the last one made), or null when there is none.
 */
public class KSHsmNetCreator implements Parcelable.Creator<KSHsmNet> {

    @Override
    public KSHsmNet createFromParcel(Parcel source) {
        return KSHsmNet.instance;
    }

    @Override
    public KSHsmNet[] newArray(int size) {
        return new KSHsmNet[size];
    }
}
