// Stand-in for com.google.android.gms.iid.InstanceIDListenerService (not served): the service whose
// onTokenRefresh the app overrides; nothing here calls it.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class InstanceIDListenerService extends Service {
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
