/*
 * List item listener that starts MainMenuActivity for a result whichever item is tapped. Position
 * and id are not put into the intent, so MainMenuActivity gets no item index from it.
 */
package com.dalleria.cert;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Simple item click listener that opens the MainMenuActivity
 */
final class OpenActivityOnItemClick implements AdapterView.OnItemClickListener {
  final CertSelectActivity activity;

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Intent intent = new Intent(activity, MainMenuActivity.class);
    // Request code 0 is the value CertSelectActivity's onActivityResult receives for this launch.
    activity.startActivityForResult(intent, 0);
  }

  OpenActivityOnItemClick(CertSelectActivity activity) {
    this.activity = activity;
  }
}
