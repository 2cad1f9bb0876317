package com.garrara.oksavingbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.garrara.oksavingbank.view.CustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import syvitec.selvolio.model.FilterStore;
import syvitec.selvolio.model.HybridData;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private File files;

    /** A copy of the bank server stand-in's files, which it serves until the test ends; the test may change it. */
    private File serverFiles() throws IOException {
        files = Files.createTempDirectory("bankserver").toFile();
        FileUtils.copyDirectory(new File("stubs/bankserver/files"), files);
        StartedApp.server().setFiles(files);
        return files;
    }

    @After
    public void serveTheStandInsOwnFilesAgain() throws IOException {
        StartedApp.server().setFiles(new File("stubs/bankserver/files"));
        if (files != null) FileUtils.deleteDirectory(files);
    }

    @Test
    public void startRunsTheInAppUpdateAndLoadsTheStartPage() {
        StartedApp app = StartedApp.start();

        assertEquals(StartedApp.server().url() + "/websquare/websquare.html?w2xPath=/index.xml", app.loadedUrl());
        // the update unpacked the page, the engine and the local resources from the assets
        assertTrue(new File(HybridData.INSTANCE.getStoragePath(), "hybrid_index.html").isFile());
        assertTrue(new File(HybridData.INSTANCE.getStoragePath(), "websquare/websquare.html").isFile());
        assertTrue(new File(HybridData.INSTANCE.getStoragePath(), "index.xml").isFile());
    }

    @Test
    public void aServerWithoutTheAppsConfigStopsTheStartAtTheLicenceCheck() throws Exception {
        File files = serverFiles();
        FileUtils.deleteDirectory(new File(files, "hybridconfig"));
        StartedApp app = StartedApp.launch();
        app.runUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog, Duration.ofSeconds(30));
        app.runUntil(() -> false, Duration.ofSeconds(3));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.activity.getString(R.string.error_N000),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(null, app.loadedUrl());
    }

    @Test
    public void aNewerVersionOnTheServerShowsTheStoreDialog() throws Exception {
        File files = serverFiles();
        FileUtils.writeStringToFile(new File(files, "version.json"), "{\"android\": 2}", "UTF-8");
        StartedApp app = StartedApp.launch();
        app.runUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog, Duration.ofSeconds(30));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog && dialog.isShowing());
        assertEquals("스토어에 새로운 버전이 있습니다.\n최신 버전으로 업데이트 하시기 바랍니다.",
                ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
    }

    @Test
    public void aKnownBadSystemWebViewWithoutChromeStopsTheStartWithItsUpdateNotice() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "76.0.3809.89";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(webView);
        StartedApp app = StartedApp.launch();
        app.runUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog, Duration.ofSeconds(10));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.activity.getString(R.string.error_F009, "Android System Webview"),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aNewerEngineOnTheServerIsInstalledBeforeTheStartPage() throws Exception {
        File files = serverFiles();
        new File(files, "www/engine").mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(files, "www/engine/5.1_1.0100_hybrid_android.zip")))) {
            zip.putNextEntry(new ZipEntry("websquare.html"));
            zip.write("<html>engine 5.1</html>".getBytes("UTF-8"));
        }
        StartedApp app = StartedApp.start();

        assertEquals(StartedApp.server().url() + "/websquare/websquare.html?w2xPath=/index.xml", app.loadedUrl());
        assertEquals("<html>engine 5.1</html>", FileUtils.readFileToString(new File(HybridData.INSTANCE.getStoragePath(), "websquare/websquare.html"), "UTF-8"));
        assertTrue(new File(HybridData.INSTANCE.getStoragePath(), "websquare/HybridPluginAll.js").isFile());
        assertEquals("5.1_1.0100", app.activity.getStringSharedPreference("hybridData", "engineVersion", ""));
    }

    @Test
    public void theServersSecurityPolicyAndRefreshUpdateAreFollowedToTheStartPage() throws Exception {
        File files = serverFiles();
        File config = new File(files, "hybridconfig/okbank_hybrid.json");
        JSONObject hybridConfig = new JSONObject(FileUtils.readFileToString(config, "UTF-8")).put("SecurityPolicy", true)
                .put("SecurityPolicyFilter", ";.xml;").put("SecurityPolicyRuleTable", new JSONArray().put(new JSONObject().put("type", "deny").put("location", "/ui/")));
        FileUtils.writeStringToFile(config, hybridConfig.toString(), "UTF-8");
        // security alone: its filter is the first answer of iauinfo
        StartedApp first = StartedApp.start();
        assertEquals(StartedApp.server().url() + "/websquare/websquare.html?w2xPath=/index.xml", first.loadedUrl());
        assertEquals(List.of(".xml"), FilterStore.INSTANCE.getFilter());
        assertEquals("deny", FilterStore.INSTANCE.getRuleTable().get(0).get("type"));

        // a later start with refresh too: the server's changed files come as the refresh zip
        FileUtils.writeStringToFile(config, hybridConfig.put("RefreshUpdatePolicy", true).toString(), "UTF-8");
        FileUtils.writeStringToFile(new File(files, "www/index.xml"), "<index version=\"2\"/>", "UTF-8");
        StartedApp second = StartedApp.start();
        assertEquals(StartedApp.server().url() + "/websquare/websquare.html?w2xPath=/index.xml", second.loadedUrl());
        assertEquals("<index version=\"2\"/>", FileUtils.readFileToString(new File(HybridData.INSTANCE.getStoragePath(), "index.xml"), "UTF-8"));
        assertEquals(List.of(".xml"), FilterStore.INSTANCE.getFilter());
    }
}
