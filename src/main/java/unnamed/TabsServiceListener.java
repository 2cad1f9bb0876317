package unnamed;

import androidx.browser.customtabs.CustomTabsClient;

/**
 * What CustomTabsConnection reports to CustomTabsManager: the Custom Tabs service bound or lost.
 */
public interface TabsServiceListener {
    void onServiceConnected(CustomTabsClient client);

    void onServiceDisconnected();
}
