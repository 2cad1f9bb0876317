package com.dalleria.cert;

import android.app.Activity;
import android.os.Bundle;

import org.cordova.lib.R;

/** The QR copy screen: its button asks for the permission, then starts the scanner. */
public final class PermissionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcertcopy_page);
        findViewById(R.id.button).setOnClickListener(new PermissionClickListener(this));
    }
}
