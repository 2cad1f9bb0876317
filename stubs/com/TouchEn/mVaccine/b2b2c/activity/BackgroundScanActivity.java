// Stand-in for the mVaccine SDK's background scan screen (not served; a device scanner, not rebuilt):
// it closes at once and reports nothing.
package com.TouchEn.mVaccine.b2b2c.activity;

import android.app.Activity;
import android.os.Bundle;

public class BackgroundScanActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
