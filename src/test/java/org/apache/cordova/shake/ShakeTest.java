package org.apache.cordova.shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.garrara.oksavingbank.StartedApp;

import java.time.Duration;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The page's Shake actions on the started app, on a device with an accelerometer. */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

    @Test
    public void aShakeWhileWatchingIsReportedAndStopWatchEndsTheWatch() throws Exception {
        StartedApp app = StartedApp.start();
        SensorManager sensors = (SensorManager) app.activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Shake shake = (Shake) app.plugin("Shake");

        StartedApp.Call watch = new StartedApp.Call(app.activity);
        assertTrue(shake.execute("startWatch", "[]", watch.callback));
        assertTrue(shadowOf(sensors).hasListener(shake));

        shadowOf(sensors).sendSensorEventToListeners(event(sensors, 0f, 0f, 9.81f));
        shadowOf(sensors).sendSensorEventToListeners(event(sensors, 20f, 20f, 9.81f));
        app.runUntil(() -> !watch.results.isEmpty(), Duration.ofSeconds(2));
        assertEquals(1, watch.results.size());
        assertEquals(PluginResult.Status.OK.ordinal(), watch.results.get(0).getStatus());
        assertTrue(watch.results.get(0).getKeepCallback());

        StartedApp.Call stop = new StartedApp.Call(app.activity);
        assertTrue(shake.execute("stopWatch", "[]", stop.callback));
        assertFalse(shadowOf(sensors).hasListener(shake));
        assertTrue(stop.results.isEmpty());
    }

    private static SensorEvent event(SensorManager sensors, float x, float y, float z) {
        return SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[]{x, y, z}).build();
    }
}
