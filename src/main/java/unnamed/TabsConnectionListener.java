/*
 * Callbacks through which CustomTabsManager reports that its service connected or disconnected.
 */
package unnamed;

public interface TabsConnectionListener {
    public void onServiceDisconnected();

    public void onServiceConnected();
}
