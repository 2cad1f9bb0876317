/*
 * Binds to the Custom Tabs provider package that the constructor resolves and tracks the
 * connection's state. bindCustomTabsService hands a CustomTabsConnection to the platform, and that
 * connection reports back through onServiceConnected, which stores the client. The client, a
 * lazily created session and the connection are shared state. Unbinding clears all three, and a
 * disconnect clears the client and session. getSession and mayLaunchUrl only do work once a client
 * is present. An optional TabsConnectionListener hears about each connect and disconnect.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import java.util.List;

public class CustomTabsManager implements TabsServiceListener {
    private CustomTabsClient client;
    private CustomTabsServiceConnection connection;
    private TabsConnectionListener listener;
    private CustomTabsSession session;
    private final String servicePackage;

    public boolean hasServicePackage() {
        // XOR with true negates isEmpty, so this is true only for a non-null, non-empty package
        // name.
        return true ^ TextUtils.isEmpty(this.servicePackage);
    }

    @Override
    public void onServiceConnected(CustomTabsClient customTabsClient) {
        this.client = customTabsClient;
        if (this.listener != null) {
            this.listener.onServiceConnected();
        }
    }

    public boolean bindCustomTabsService(Activity activity) {
        // A second bind while a client exists returns false instead of opening another connection.
        if (this.client != null) {
            return false;
        }
        if (this.servicePackage == null) {
            return false;
        }
        // The connection object is kept so that unbindCustomTabsService can later pass the same
        // instance to unbindService.
        CustomTabsConnection customTabsConnection = new CustomTabsConnection(this);
        this.connection = customTabsConnection;
        CustomTabsClient.bindCustomTabsService(activity, this.servicePackage, customTabsConnection);
        return true;
    }

    public CustomTabsSession getSession() {
        // Without a client, any cached session is dropped. Otherwise one session is created on
        // first use and reused after that.
        if (this.client == null) {
            this.session = null;
        } else if (this.session == null) {
            this.session = this.client.newSession(null);
        }
        return this.session;
    }

    public boolean unbindCustomTabsService(Activity activity) {
        // This is false when bind never ran or unbind already ran, so a repeated unbind does
        // nothing.
        if (this.connection == null) {
            return false;
        }
        activity.unbindService(this.connection);
        this.client = null;
        this.session = null;
        this.connection = null;
        return true;
    }

    public boolean mayLaunchUrl(Uri uri, Bundle bundle, List<Bundle> list) {
        if (this.client == null) {
            return false;
        }
        CustomTabsSession customTabsSession = this.getSession();
        if (customTabsSession == null) {
            return false;
        }
        return customTabsSession.mayLaunchUrl(uri, bundle, list);
    }

    @Override
    public void onServiceDisconnected() {
        this.client = null;
        this.session = null;
        if (this.listener != null) {
            this.listener.onServiceDisconnected();
        }
    }

    public CustomTabsManager(Context context) {
        this.servicePackage = PackageUtils.getCustomTabsPackage(context);
    }

    public void setListener(TabsConnectionListener tabsConnectionListener) {
        this.listener = tabsConnectionListener;
    }

    public CustomTabsClient getClient() {
        return this.client;
    }
}
