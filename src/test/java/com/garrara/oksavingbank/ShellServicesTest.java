package com.garrara.oksavingbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.garrara.oksavingbank.service.SelvoLioTokenService;
import com.google.android.gms.iid.InstanceID;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shell's services beside the page: the token upload and the install referrer. */
@RunWith(RobolectricTestRunner.class)
public class ShellServicesTest {

    @Test
    public void theInstanceIdIntentUploadsTheTokenToTheBankServer() {
        StartedApp app = StartedApp.start();
        // the system hands its InstanceID intent to the service that the manifest names for it
        Intent refresh = new Intent("com.google.android.gms.iid.InstanceID").setPackage(app.activity.getPackageName());
        assertEquals(SelvoLioTokenService.class.getName(), app.activity.getPackageManager().resolveService(refresh, 0).serviceInfo.name);
        Robolectric.buildService(SelvoLioTokenService.class, refresh).create().startCommand(0, 1);

        String token = InstanceID.getInstance(app.activity, null).getId();
        app.runUntil(() -> StartedApp.server().deviceTokens().contains(token), Duration.ofSeconds(10));
        assertTrue(StartedApp.server().deviceTokens().contains(token));
    }

    @Test
    public void theInstallReferrersCidIsKeptFromItsLastSegmentPastOneThatOnlyHoldsTheLettersCid() {
        StartedApp app = StartedApp.start();
        app.activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=mail&utm_term=decide&cid=C77"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("C77", app.activity.getSharedPreferences("setting", 0).getString("dlkr_cid", null));

        Intent second;
        do second = shadowOf(app.activity.getApplication()).getNextStartedActivity();
        while (!"android.intent.action.second".equals(second.getAction()));
        Robolectric.buildActivity(SecondActivity.class, second).setup();
        assertEquals("C77", ((App) app.activity.getApplication()).getGoogleTracker().get("&cid"));
    }
}
