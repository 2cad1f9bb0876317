package com.dalleria.cert;

import android.content.Intent;
import android.view.View;

import com.dalleria.crypto.HmacProvider;

/**
 * Click listener for sign (KOSCOM type 1), starts ConfirmDialog2 with the sign type
 */
final class OpenSignActivityListener implements View.OnClickListener {
  final MainMenuActivity activity;

  @Override
  public void onClick(View view) {
    Intent intent = new Intent(activity, ConfirmDialog2.class);
    intent.putExtra(HmacProvider.decode(""), 1);
    activity.startActivity(intent);
  }

  OpenSignActivityListener(MainMenuActivity activity) {
    this.activity = activity;
  }
}
