// Stand-in for the NetFunnel client's com.netfunnel.api.Property (not served): where the queue
// server is and how long to wait for it.
package com.netfunnel.api;

public class Property {
    private static final Property DEFAULT = new Property();

    private String protocol = "https";
    private String host = "";
    private int port = 443;
    private String serviceID = "";
    private String actionID = "";
    private int timeout = 3;
    private int retry = 0;
    private int uiWaitTimeLimit = 0;
    private int uiWaitCountLimit = 0;
    private int uiNextCountLimit = 0;

    public static Property getDefaultInstance() {
        return DEFAULT;
    }

    public void setProtocol(String protocol) { this.protocol = protocol; }
    public String getProtocol() { return protocol; }
    public void setHost(String host) { this.host = host; }
    public String getHost() { return host; }
    public void setPort(int port) { this.port = port; }
    public int getPort() { return port; }
    public void setServiceID(String serviceID) { this.serviceID = serviceID; }
    public String getServiceID() { return serviceID; }
    public void setActionID(String actionID) { this.actionID = actionID; }
    public String getActionID() { return actionID; }
    public void setTimeout(int seconds) { this.timeout = seconds; }
    public int getTimeout() { return timeout; }
    public void setRetry(int retry) { this.retry = retry; }
    public int getRetry() { return retry; }
    public int getUiWaitTimeLimit() { return uiWaitTimeLimit; }
    public int getUiWaitCountLimit() { return uiWaitCountLimit; }
    public int getUiNextCountLimit() { return uiNextCountLimit; }
}
