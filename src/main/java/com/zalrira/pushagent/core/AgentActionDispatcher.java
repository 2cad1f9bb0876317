/*
 * Turns agent lifecycle and system events into explicit intents for NTPAgentService, or
 * NTPAgentLauncher on one alarm path, each carrying an "action" extra that names the event. One
 * shared instance is bound to the first non-null Context passed to getInstance. That first binding
 * also applies stored defaults and fetches the ServerSettings and ServiceAlarm singletons, and
 * every handler does nothing until it has happened. Start and wakeup requests work out which
 * server address to send, and pause and resume set and clear a pause flag in Preferences. The read
 * and receive handlers build an acknowledgement with MessageCrypto before forwarding it to the
 * service.
 */
package com.zalrira.pushagent.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.zalrira.pushagent.message.MessageCrypto;
import com.zalrira.pushagent.agent.NTPAgent;
import com.zalrira.pushagent.agent.NTPAgentLauncher;
import com.zalrira.pushagent.agent.NTPAgentScheduler;
import com.zalrira.pushagent.agent.NTPAgentService;
import com.zalrira.pushagent.util.DateUtil;
import com.zalrira.pushagent.util.Logger;
import com.zalrira.pushagent.util.StringUtils;
import com.zalrira.pushagent.util.crypto.StringCrypto;
import com.zalrira.pushagent.util.channel.ChannelHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class AgentActionDispatcher {

    private static final String TAG = "d";

    /**
     * Set once by initContext and never replaced; null means getInstance has not yet been called
     * with a real Context, which is why every public handler checks it first.
     */
    private Context context = null;
    /**
     * Filled by initContext right after the context, together with alarm, so both are non-null
     * whenever context is; onBootCompleted, onMyPackageReplaced and sendAgentInitData rely on
     * that.
     */
    private ServerSettings settings = null;

    private ServiceAlarm alarm = null;

    private void initContext(Context context) {
        if(null == context) {
            return;
        }

        // A later call with a different Context is ignored, so the instance keeps the first one it
        // was given.
        if(null != this.context) {
            return;
        }

        this.context = context;

    	// Reached at most once per instance because of the guard above; applyDefaults itself also
    	// skips when its stored marker shows it already ran.
    	AgentConfig.DefaultSettings.applyDefaults(this.context);

        settings = ServerSettings.getInstance(this.context);

        alarm = ServiceAlarm.getInstance(this.context);
    }

    /**
     * 服務啟動/重啟
     */
    public void onStart(Intent intent)
    {
        if(null == context) {
            return;
        }

    	Logger.info(TAG, "onACTION_AGENT_START()");

    	try {
    		
	    	String appId = intent.getStringExtra("appId");
	    	// An intent without appId is dropped before anything is stored or sent.
	    	if(StringUtils.isEmpty(appId))
	    	{	    		
	    		Logger.warn(TAG, "onACTION_AGENT_START() skipped with empty appName");
	    		return;
	    	}
	    	
	    	// A non-empty serverIp extra wins. Otherwise changetype 1 or 2 selects one of two
	    	// built-in encrypted addresses. Any other value, including the default 0 when the
	    	// extra is missing, sends an empty address with serverChange false. Example: serverIp
	    	// absent and changetype 2 gives serverChange true and the second decrypted address.
	    	String serverIp = intent.getStringExtra("serverIp");
	    	boolean isNewServer = false;
	    	if(!StringUtils.isEmpty(serverIp))
	    	{
	    		isNewServer = true;
	    	}
	    	else
	    	{
	    		int mChangeType = intent.getIntExtra("changetype",0);
	    		if(1 == mChangeType)
	    		{
		    		isNewServer = true;
		    		serverIp = StringCrypto.decrypt("E4C342909842F4D2C21E87B2E71818506F68FDE954B9AB82F5C31E1041EFA145");
		    	}
		    	else if(2 == mChangeType)
		    	{
		    		isNewServer = true;
		    		serverIp = StringCrypto.decrypt("68F4516DAE7BB193176994761B4005FE");
		    	}
		    	else
		    	{
		    		isNewServer = false;
			    	serverIp = "";
		    	}
	    	}
	    	
	    	// The appId is written before the start request goes out, and stays written even if
	    	// the start call below throws.
	    	Preferences.getInstance(context).putString("fet_2002", appId);
	    	
	        Intent newIntent = new Intent();
	        newIntent.putExtra("action", "com.zalrira.pushagent.okbank.ACTION_AGENT_START");
	        newIntent.putExtra("serverChange", isNewServer);
	        newIntent.putExtra("serverIp", serverIp);

	        // setComponent makes the intent explicit to this package's NTPAgentService;
	        // NTPAgentService.start is also given the action string as its own argument.
	        newIntent.setComponent(new ComponentName(context.getPackageName(), NTPAgentService.class.getName()));
            NTPAgentService.start(
                    context,
                    newIntent,
                    "com.zalrira.pushagent.okbank.ACTION_AGENT_START");
    	} catch (Exception e) {
    		// Any exception from reading extras, decrypting or starting the service is printed and
    		// swallowed, so the caller never sees a failure.
    		e.printStackTrace();
    	}

    }

    /**
     * 服務停止
     */
    public void onPause()
    {
        if(null == context) {
            return;
        }

    	Logger.info(TAG, "onACTION_AGENT_PAUSE()");
    	
    	// The pause flag is written before the stop request and cleared again by onResume.
    	Preferences.getInstance(context).putBoolean("SERVICE_IS_PAUSE", true);
    	
        Intent newIntent = new Intent();
        newIntent.putExtra("action", "com.zalrira.pushagent.okbank.ACTION_AGENT_PAUSE");

        newIntent.setComponent(new ComponentName(context.getPackageName(), NTPAgentService.class.getName()));
        // Pause is the only handler here that calls NTPAgentService.stop rather than start.
        NTPAgentService.stop(
                context,
                newIntent,
                "com.zalrira.pushagent.okbank.ACTION_AGENT_PAUSE");
    }

    /**
     * 服務恢復
     */
    public void onResume()
    {
        if(null == context) {
            return;
        }

    	Logger.info(TAG, "onACTION_AGENT_RESUME()");

    	Preferences.getInstance(context).putBoolean("SERVICE_IS_PAUSE", false);
    	
        Intent newIntent = new Intent();
        newIntent.putExtra("action", "com.zalrira.pushagent.okbank.ACTION_AGENT_RESUME");
        newIntent.putExtra("wakeUp", true);

        newIntent.setComponent(new ComponentName(context.getPackageName(), NTPAgentService.class.getName()));
        NTPAgentService.start(
                context,
                newIntent,
                "com.zalrira.pushagent.okbank.ACTION_AGENT_RESUME");
    }

    /**
     * 排程啟動服務
     */
    public void onScheduled() {
        if(null == context) {
            return;
        }

    	Logger.info(TAG, "onACTION_AGENT_SCHEDULED()");

    	// Builds the same intent as onResume, action and wakeUp extra included, but leaves
    	// SERVICE_IS_PAUSE as it is, so a scheduled start does not clear a pause recorded in
    	// Preferences.
    	Intent newIntent = new Intent();
		newIntent.putExtra("action", "com.zalrira.pushagent.okbank.ACTION_AGENT_RESUME");
        newIntent.putExtra("wakeUp", true);

        newIntent.setComponent(new ComponentName(context.getPackageName(), NTPAgentService.class.getName()));
        NTPAgentService.start(
                context,
                newIntent,
                "com.zalrira.pushagent.okbank.ACTION_AGENT_RESUME");
    }

    /**
     * 喚醒服務
     */
    public void onWakeup(Intent intent)
    {
        if(null == context) {
            return;
        }

    	Logger.info(TAG, "onACTION_AGENT_WAKEUP(intent)");

    	try {
    		
	    	String appId = intent.getStringExtra("appId");
	    	// Both appId and remoteData must be non-empty; remoteData is a JSON string that
	    	// NTPAgent.convertJson2Map turns into a key/value map.
	    	if(StringUtils.isEmpty(appId))
	    	{
	    		Logger.error(TAG, "onACTION_AGENT_WAKEUP() skipped with empty appName");
	    		return;
	    	}
	    	
	    	String strData = intent.getStringExtra("remoteData");
	    	if(StringUtils.isEmpty(strData))
	    	{
	    		Logger.warn(TAG, "onACTION_AGENT_WAKEUP() skipped with empty msgData");
	    		return;
	    	}
	    	
	    	Map<String, String> msgData = NTPAgent.convertJson2Map(strData);
	    	String type = msgData.get("type");
	    	// Only a "type" of exactly "W" is handled; a missing type, or any other value such as
	    	// "w", is logged and dropped.
	    	if(StringUtils.isEmpty(type) || ! type.equals("W"))
	    	{
	    		Logger.error(TAG, "onACTION_AGENT_WAKEUP() skip with type " + type);
	    		return;
	    	}

	    	String pushId = msgData.get("pushId");
	    	// A non-empty pushId is required here, although it is not put into the forwarded
	    	// intent.
	    	if(StringUtils.isEmpty(pushId))
	    	{	    		
	    		Logger.error(TAG, "onACTION_AGENT_WAKEUP() skip with pushId");
	    		return;
	    	}
	    	
	    	// An empty or missing expireDate never expires the message; otherwise a -1 result from
	    	// DateUtil.compareWithNow with the yyyyMMddHHmmss pattern stops the wakeup here.
	    	boolean isExpired = false;
	    	String _expire = msgData.get("expireDate");
	    	if(!StringUtils.isEmpty(_expire)) {
		    	long _ltime = DateUtil.compareWithNow("yyyyMMddHHmmss", _expire);
		    	if(-1 == _ltime)
		    	{
		    		isExpired = true;
		    	}
	    	}
	    	if(isExpired) {
	    		Logger.error(TAG, "onACTION_AGENT_WAKEUP() _expire: " + isExpired);
	    		return;
	    	}
	    	
	    	String _useFG = msgData.get("useFG");
	    	if(StringUtils.isEmpty(_useFG)) {
	    		_useFG = "Y";
	    	}
	    	Logger.error(TAG, "onACTION_AGENT_WAKEUP() _useFG: " + _useFG);
	    	
	    	// Only the "message" field of the decoded map is forwarded, in the remoteData extra,
	    	// and a missing message is sent as an empty string.
	    	String msg = msgData.get("message");
	    	if(StringUtils.isEmpty(msg))
	    	{
	    		msg = "";
	    	}
	    	
	    	// Same server resolution as onStart: the serverIp extra first, then changetype 1 or 2,
	    	// else an empty address with serverChange false.
	    	String serverIp = intent.getStringExtra("serverIp");
	    	boolean isNewServer = false;
	    	if(!StringUtils.isEmpty(serverIp))
	    	{
	    		isNewServer = true;
	    	}
	    	else
	    	{
	    		int mChangeType = intent.getIntExtra("changetype",0);
	    		if(1 == mChangeType)
	    		{
		    		isNewServer = true;
		    		serverIp = StringCrypto.decrypt("E4C342909842F4D2C21E87B2E71818506F68FDE954B9AB82F5C31E1041EFA145");
		    	}
		    	else if(2 == mChangeType)
		    	{
		    		isNewServer = true;
		    		serverIp = StringCrypto.decrypt("68F4516DAE7BB193176994761B4005FE");
		    	}
		    	else
		    	{
		    		isNewServer = false;
			    	serverIp = "";
		    	}	    		
	    	}
	    	
	    	// Stored only after every check above has passed, whereas onStart stores it after the
	    	// appId check alone.
	    	Preferences.getInstance(context).putString("fet_2002", appId);
	    	
	        Intent newIntent = new Intent();
	        newIntent.putExtra("action", "com.zalrira.pushagent.okbank.ACTION_AGENT_WAKEUP");
	        newIntent.putExtra("serverChange", isNewServer);
	        newIntent.putExtra("serverIp", serverIp);
	        
	        newIntent.putExtra("wakeUp", true);
	        newIntent.putExtra("wakeUpExpire", isExpired);
	        
	        newIntent.putExtra("remoteData", msg);

	        newIntent.setComponent(new ComponentName(context.getPackageName(), NTPAgentService.class.getName()));
            NTPAgentService.start(
                    context,
                    newIntent,
                    "com.zalrira.pushagent.okbank.ACTION_AGENT_WAKEUP");
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    }

    /**
     * Internet訊號變更
     */
    public void onConnectivityChange() {
        if(null == context) {
            return;
        }

    	Logger.info(TAG, "onACTION_CONNECTIVITY_CHANGE()");

    	Intent newIntent = new Intent();
		// Forwards the platform connectivity action string unchanged as the action extra.
		newIntent.putExtra("action", "android.net.conn.CONNECTIVITY_CHANGE");

        newIntent.setComponent(new ComponentName(context.getPackageName(), NTPAgentService.class.getName()));
        NTPAgentService.start(
                context,
                newIntent,
                "android.net.conn.CONNECTIVITY_CHANGE");
    }
    
    /**
     * 開機通知
     */
    public void onBootCompleted() {
        if(null == context) {
            return;
        }

    	Logger.info(TAG, "onACTION_BOOT_COMPLETED()");
    	
        // Rescheduling happens only when ServerSettings holds a non-empty token; with none, boot
        // does nothing beyond the log line.
        if (!StringUtils.isEmpty(settings.getToken())) {
        	// API 26 and above hand scheduling to NTPAgentScheduler; older releases arm the 1003
        	// alarm 1,800,000 ms, that is 30 minutes, ahead.
        	if(Build.VERSION.SDK_INT >= 26)
        	{
        		NTPAgentScheduler.schedule(this.context);
        	}
        	else
        	{
        		alarm.registerEx(1800000L);
        	}
        }

    }
    
    /**
     * 套件升級完成
     */
    public void onMyPackageReplaced() {
        if(null == context) {
            return;
        }

    	Logger.info(TAG, "onACTION_MY_PACKAGE_REPLACED()");
    	
        // Same token check and scheduling as onBootCompleted, so an app update restores the
        // schedule the same way a reboot does.
        if (!StringUtils.isEmpty(settings.getToken())) {
        	if(Build.VERSION.SDK_INT >= 26)
        	{
        		NTPAgentScheduler.schedule(this.context);
        	}
        	else
        	{
        		alarm.registerEx(1800000L);
        	}
        }

    }
    
    /**
     * 伺服器初次取得資訊
     */
    public void sendAgentInitData() {
        if(null == context) {
            return;
        }

    	Logger.info(TAG, "onACTION_AGENT_INI_DATA()");
    	
		Intent newIntent = new Intent();
		newIntent.putExtra("action", "com.zalrira.pushagent.okbank.ACTION_AGENT_INI_DATA");
		// Both serverInit and serverChange are true, and the address is the one ServerSettings
		// currently holds, not the changetype selection used by onStart.
		newIntent.putExtra("serverInit", true);
        newIntent.putExtra("serverChange", true);
		newIntent.putExtra("serverIp", settings.getServerIp());

        newIntent.setComponent(new ComponentName(context.getPackageName(), NTPAgentService.class.getName()));
        NTPAgentService.start(
                context,
                newIntent,
                "com.zalrira.pushagent.okbank.ACTION_AGENT_INI_DATA");
    }

    /**
     * 排程觸發:
     * 1001: 前景排程, 此處不處理
     * 1003: 直接啟動服務
     * 其餘: 檢查與Server連線狀況
     */
    public void onAlarm(Intent intent)
    {
        if(null == context) {
            return;
        }

    	// A null intent, or one without _alarm_type, counts as 1002, the periodic alarm.
    	int alarmType = 1002;
    	if(null != intent) {
    		alarmType = intent.getIntExtra("_alarm_type", 1002);
    	}
    	
    	Logger.info(TAG, "onACTION_AGENT_ALARM() with type " + alarmType);

        // Type 1001, armed by ServiceAlarm.registerForeground, is ignored by this handler.
        if(1001 != alarmType) {
        	
        	// Type 1003 goes straight to NTPAgentService on every API level.
        	if(1003 == alarmType) {
            	
		    	Intent newIntent = new Intent();
		        newIntent.putExtra("action", "com.zalrira.pushagent.okbank.ACTION_AGENT_ALARM");

		        newIntent.setComponent(new ComponentName(context.getPackageName(), NTPAgentService.class.getName()));
		        NTPAgentService.start(
		                context,
		                newIntent,
		                "com.zalrira.pushagent.okbank.ACTION_AGENT_ALARM");
        	} else {

		    	Intent newIntent = new Intent();
		        newIntent.putExtra("action", "com.zalrira.pushagent.okbank.ACTION_AGENT_ALARM");
	
		        // For 1002 and any other unknown type, API 26 and above initialise ChannelHelper
		        // first and route through NTPAgentLauncher; older releases start NTPAgentService
		        // directly.
		        if(Build.VERSION.SDK_INT >= 26)
		        {
				    ChannelHelper.init(context);
		
		            newIntent.setComponent(new ComponentName(context.getPackageName(), NTPAgentLauncher.class.getName()));
		            NTPAgentLauncher.start(
		            		context,
				    		newIntent,
				    		"com.zalrira.pushagent.okbank.ACTION_AGENT_ALARM");
		        }
		        else
		        {
		        	newIntent.setComponent(new ComponentName(context.getPackageName(), NTPAgentService.class.getName()));
		        	NTPAgentService.start(
				            context,
				            newIntent,
				            "com.zalrira.pushagent.okbank.ACTION_AGENT_ALARM");
		        }
        	}

        }

    }

    /**
     * 回復給server的訊息寫入
     */
    public void onReadMsg(Intent intent)
    {
        if(null == context) {
            return;
        }

        if(null == intent) {
        	Logger.error(TAG, "onACTION_AGENT_READ_MSG(null) null param!");
        	return;
        }
    	Logger.info(TAG, "onACTION_AGENT_READ_MSG(intent)");

    	// Stays null unless validation passes and buildAck returns, so an invalid or failing
    	// request sends nothing to the service.
    	byte[] msgByte = null;

    	try {

	    	// The data string is a URI whose query carries pushid, legacyip and legacyport; a
	    	// parse failure lands in the catch below.
	    	Uri uri = Uri.parse(intent.getDataString());
	    	
            String pushId = uri.getQueryParameter("pushid");
            if(StringUtils.isEmpty(pushId)) {
            	Logger.error(TAG, "onACTION_AGENT_READ_MSG() invalid push id!");
            	return;
            }
            
            String legacyIp = uri.getQueryParameter("legacyip");
            String legacyPort = uri.getQueryParameter("legacyport");
            if(StringUtils.isEmpty(legacyIp)) {
	            legacyIp = "255.255.255.255";
	            legacyPort = "0";
	        }
                    	
	    	// The token is the seed, and the current local time as a 14-digit yyyyMMddHHmmss
	    	// string is the session id. Both are computed once, so isValid and buildAck see the
	    	// same pair.
	    	final String seed = settings.getToken();
	        final String sessionId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	        if(MessageCrypto.isValid(
	        		pushId,
	        		seed,
	        		sessionId, 
	        		legacyIp,
	        		legacyPort)) {
	    	
	        	msgByte = MessageCrypto.buildAck(
	        			pushId, 
	        			seed,
	        			sessionId, 
	        			legacyIp,
	        			StringUtils.toInt(legacyPort)
	                );
	        	
			} else {
				Logger.error(TAG, "onACTION_AGENT_READ_MSG() invalid params!");
			}

    	} catch (Exception e) {
            // Exceptions are logged and leave msgByte null, which skips the send below.
            Logger.exception(e);
        }
    	
        // The acknowledgement bytes reach the service through the msgAck extra.
        if (msgByte != null) {
        	
            Intent newIntent = new Intent();
            newIntent.putExtra("action", "com.zalrira.pushagent.okbank.ACTION_AGENT_READ_MSG");
            newIntent.putExtra("msgAck", msgByte);

            newIntent.setComponent(new ComponentName(context.getPackageName(), NTPAgentService.class.getName()));
            NTPAgentService.start(
                    context,
                    newIntent,
                    "com.zalrira.pushagent.okbank.ACTION_AGENT_READ_MSG");

        }

    }
    
    /**
     * Server常駐接收訊息
     */
    public void onReceiveMsg(Intent intent)
    {
        if(null == context) {
            return;
        }

    	if(null == intent) {
        	Logger.error(TAG, "onACTION_AGENT_RECEIVE_MSG(null) null param!");
        	return;
        }
    	Logger.info(TAG, "onACTION_AGENT_RECEIVE_MSG(intent)");

    	byte[] msgByte = null;

    	try {

	    	Uri uri = Uri.parse(intent.getDataString());
	    	
            String pushId = uri.getQueryParameter("pushid");
            if(StringUtils.isEmpty(pushId)) {
            	Logger.error(TAG, "onACTION_AGENT_READ_MSG() invalid push id!");
            	return;
            }
    	
            final String legacyIp = "255.255.255.255";
            final String legacyPort = "0";
            final String seed = settings.getToken();
	        final String sessionId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	        if(MessageCrypto.isValid(
	        		pushId, 
	        		seed,
	        		sessionId, 
	        		legacyIp,
	        		legacyPort)) {
	    	
	        	// Builds the acknowledgement through buildAckWithType with type 1, where onReadMsg
	        	// uses buildAck.
	        	msgByte = MessageCrypto.buildAckWithType(
	        			pushId, 
	        			seed,
	        			sessionId, 
	        			legacyIp,
	        			StringUtils.toInt(legacyPort),
	        			1
	                );
	        	
			} else {
				Logger.error(TAG, "onACTION_AGENT_RECEIVE_MSG() invalid params!");
			}

    	} catch (Exception e) {
            Logger.exception(e);
        }
       	
        if (msgByte != null) {
        	
            Intent newIntent = new Intent();
            newIntent.putExtra("action", "com.zalrira.pushagent.okbank.ACTION_AGENT_RECEIVE_MSG");
            newIntent.putExtra("msgAck", msgByte);

            newIntent.setComponent(new ComponentName(context.getPackageName(), NTPAgentService.class.getName()));
            NTPAgentService.start(
                    context,
                    newIntent,
                    "com.zalrira.pushagent.okbank.ACTION_AGENT_RECEIVE_MSG");

        }

    }

    /**
     * 註冊訊息
     */
    public void onRegistration()
    {
        if(null == context) {
            return;
        }

    	Logger.info(TAG, "onACTION_AGENT_REGISTRATION()");

    	Intent newIntent = new Intent();
		// Carries no extras besides the action.
		newIntent.putExtra("action", "com.zalrira.pushagent.okbank.ACTION_AGENT_REGISTRATION");

        newIntent.setComponent(new ComponentName(context.getPackageName(), NTPAgentService.class.getName()));
        NTPAgentService.start(
                context,
                newIntent,
                "com.zalrira.pushagent.okbank.ACTION_AGENT_REGISTRATION");
    }

    /**
     * Singleton Holder
     */
    private static class InstanceHolder {
        /**
         * Created on first access of InstanceHolder, which class initialisation makes lazy and
         * thread-safe without explicit locking.
         */
        private static final AgentActionDispatcher INSTANCE = new AgentActionDispatcher();
    }

    private AgentActionDispatcher() {
    }

    /**
     * A null Context still returns the instance, but its handlers stay inert until some call
     * supplies a non-null one.
     */
    public static AgentActionDispatcher getInstance(Context context) {
        InstanceHolder.INSTANCE.initContext(context);
        return InstanceHolder.INSTANCE;
    }
    
}
