/*
 * Watches global layout passes to tell the web side when the soft keyboard shows or hides. Each
 * pass measures how far the bottom of the visible window frame sits above the screen bottom, in
 * density-independent units, and compares it with the value from the previous pass. A height above
 * 100 that changed sends "S" plus the height, and a drop of more than 100 sends "H". Results keep
 * the callback open, so one KeyboardWatchTask callback receives every event.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;

import org.apache.cordova.PluginResult;

public class KeyboardHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final KeyboardWatchTask owner;
    public final View view;
    public final float density;
    /**
     * Last measured difference in dp, starting at 0. It is updated on every pass, even when
     * nothing is sent.
     */
    public int previousHeight;

    public KeyboardHeightListener(final KeyboardWatchTask owner,
            final View view, final float density) {
        this.owner = owner;
        this.view = view;
        this.density = density;
        this.previousHeight = 0;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        this.view.getWindowVisibleDisplayFrame(r);
        int screenHeight = this.view.getRootView().getHeight();
        int heightDifference = r.bottom;

        // On API 21 and above, the root view's height is replaced by the display size in pixels.
        if (Build.VERSION.SDK_INT >= 21) {
            Activity app = this.owner.plugin.cordova
                    .getActivity();
            Display display = app.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenHeight = size.y;
        }
        heightDifference = screenHeight - heightDifference;
        // Example: a display 1920 px tall, a visible bottom at 1200 px and a density of 3.0 give
        // (1920-1200)/3 = 240 dp. That is above 100, so "S240" is sent unless the previous value
        // was 240.
        heightDifference = (int) (heightDifference / this.density);
        String keyboard;
        final PluginResult result;

        if (heightDifference > 100
                && heightDifference != this.previousHeight) {
            keyboard = "S" + Integer.toString(heightDifference);
            result = new PluginResult(PluginResult.Status.OK, keyboard);

            result.setKeepCallback(true);
            this.owner.callbackContext.sendPluginResult(result);

        } else if ((heightDifference != this.previousHeight)
                && ((this.previousHeight - heightDifference) > 100)) {
            keyboard = "H";
            result = new PluginResult(PluginResult.Status.OK, keyboard);

            result.setKeepCallback(true);
            this.owner.callbackContext.sendPluginResult(result);
        }
        this.previousHeight = heightDifference;
    }
}
