package unnamed;

import android.content.ComponentName;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

/**
 * CustomTabsManager's connection to the browser's Custom Tabs service; it holds the manager weakly,
 * so a bound service does not keep it alive.
 */
public class CustomTabsConnection extends CustomTabsServiceConnection {
    private final WeakReference<TabsServiceListener> listener;

    public CustomTabsConnection(TabsServiceListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
        TabsServiceListener l = listener.get();
        if (l != null) l.onServiceConnected(client);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        TabsServiceListener l = listener.get();
        if (l != null) l.onServiceDisconnected();
    }
}
