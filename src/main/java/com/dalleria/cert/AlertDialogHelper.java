package com.dalleria.cert;

import android.app.AlertDialog;
import android.content.Context;

public final class AlertDialogHelper {
    AlertDialog.Builder builder;
    Context context;

    public AlertDialogHelper(Context context, String title, String message) {
        this.context = context;
        builder = new AlertDialog.Builder(context)
                .setIcon(com.pritelor.okbankar.R.animator.design_fab_show_motion_spec)
                .setTitle(title)
                .setMessage(message);
    }

    public AlertDialog.Builder getAlertDialog() {
        return builder;
    }

    public static String decode(String encoded) {
        int len = encoded.length();
        char[] buf = new char[len];
        for (int i = len - 1; i >= 0; ) {
            buf[i] = (char) (encoded.charAt(i) ^ 0xb); i--;
            if (i < 0) break;
            buf[i] = (char) (encoded.charAt(i) ^ 0x2e); i--;
        }
        return new String(buf);
    }

    public static String getString(String s) {
        return s;
    }
}
