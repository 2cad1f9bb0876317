package org.apache.cordova.nativeshare;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.garrara.oksavingbank.StartedApp;

import java.io.File;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

/** The page's NativeShare actions on the started app. */
@RunWith(RobolectricTestRunner.class)
public class NativeShareTest {

    @Test
    public void shareTextAndShareUrlOfferTheTextToTheChosenApp() throws Exception {
        StartedApp app = StartedApp.start();

        for (String action : new String[]{"shareText", "shareURL"}) {
            StartedApp.Call call = app.exec("NativeShare", action, "[\"https://m.finance-app.example/event/7\"]");
            assertEquals("https://m.finance-app.example/event/7", call.results.get(0).getStrMessage());
            Intent chooser = shadowOf(app.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("text/plain", send.getType());
            assertEquals("https://m.finance-app.example/event/7", send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void shareFileDownloadsTheFileUnderTheNameTheServerGives() throws Exception {
        StartedApp app = StartedApp.start();
        String url = StartedApp.namingServer("guide.pdf", new byte[0]);

        StartedApp.Call call = app.exec("NativeShare", "shareFile", "[\"" + url + "\"]");

        assertEquals(1, call.results.size());
        assertEquals(PluginResult.Status.OK.ordinal(), call.results.get(0).getStatus());
        DownloadManager downloads = (DownloadManager) app.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(0));
        assertEquals(Uri.parse(url), request.getUri());
        assertEquals("guide.pdf", request.getTitle());
        File expected = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "guide.pdf");
        assertEquals(Uri.fromFile(expected), request.getDestination());
    }

    @Test
    public void aFileServedWithoutItsNameIsOneErrorAndNoDownload() throws Exception {
        StartedApp app = StartedApp.start();

        StartedApp.Call call = app.exec("NativeShare", "shareFile", "[\"" + StartedApp.server().url() + "/download/guide.txt\"]");

        assertEquals(1, call.results.size());
        assertEquals("파일 형식을 가져오지 못했습니다.", call.results.get(0).getStrMessage());
        DownloadManager downloads = (DownloadManager) app.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void shareTextWithoutTextIsAJsonError() throws Exception {
        StartedApp app = StartedApp.start();

        assertEquals(PluginResult.Status.JSON_EXCEPTION.ordinal(), app.exec("NativeShare", "shareText", "[]").results.get(0).getStatus());
    }
}
