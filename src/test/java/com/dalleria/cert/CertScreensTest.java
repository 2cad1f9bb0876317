package com.dalleria.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.TestCerts;

import org.cordova.lib.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The certificate screens: the list, a certificate's menu, its key-management certificate, a password change and the menu after it. */
@RunWith(RobolectricTestRunner.class)
public class CertScreensTest {
    @Test
    public void aCertificateIsChosenViewedAndItsPasswordChanged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestCerts ca = TestCerts.ca();
        TestCerts user = ca.issue("CN=Hong Gildong,OU=personal,O=yessign,C=KR");
        TestCerts km = ca.issue("CN=Hong Gildong KM,OU=personal,O=yessign,C=KR");
        RSKSWCertManager manager = RSKSWCertManager.getInstance(app);
        manager.saveCert(user.cert.getEncoded(), user.encryptedKey("pass1234!", null),
                km.cert.getEncoded(), km.encryptedKey("pass1234!", null));

        CertSelectActivity list = Robolectric.buildActivity(CertSelectActivity.class).setup().get();
        ListView certs = list.findViewById(R.id.usercertlist);
        certs.performItemClick(certs.getAdapter().getView(0, null, certs), 0, 0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(MainMenuActivity.class.getName(), opened.getComponent().getClassName());

        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, opened).setup().get();
        menu.findViewById(R.id.ksw_certmanager_button_kmcert).performClick();
        CertificateViewActivity view = Robolectric.buildActivity(CertificateViewActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        assertEquals(km.cert.getSubject().toString(), ((TextView) view.findViewById(2130903193)).getText().toString());

        menu.findViewById(R.id.ksw_certmanager_button_changecertpassword).performClick();
        CertPasswordActivity change = Robolectric.buildActivity(CertPasswordActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        ((EditText) change.findViewById(2130903120)).setText("pass1234!");
        ((EditText) change.findViewById(2130903121)).setText("new-pass-5678");
        ((EditText) change.findViewById(2130903122)).setText("new-pass-5678");
        change.findViewById(2130903119).performClick();
        assertEquals("OK", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        menu.findViewById(R.id.ksw_certmanager_button_selfverify).performClick();
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        verify.messageField.setText("transfer 1000 KRW");
        verify.pinField.setText("pass1234!");
        verify.verifyButton.performClick();
        assertFalse(verify.isFinishing());
        verify.pinField.setText("new-pass-5678");
        verify.verifyButton.performClick();
        assertTrue(verify.isFinishing());
    }

    @Test
    public void anInterruptedPermissionRequestIsACancellation() {
        CertTestActivity screen = Robolectric.buildActivity(CertTestActivity.class).setup().get();
        screen.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anUpdateWithoutAPasswordReportsItsFailureOnce() throws Exception {
        TestCerts user = TestCerts.ca().issue("CN=Hong Gildong,OU=personal,O=yessign,C=KR");
        RSKSWCertManager manager = RSKSWCertManager.getInstance(RuntimeEnvironment.getApplication());
        manager.saveCert(user.cert.getEncoded(), user.encryptedKey("pass1234!", null));
        SelectedCertHolder.setSelectedCert(manager.getArrCert().get(0));
        CertUpdateActivity update = Robolectric.buildActivity(CertUpdateActivity.class).setup().get();
        new CertUpdateTask(update).run();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(((TextView) update.findViewById(R.id.title_cmp)).getText().toString().contains("-8002"));
        assertFalse(update.handler.hasMessages(1));
    }

    @Test
    public void anExportWithoutAPortIsReported() {
        PinForm export = Robolectric.buildActivity(PinForm.class).setup().get();
        export.findViewById(R.id.exportcert).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(export.alertDialog.isShowing());
    }

    @Test
    public void anImportWithoutAPortIsReported() {
        IcrpActivity icrp = Robolectric.buildActivity(IcrpActivity.class).setup().get();
        new IcrpImportTask(icrp).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(icrp.dialog.isShowing());
    }
}
