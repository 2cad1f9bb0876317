package syvitec.selvolio.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import syvitec.selvolio.model.HybridData;
import syvitec.selvolio.model.TaskResult;

@RunWith(RobolectricTestRunner.class)
public class EngineVersionTest {
    private static String recent(String a, String b) {
        return Utility.Companion.getRecentEngineVersion(a, b);
    }

    @Test
    public void theNewerEngineWinsByMajorThenBuildThenDate() {
        assertEquals("5.1_1.2301", recent("5.0_9.2412", "5.1_1.2301"));
        assertEquals("5.0_4.0900", recent("5.0_3.1000", "5.0_4.0900"));
        assertEquals("5.0_3.2402", recent("5.0_3.2402", "5.0_3.2401"));
        assertEquals("5.0_3.2401", recent("", "5.0_3.2401"));
    }

    @Test
    public void unzipAnswersFalseWhenAFileCannotBeWritten() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("page".getBytes());
        }
        File dir = Files.createTempDirectory("unzip").toFile();
        assertTrue(Utility.Companion.unzipStream(new BufferedInputStream(new ByteArrayInputStream(zip.toByteArray())), dir.getPath()));
        assertEquals("page", new String(Files.readAllBytes(new File(dir, "index.html").toPath())));

        // a folder stands where the file goes, so the worker's write fails
        File blocked = Files.createTempDirectory("unzip").toFile();
        new File(blocked, "index.html").mkdir();
        assertFalse(Utility.Companion.unzipStream(new BufferedInputStream(new ByteArrayInputStream(zip.toByteArray())), blocked.getPath()));
    }

    @Test
    public void aFailedDownloadPostsItsFailMessage() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        List<Integer> posted = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                posted.add(msg.what);
            }
        };
        File dest = new File(Files.createTempDirectory("download").toFile(), "guide.txt");
        new Utility.Companion.DownloadTask("http://127.0.0.1:" + port + "/guide.txt", dest, 1, 2, handler).runInBackground();
        for (int i = 0; i < 500 && posted.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of(2), posted);
    }

    // The destination folder is missing, so the asset file cannot be written: the copy posts a failure.
    @Test
    public void anAssetCopyThatCannotWriteItsFilePostsAFailure() throws Exception {
        File storage = Files.createTempDirectory("assets").toFile();
        HybridData.INSTANCE.setStoragePath(storage.getPath() + "/");
        List<TaskResult> posted = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                posted.add((TaskResult) msg.obj);
            }
        };
        new Utility.Companion.AssetCopyTask(RuntimeEnvironment.getApplication().getAssets(), "www_content.zip.MD5",
                new File(storage, "missing").getPath() + "/", 16, handler).runInBackground();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, posted.size());
        assertFalse(posted.get(0).getResult());
    }
}
