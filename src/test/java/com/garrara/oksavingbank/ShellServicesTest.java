package com.garrara.oksavingbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.garrara.oksavingbank.service.SelvoLioTokenService;
import com.google.android.gms.iid.InstanceID;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The shell's services beside the page: the token upload. */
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
}
