package org.apache.cordova.focusleader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.garrara.oksavingbank.StartedApp;
import com.lantaria.carnumbercapture.CarNumberActivity;
import com.lantaria.idcardcapture.AES256Utill;
import com.lantaria.idcardcapture.CameraActivity;
import com.lantaria.idcardcapture.camera.CameraPreview;
import com.lantaria.idcardcapture.struct.RecordItem;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import unnamed.StringCipher;

/** The page's FocusLeaderOcr actions, from the started app through the capture screens back to the answer. */
@RunWith(RobolectricTestRunner.class)
public class FocusLeaderOcrTest {

    private StartedApp app;
    private final List<PluginResult> results = new ArrayList<>();

    @Before
    public void start() {
        app = StartedApp.start();
    }

    @Test
    public void rawCipherTextComesBackWholeInItsString() {
        StringCipher cipher = new StringCipher();
        cipher.setKey("0123456789abcdef");
        cipher.setIv("fedcba9876543210");
        assertArrayEquals(cipher.encryptAes("kim".getBytes(StandardCharsets.UTF_8)),
                cipher.transformList(List.of("kim"), false).get(0).getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    public void twoEncodingsOfOneCardImageDifferAndBothDecode() throws Exception {
        byte[] image = "the same card".getBytes(StandardCharsets.UTF_8);
        byte[] first = AES256Utill.AES_Encode(image, "key"), second = AES256Utill.AES_Encode(image, "key");
        assertFalse(Arrays.equals(first, second));
        assertArrayEquals(image, AES256Utill.AES_Decode(second, "key"));
    }

    @Test
    public void theIdCardScreenStopsAtTheEnginesLicenceRefusalAndClosingItAnswersCancel() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        execute("rosisCaptureIDCard", "[{\"encYn\":\"N\"}]");

        ShadowActivity.IntentForResult started = startedFor(CameraActivity.class);
        assertEquals(FocusLeaderOcr.Companion.getREQ_OCR_ID(), started.requestCode);

        CameraActivity screen = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(notice).getMessage().toString().startsWith("신분증 인식이 허용되지 않은 패키지입니다."));
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen.onBackPressed();

        JSONObject answer = answer(started, screen);
        assertEquals("2000", answer.getString("resultCode"));
    }

    @Test
    public void aPlateShotComesBackWithItsImageAndTheEnginesReading() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        execute("captureLPR", "[{}]");

        ShadowActivity.IntentForResult started = startedFor(CarNumberActivity.class);
        assertEquals(FocusLeaderOcr.Companion.getREQ_DOCUMENT_LPR(), started.requestCode);
        CarNumberActivity screen = Robolectric.buildActivity(CarNumberActivity.class, started.intent).setup().get();
        View root = screen.getWindow().getDecorView();
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(find(root, SurfaceView.class))).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) callback.surfaceCreated(holder);
        find(root, Button.class).performClick();

        assertEquals(CameraActivity.RETURN_OK, shadowOf(screen).getResultCode());
        byte[] shot = shadowOf(screen).getResultIntent().getByteArrayExtra(CameraActivity.DATA_ENCRYT_IMAGE_BYTE_ARRAY);
        JSONObject answer = answer(started, screen);
        assertEquals("0000", answer.getString("resultCode"));
        assertEquals(Base64.encodeToString(shot, Base64.DEFAULT), answer.getString("img"));
        assertEquals("", answer.getString("lprCarNum"));
    }

    // The second frame waits in the queue while the first is read; stopping the burst then ends the worker and returns.
    @Test
    public void stoppingTheBurstWithAFrameWaitingReturns() throws Exception {
        CountDownLatch reading = new CountDownLatch(1);
        CameraPreview preview = new CameraPreview(app.activity);
        preview.mCamera = Camera.open();
        preview.delegate = new CameraPreview.CameraPreviewDelegate() {
            public boolean previewProcInThread(byte[] data, int w, int h, int angle, boolean rotate) {
                reading.countDown();
                try { Thread.sleep(500); } catch (InterruptedException e) { }
                return false;
            }
            public void takePictureDone(Bitmap bitmap) { }
            public void fileSaveDone(RecordItem recordItem) { }
        };
        preview.startBurstPhotos();
        shadowOf(preview.mCamera).invokePreviewCallback(new byte[4]);
        reading.await();
        shadowOf(preview.mCamera).invokePreviewCallback(new byte[4]);
        Thread stop = new Thread(preview::stopBurstPhotos);
        stop.start();
        stop.join(5000);
        assertFalse(stop.isAlive());
    }

    private void execute(String action, String args) throws Exception {
        CallbackContext callback = new CallbackContext("FocusLeaderOcrTest", StartedApp.appView(app.activity)) {
            @Override
            public void sendPluginResult(PluginResult result) {
                synchronized (results) {
                    results.add(result);
                }
            }
        };
        assertTrue(app.plugin("FocusLeaderOcr").execute(action, new JSONArray(args), callback));
    }

    /** The screen that the plugin started for its result. */
    private ShadowActivity.IntentForResult startedFor(Class<? extends Activity> screen) {
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(app.activity).getNextStartedActivityForResult();
        } while (!started.intent.getComponent().getClassName().equals(screen.getName()));
        return started;
    }

    /** Hands the closed screen's result to MainActivity and waits for the plugin's answer. */
    private JSONObject answer(ShadowActivity.IntentForResult started, Activity screen) throws Exception {
        shadowOf(app.activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        app.runUntil(() -> !results.isEmpty(), Duration.ofSeconds(10));
        return new JSONObject(results.get(0).getMessage());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
