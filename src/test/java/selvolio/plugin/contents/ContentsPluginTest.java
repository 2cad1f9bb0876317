package selvolio.plugin.contents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.garrara.oksavingbank.StartedApp;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The page's ContentsPlugin actions on the started app: downloads from the bank server stand-in, and the pickers. */
@RunWith(RobolectricTestRunner.class)
public class ContentsPluginTest {

    private static final String GUIDE = "OK Savings Bank: a file to download.\n";

    @Test
    public void fileDownloadFetchesByGetIntoTheAppsDownloadsAndByPostIntoThePublicOnes() throws Exception {
        StartedApp app = StartedApp.start();
        String url = StartedApp.server().url() + "/download/guide.txt";

        StartedApp.Call get = app.exec("ContentsPlugin", "fileDownload",
                "{\"url\":\"" + url + "\",\"fileName\":\"guide.txt\",\"requestType\":\"get\",\"progress\":true}");
        assertEquals(PluginResult.Status.OK.ordinal(), get.results.get(0).getStatus());
        File got = new File(app.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "guide.txt");
        assertEquals(GUIDE, new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8));

        StartedApp.Call post = app.exec("ContentsPlugin", "fileDownload",
                "{\"url\":\"" + url + "\",\"fileName\":\"posted.txt\",\"requestType\":\"post\",\"data\":{\"accountNo\":\"1234\"}}");
        assertEquals(PluginResult.Status.OK.ordinal(), post.results.get(0).getStatus());
        File posted = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "posted.txt");
        assertEquals(GUIDE, new String(Files.readAllBytes(posted.toPath()), StandardCharsets.UTF_8));

        // a post without data is posted too
        List<String> methods = new CopyOnWriteArrayList<>();
        HttpServer recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        recorder.createContext("/", exchange -> {
            methods.add(exchange.getRequestMethod());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        recorder.start();
        StartedApp.Call bare = app.exec("ContentsPlugin", "fileDownload", "{\"url\":\"http://127.0.0.1:"
                + recorder.getAddress().getPort() + "/report\",\"fileName\":\"report.txt\",\"requestType\":\"post\"}");
        recorder.stop(0);
        assertEquals(PluginResult.Status.OK.ordinal(), bare.results.get(0).getStatus());
        assertEquals(List.of("POST"), methods);
    }

    @Test
    public void fileDownloadRefusesAMissingUrlOrNameAndAPlaceOutsideTheStorage() throws Exception {
        StartedApp app = StartedApp.start();

        assertEquals("url is not defined.", app.exec("ContentsPlugin", "fileDownload", "{\"fileName\":\"a.txt\"}").results.get(0).getStrMessage());
        assertEquals("File name is not defined.", app.exec("ContentsPlugin", "fileDownload", "{\"url\":\"http://127.0.0.1/a\"}").results.get(0).getStrMessage());
        assertEquals("Invalid file path.", app.exec("ContentsPlugin", "fileDownload",
                "{\"url\":\"http://127.0.0.1/a\",\"fileName\":\"a.txt\",\"location\":\"../../..\",\"requestType\":\"get\"}").results.get(0).getStrMessage());
        assertEquals("Unknown action.", app.exec("ContentsPlugin", "fileUpload", "{}").results.get(0).getStrMessage());
    }

    @Test
    public void imagePickAnswersThePickedImagesOrTheCancel() throws Exception {
        StartedApp app = StartedApp.start();
        Uri first = Uri.parse("content://media/external/images/media/7");
        Uri second = Uri.parse("content://media/external/images/media/8");

        StartedApp.Call single = pick(app, "imagePick", "{\"cameraOptions\":\"\"}", new Intent().setData(first));
        assertEquals("[" + first + "]", single.results.get(0).getStrMessage());

        Intent both = new Intent();
        ClipData clip = ClipData.newRawUri("", first);
        clip.addItem(new ClipData.Item(second));
        both.setClipData(clip);
        StartedApp.Call multiple = pick(app, "imagePick", "{\"multiselect\":true,\"maxcount\":5,\"cameraOptions\":\"\"}", both);
        assertEquals(first + "@,#" + second, multiple.results.get(0).getStrMessage());

        StartedApp.Call cancelled = pick(app, "imagePick", "{\"cameraOptions\":\"\"}", null);
        assertEquals("photo picker canceled.", cancelled.results.get(0).getStrMessage());
    }

    @Test
    public void filePickAnswersThePathOfTheChosenFileOrTheCancel() throws Exception {
        StartedApp app = StartedApp.start();
        File report = new File(app.activity.getFilesDir(), "report.pdf");
        Files.write(report.toPath(), "%PDF-1.4".getBytes(StandardCharsets.UTF_8));

        StartedApp.Call picked = pick(app, "filePick", "{\"extension\":\"pdf\"}", new Intent().setData(Uri.fromFile(report)));
        String path = picked.results.get(0).getStrMessage();
        assertTrue(path, path.endsWith("/report.pdf"));
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));

        StartedApp.Call cancelled = pick(app, "filePick", "{\"extension\":\"pdf\"}", null);
        assertEquals("file picker canceled.", cancelled.results.get(0).getStrMessage());
    }

    /** Runs a picker action and answers the picker that it started with this result (null: cancelled). */
    private static StartedApp.Call pick(StartedApp app, String action, String args, Intent result) throws Exception {
        ShadowActivity screen = shadowOf(app.activity);
        while (screen.getNextStartedActivityForResult() != null) { }
        StartedApp.Call call = new StartedApp.Call(app.activity);
        app.plugin("ContentsPlugin").execute(action, args, call.callback);
        screen.receiveResult(screen.getNextStartedActivityForResult().intent,
                result == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        app.runUntil(() -> !call.results.isEmpty(), Duration.ofSeconds(5));
        return call;
    }
}
