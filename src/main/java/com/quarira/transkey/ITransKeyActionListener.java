package com.quarira.transkey;

import android.content.Intent;

/** The keypad's end: done or cancel, each with the result extras (mTK_cipherData, mTK_secureKey, ...). */
public interface ITransKeyActionListener {
    void done(Intent intent);

    void cancel(Intent intent);
}
