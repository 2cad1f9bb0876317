// Stand-in for the NetFunnel queue client com.netfunnel.api.Netfunnel (not served). It asks the queue
// server named by Property for a key (GET /netfunnel?opcode=begin&sid=..&aid=..; the answer is a query
// string: code=200 pass, 201 wait, 300 block, 301 ip block, with key, tps, ttl, wait, next), polls
// while it waits, and reports each state to the listener and the handler as an EvnetCode.
package com.netfunnel.api;

import android.os.Handler;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Netfunnel {
    public interface Listener {
        void netfunnelMessage(Netfunnel netfunnel, EvnetCode eventCode);
    }

    public enum EvnetCode {
        Success(200), Continue(201), ContinueInterval(202), Block(300), IpBlock(301), Stop(400), Error(500);

        private final int value;

        EvnetCode(int value) { this.value = value; }

        public int value() { return value; }

        public static EvnetCode toEnum(int value) {
            for (EvnetCode code : values()) if (code.value == value) return code;
            return null;
        }

        public boolean isSuccess() { return this == Success; }
        public boolean isContinue() { return this == Continue || this == ContinueInterval; }
        public boolean isBlocking() { return this == Block || this == IpBlock; }
        public boolean isStop() { return this == Stop; }
    }

    public static class Response {
        private final Map<String, String> values;

        Response(Map<String, String> values) { this.values = values; }

        int getInt(String key) {
            try {
                return Integer.parseInt(values.get(key));
            } catch (Exception e) {
                return 0;
            }
        }

        public int getTPS() { return getInt("tps"); }
        public int getTTL() { return getInt("ttl"); }
    }

    public static class ContinueData {
        private final Response response;

        ContinueData(Response response) { this.response = response; }

        public int getCurrentWaitCount() { return response.getInt("wait"); }
        public int getCurrentNextCount() { return response.getInt("next"); }
        public int getCurrentWaitTimeSecond() {
            int tps = Math.max(1, response.getTPS());
            return (getCurrentWaitCount() + tps - 1) / tps;
        }
        public double getCurrentWaitPercent() {
            int total = getCurrentWaitCount() + getCurrentNextCount();
            return total == 0 ? 100.0 : 100.0 * getCurrentNextCount() / total;
        }
        public int getAcountNotice() { return response.getInt("notice"); }
        public int getUpdateAcount() { return response.getInt("update"); }
    }

    private static Netfunnel current;

    private final Property property;
    private final String serviceId;
    private final String actionId;
    private final Listener listener;
    private final Handler handler;
    private volatile boolean stopped;
    private Response response;

    private Netfunnel(Property property, String serviceId, String actionId, Listener listener, Handler handler) {
        this.property = property;
        this.serviceId = serviceId;
        this.actionId = actionId;
        this.listener = listener;
        this.handler = handler;
    }

    public static void BEGIN(String serviceId, String actionId, Listener listener, Handler handler) {
        Netfunnel netfunnel = new Netfunnel(Property.getDefaultInstance(), serviceId, actionId, listener, handler);
        current = netfunnel;
        new Thread(netfunnel::run, "netfunnel").start();
    }

    /** Gives the key back to the queue server. */
    public static void END() {
        Netfunnel netfunnel = current;
        current = null;
        if (netfunnel != null && netfunnel.key() != null) {
            netfunnel.send("end", "&key=" + netfunnel.key());
        }
    }

    /** Tells the queue server that the key is still in use. */
    public static void ALIVE() {
        Netfunnel netfunnel = current;
        if (netfunnel != null && netfunnel.key() != null) {
            netfunnel.send("alive", "&key=" + netfunnel.key());
        }
    }

    public void StopContinue() {
        stopped = true;
    }

    public ContinueData getContinueData() { return new ContinueData(response); }
    public Response getResponse() { return response; }
    public Property getProperty() { return property; }

    private String key() {
        return response == null ? null : response.values.get("key");
    }

    private void run() {
        Response answer = send("begin", "&sid=" + encode(serviceId) + "&aid=" + encode(actionId));
        int polls = 0;
        while (answer != null && answer.getInt("code") == 201 && !stopped) {
            response = answer;
            report(polls++ == 0 ? EvnetCode.Continue : EvnetCode.ContinueInterval);
            try {
                Thread.sleep(Math.max(1, answer.getTTL()) * 1000L);
            } catch (InterruptedException e) {
                return;
            }
            answer = send("check", "&key=" + answer.values.get("key"));
        }
        if (stopped) {
            report(EvnetCode.Stop);
            return;
        }
        if (answer != null) response = answer;
        EvnetCode code = answer == null ? EvnetCode.Error : EvnetCode.toEnum(answer.getInt("code"));
        report(code == null ? EvnetCode.Error : code);
    }

    private void report(EvnetCode code) {
        if (listener != null) listener.netfunnelMessage(this, code);
        if (handler != null) handler.obtainMessage(code.value(), this).sendToTarget();
    }

    private Response send(String opcode, String query) {
        for (int attempt = 0; attempt <= property.getRetry(); attempt++) {
            try {
                URL url = new URL(property.getProtocol() + "://" + property.getHost() + ":" + property.getPort()
                        + "/netfunnel?opcode=" + opcode + query);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(property.getTimeout() * 1000);
                connection.setReadTimeout(property.getTimeout() * 1000);
                try (InputStream in = connection.getInputStream()) {
                    Map<String, String> values = new HashMap<>();
                    for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).trim().split("&")) {
                        int eq = pair.indexOf('=');
                        if (eq > 0) values.put(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                    return new Response(values);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                // tried again up to the property's retry count
            }
        }
        return null;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }
}
