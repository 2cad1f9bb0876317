package org.apache.cordova.clipboard;

import static org.junit.Assert.assertEquals;

import com.garrara.oksavingbank.StartedApp;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page's Clipboard actions on the started app. */
@RunWith(RobolectricTestRunner.class)
public class ClipboardTest {

    @Test
    public void pasteGivesWhatCopyPutOnTheClipboardAndNothingWhenItIsEmpty() throws Exception {
        StartedApp app = StartedApp.start();

        StartedApp.Call empty = app.exec("Clipboard", "paste", "[]");
        assertEquals(1, empty.results.size());
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), empty.results.get(0).getStatus());

        assertEquals("110-234-567890", app.exec("Clipboard", "copy", "[\"110-234-567890\"]").results.get(0).getStrMessage());
        StartedApp.Call paste = app.exec("Clipboard", "paste", "[]");
        assertEquals(PluginResult.Status.OK.ordinal(), paste.results.get(0).getStatus());
        assertEquals("110-234-567890", paste.results.get(0).getStrMessage());
    }

    @Test
    public void copyWithoutTextIsAJsonError() throws Exception {
        StartedApp app = StartedApp.start();

        StartedApp.Call copy = app.exec("Clipboard", "copy", "[]");

        assertEquals(PluginResult.Status.JSON_EXCEPTION.ordinal(), copy.results.get(0).getStatus());
    }
}
