package com.dalleria.cert;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/** Shows the text that it is started with. */
public final class ResultActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(getIntent().getStringExtra(IntentKeys.key("")));
        setContentView(text);
    }
}
