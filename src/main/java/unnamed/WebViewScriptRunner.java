/*
 * Runnable that runs its script by loading it as a javascript: URL on the object returned by
 * LocalNotification.VB.
 */
package unnamed;

import de.appplant.cordova.plugin.localnotification.LocalNotification;

public class WebViewScriptRunner
implements Runnable {
    public final String script;

    @Override
    public void run() {
        // Inserting at index 0 prepends the prefix, so a script "f()" becomes "javascript:f()".
        LocalNotification.VB().loadUrl(String.valueOf(new StringBuilder().insert(0, "javascript:").append(this.script)));
    }

    public WebViewScriptRunner(String script) {
        this.script = script;
    }
}
