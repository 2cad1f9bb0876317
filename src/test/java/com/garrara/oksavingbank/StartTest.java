package com.garrara.oksavingbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.garrara.oksavingbank.view.CustomDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import syvitec.selvolio.model.HybridData;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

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
        File files = Files.createTempDirectory("bankserver").toFile();
        FileUtils.copyDirectory(new File("stubs/bankserver/files"), files);
        FileUtils.deleteDirectory(new File(files, "hybridconfig"));
        StartedApp.server().setFiles(files);
        try {
            StartedApp app = StartedApp.launch();
            app.runUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog, Duration.ofSeconds(30));
            app.runUntil(() -> false, Duration.ofSeconds(3));

            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(app.activity.getString(R.string.error_N000),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            assertEquals(null, app.loadedUrl());
        } finally {
            StartedApp.server().setFiles(new File("stubs/bankserver/files"));
            FileUtils.deleteDirectory(files);
        }
    }

    @Test
    public void aNewerVersionOnTheServerShowsTheStoreDialog() throws Exception {
        File files = Files.createTempDirectory("bankserver").toFile();
        FileUtils.copyDirectory(new File("stubs/bankserver/files"), files);
        FileUtils.writeStringToFile(new File(files, "version.json"), "{\"android\": 2}", "UTF-8");
        StartedApp.server().setFiles(files);
        try {
            StartedApp app = StartedApp.launch();
            app.runUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog, Duration.ofSeconds(30));

            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof CustomDialog && dialog.isShowing());
            assertEquals("스토어에 새로운 버전이 있습니다.\n최신 버전으로 업데이트 하시기 바랍니다.",
                    ((TextView) dialog.findViewById(R.id.txt_msg)).getText().toString());
        } finally {
            StartedApp.server().setFiles(new File("stubs/bankserver/files"));
            FileUtils.deleteDirectory(files);
        }
    }
}
