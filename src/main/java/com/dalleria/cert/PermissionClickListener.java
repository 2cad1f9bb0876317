/*
 * Click listener that first makes sure a runtime permission is granted, then launches an intent
 * for a result built from an action, a category and one string extra.
 */
package com.dalleria.cert;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.dalleria.crypto.CryptoStrings;

/**
 * Click listener that requests a permission if needed, then starts an activity for a result
 */
final class PermissionClickListener implements View.OnClickListener {
  final PermissionActivity activity;

  @Override
  public void onClick(View view) {
    // Below API level 23, permissions are granted at install time, so the check runs only from 23
    // on; 0 is PackageManager.PERMISSION_GRANTED.
    if (Build.VERSION.SDK_INT >= 23 && !(activity.checkSelfPermission(CryptoStrings.decode("")) == 0)) {
      activity.requestPermissions(new String[] { AlertDialogHelper.decode("") }, 123);
      // When permission is requested, the click ends here, and the intent is sent only on a later
      // click after the user grants it; request code 123 comes back in onRequestPermissionsResult.
      return;
    }
    Intent intent = new Intent(CryptoStrings.decode(""));
    intent.addCategory(AlertDialogHelper.decode(""));
    intent.putExtra(CryptoStrings.decode(""), AlertDialogHelper.decode(""));
    // This request code is what lets onActivityResult tell this launch apart from others.
    activity.startActivityForResult(intent, 0xBA7C0DE);
  }

  PermissionClickListener(PermissionActivity activity) {
    this.activity = activity;
  }
}
