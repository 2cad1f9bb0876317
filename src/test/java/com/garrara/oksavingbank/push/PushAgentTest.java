package com.garrara.oksavingbank.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.garrara.oksavingbank.MainActivity;
import com.garrara.oksavingbank.StartedApp;
import com.garrara.oksavingbank.push.support.XPreference;
import com.google.firebase.messaging.RemoteMessage;
import com.zalrira.pushagent.agent.NTPAgentLauncher;
import com.zalrira.pushagent.agent.NTPAgentReceiver;
import com.zalrira.pushagent.agent.NTPAgentScheduler;
import com.zalrira.pushagent.agent.NTPAgentService;
import com.zalrira.pushagent.core.AgentActionDispatcher;
import com.zalrira.pushagent.core.ServiceAlarm;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.apache.cordova.nativedeviceinfo.NativeDeviceInfo;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import pushserver.PushServer;

/** The push agent from the app's token to the message's notification, on the push server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushAgentTest {
    private static final String AGENT = "com.zalrira.pushagent.okbank.";
    private static PushServer server;

    private Application app;

    @Before
    public void newProcess() throws Exception {
        synchronized (PushAgentTest.class) {
            if (server == null) {
                server = new PushServer(0);
                System.setProperty("security.pushserver", server.address());
            }
        }
        app = RuntimeEnvironment.getApplication();
        // Each test is a new process of the app; the agent's singletons keep the first context they are given.
        forget(AgentActionDispatcher.getInstance(null), "context", "settings", "alarm");
        forget(ServiceAlarm.getInstance(null), "alarmManager");
        // Robolectric registers a manifest receiver for its actions alone, without its filters' data scheme, so the
        // broadcasts that carry a data URI are matched here by the manifest's filters with the scheme.
        app.registerReceiver(new NTPAgentReceiver(), dataFilter("ACTION_AGENT_READ_MSG", "ACTION_AGENT_RECEIVE_MSG"),
                Context.RECEIVER_NOT_EXPORTED);
        app.registerReceiver(new INIPushAgentReceiver(), dataFilter("ACTION_SVC_DVCID", "ACTION_SVC_READ_MSG",
                "ACTION_SVC_ERROR_PARAM", "ACTION_SVC_ERROR_RESULT"), Context.RECEIVER_NOT_EXPORTED);
    }

    private static IntentFilter dataFilter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) filter.addAction(AGENT + action);
        filter.addDataScheme("zalrira_okbank");
        return filter;
    }

    private static void forget(Object singleton, String... fields) throws ReflectiveOperationException {
        for (String name : fields) {
            Field field = singleton.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(singleton, null);
        }
    }

    private static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The next start of this service class that the app asked for, or null. */
    private Intent nextStart(Class<?> service) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(service.getName())) return started;
        }
        return null;
    }

    /** The token as Firebase hands it to the app, and the agent's start with its session on the server. */
    private ServiceController<NTPAgentService> registered(String token) {
        Robolectric.buildService(FCMMessagingService.class).get().onNewToken(token);
        INIPushAgentSender.sendToStart(app, null, null);
        ServiceController<NTPAgentService> agent = Robolectric.buildService(NTPAgentService.class, nextStart(NTPAgentService.class))
                .create().startCommand(0, 1);
        runUntil(() -> token.equals(server.token(XPreference.getString(app, "DVCID"))));
        return agent;
    }

    private void wakeUp(String pushId, long expiresInMs) {
        String expireDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() + expiresInMs));
        Robolectric.buildService(FCMMessagingService.class).get().onMessageReceived(new RemoteMessage.Builder("push@fcm")
                .addData("type", "W").addData("pushId", pushId).addData("message", pushId).addData("expireDate", expireDate).build());
    }

    @Test
    public void theFirebaseTokenReachesThePushServerThroughTheAgentsStart() {
        Robolectric.buildService(FCMMessagingService.class).get().onNewToken("token-start");
        StartedApp started = StartedApp.start();

        Intent start = nextStart(NTPAgentService.class);
        assertEquals(AGENT + "ACTION_AGENT_START", start.getStringExtra("action"));
        ServiceController<NTPAgentService> agent = Robolectric.buildService(NTPAgentService.class, start).create().startCommand(0, 1);
        started.runUntil(() -> !XPreference.getString(app, "DVCID").isEmpty(), Duration.ofSeconds(10));

        assertEquals("token-start", server.token(XPreference.getString(app, "DVCID")));
        agent.destroy();
    }

    @Test
    public void aWakeUpFetchesTheMessageWhoseNotificationOpensMainActivityWithItsData() throws Exception {
        ServiceController<NTPAgentService> agent = registered("token-wake");
        String dvcid = XPreference.getString(app, "DVCID");
        agent.destroy();
        server.send(dvcid, "P7", "이벤트 안내", "{\"notiType\":\"10\",\"notiMsgTitle\":\"안내\",\"notiImgUrl\":\"\","
                + "\"notiLnkUrl\":\"/event\",\"notiOptVal\":\"\",\"dataContent\":\"\",\"badgeCnt\":1}");

        wakeUp("P7", 3600000);
        Intent wake = nextStart(NTPAgentService.class);
        assertEquals(AGENT + "ACTION_AGENT_WAKEUP", wake.getStringExtra("action"));
        agent = Robolectric.buildService(NTPAgentService.class, wake).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        runUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty());

        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("안내", shadowOf(notification).getContentTitle().toString());
        assertEquals("이벤트 안내", shadowOf(notification).getContentText().toString());
        // the agent reports the receipt, which the dispatcher signs
        Intent receipt = nextStart(NTPAgentService.class);
        agent.withIntent(receipt).startCommand(0, 2);
        runUntil(() -> server.reports.contains("received P7"));
        assertTrue(server.reports.contains("received P7"));
        agent.destroy();

        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        StartedApp.server(); // the started MainActivity talks to the bank server stand-in
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        JSONObject push = NativeDeviceInfo.Companion.getJsonResultObject();
        assertEquals("P7", push.getString("pushId"));
        assertEquals("start", push.getString("type"));
        JSONObject data = new JSONObject(push.getString("pushData"));
        assertEquals("/event", data.getString("notiLnkUrl"));
        assertEquals("이벤트 안내", data.getString("notiMsg"));
    }

    @Test
    public void aTokenChangedDuringTheSessionIsRegisteredSoThatTheNextReceiptHolds() throws Exception {
        ServiceController<NTPAgentService> agent = registered("token-old");
        Robolectric.buildService(FCMMessagingService.class).get().onNewToken("token-new");
        runUntil(() -> "token-new".equals(server.token(XPreference.getString(app, "DVCID"))));

        server.send(XPreference.getString(app, "DVCID"), "P10", "안내", "{}");
        Intent[] receipt = new Intent[1];
        runUntil(() -> (receipt[0] = nextStart(NTPAgentService.class)) != null);
        agent.withIntent(receipt[0]).startCommand(0, 2);
        runUntil(() -> server.reports.contains("received P10"));

        assertTrue(server.reports.contains("received P10"));
        agent.destroy();
    }

    @Test
    public void theDispatcherDropsAnExpiredWakeUp() {
        wakeUp("P8", -60000);

        assertNull(nextStart(NTPAgentService.class));
    }

    @Test
    public void aReadReportReachesTheServerUnderThePushIdThatTheDispatcherReads() {
        ServiceController<NTPAgentService> agent = registered("token-read");

        INIPushAgentSender.sendToReadMsg(app, app.getPackageName(), "P9");
        agent.withIntent(nextStart(NTPAgentService.class)).startCommand(0, 2);
        runUntil(() -> server.reports.contains("read P9"));

        assertTrue(server.reports.contains("read P9"));
        agent.destroy();
    }

    @Test
    public void bootSchedulesTheAgentOnceThereIsAToken() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertTrue(jobs.getAllPendingJobs().isEmpty());

        Robolectric.buildService(FCMMessagingService.class).get().onNewToken("token-boot");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NTPAgentScheduler.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());

        Robolectric.buildService(NTPAgentScheduler.class).create().get().onStartJob(null);
        assertEquals(AGENT + "ACTION_AGENT_RESUME", nextStart(NTPAgentService.class).getStringExtra("action"));
    }

    @Test
    public void aLostSessionArmsTheAlarmThatRestartsTheAgentThroughTheLauncher() throws Exception {
        registered("token-alarm").destroy();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        runUntil(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);

        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        Intent launch = nextStart(NTPAgentLauncher.class);
        Robolectric.buildService(NTPAgentLauncher.class, launch).create().startCommand(0, 1);

        assertEquals(AGENT + "ACTION_AGENT_ALARM", nextStart(NTPAgentService.class).getStringExtra("action"));
    }
}
