package org.apache.cordova.nativecontact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.garrara.oksavingbank.StartedApp;

import java.time.Duration;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The page's NativeContact action on the started app: the contact picker and the contacts permission. */
@RunWith(RobolectricTestRunner.class)
public class NativeContactTest {

    /** The device's contacts, as the plugin looks the picked phone number up: one row, data id 5. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if ((ContactsContract.Data._ID + "=5").equals(selection)) cursor.addRow(new Object[]{"Kim Minji", "010-1234-5678"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void getContactAnswersThePickedNameAndNumberOrTheCancel() throws Exception {
        StartedApp app = StartedApp.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);

        JSONObject picked = pick(app, new Intent().setData(Uri.parse("content://com.android.contacts/data/5")));
        assertEquals("0000", picked.getString("resultCode"));
        assertEquals("Kim Minji", picked.getString("userName"));
        assertEquals("010-1234-5678", picked.getString("userPhoneNumber"));

        // a picked row that the lookup no longer finds
        assertEquals(PluginResult.Status.ERROR.ordinal(), answer(app, new Intent().setData(Uri.parse("content://com.android.contacts/data/6"))).getStatus());

        JSONObject cancelled = pick(app, null);
        assertEquals("9999", cancelled.getString("resultCode"));
        assertEquals("", cancelled.getString("userName"));
    }

    @Test
    public void aRefusedContactsPermissionAnswersAnErrorAndLeadsToTheAppSettingsInsteadOfThePicker() throws Exception {
        StartedApp app = StartedApp.start();
        ShadowActivity screen = shadowOf(app.activity);
        while (screen.getNextStartedActivityForResult() != null) { }

        StartedApp.Call call = new StartedApp.Call(app.activity);
        app.plugin("NativeContact").execute("getContact", "[]", call.callback);
        assertEquals(Manifest.permission.READ_CONTACTS, screen.getLastRequestedPermission().requestedPermissions[0]);
        app.answerPermissions(PackageManager.PERMISSION_DENIED);
        assertEquals(PluginResult.Status.ERROR.ordinal(), call.results.get(0).getStatus());

        app.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), Duration.ofSeconds(5));
        assertEquals("권한설정을 누르신 후 [권한>주소록]를 허용 해주세요.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ShadowActivity.IntentForResult started;
        while ((started = screen.getNextStartedActivityForResult()) != null) {
            assertNotEquals(Intent.ACTION_PICK, started.intent.getAction());
        }
    }

    /** Runs getContact and answers the contact picker that it started with this result (null: cancelled). */
    private static JSONObject pick(StartedApp app, Intent result) throws Exception {
        return new JSONObject(answer(app, result).getMessage());
    }

    private static PluginResult answer(StartedApp app, Intent result) throws Exception {
        ShadowActivity screen = shadowOf(app.activity);
        while (screen.getNextStartedActivityForResult() != null) { }
        StartedApp.Call call = new StartedApp.Call(app.activity);
        app.plugin("NativeContact").execute("getContact", "[]", call.callback);
        ShadowActivity.IntentForResult picker = screen.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, picker.intent.getData());
        screen.receiveResult(picker.intent, result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        app.runUntil(() -> !call.results.isEmpty(), Duration.ofSeconds(5));
        return call.results.get(0);
    }
}
