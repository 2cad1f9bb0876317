/*
 * Reads and writes agent timing and connection settings in Preferences under fixed "fet_" keys.
 * The three timeout setters take seconds, store milliseconds and ignore non-positive input. The
 * getters clamp what they read: the read timeout to at most 20 minutes, the reconnect timeout to
 * at least 30 minutes, and the scheduled reconnect to half the stored reconnect value but no less
 * than 15 minutes. DefaultSettings writes a fixed set of integers once, guarded by a marker value.
 */
package com.zalrira.pushagent.core;

import android.content.Context;

import com.zalrira.pushagent.util.Logger;

public class AgentConfig {

	private static final String TAG = "g";
	
    public static class TimeoutSettings {
    	
    	/**
    	 * 設定訊息應答重傳次數
    	 */
    	public static void setRetryLimit(Context context, int limits) {
            // No range check: zero or negative limits are stored as given.
            Preferences.getInstance(context).putInt("fet_9001",
                    limits);
        }
    	
    	/**
    	 * 設定服務追查時間(秒)
    	 */
    	public static void setSessionSleepTimeout(Context context, long seconds) {
    		// A non-positive value leaves the earlier stored value in place; 90 seconds is stored
    		// as 90,000 ms.
    		if(0 >= seconds) {
    			return;
    		}
    		Logger.debug(TAG, "setSESSION_SLEEP_TIMEOUT(context, " + seconds + ")");
    		Preferences.getInstance(context).putLong("fet_9004",
                    seconds * 1000);
        }
    	
    	/**
    	 * 設定Socket讀取時間(秒; 取得時最多20分鐘)
    	 */
    	public static void setSessionReadTimeout(Context context, long seconds) {
    		// Values above 1,200 seconds are stored as given, but getSessionReadTimeout caps them
    		// when read.
    		if(0 >= seconds) {
    			return;
    		}
    		Logger.debug(TAG, "setSESSION_READ_TIMEOUT(context, " + seconds + ")");
    		Preferences.getInstance(context).putLong("fet_9002",
                    seconds * 1000);
        }
    	
    	/**
    	 * 設定服務重連時間(秒)
    	 */
    	public static void setSessionReconnectTimeout(Context context, long seconds) {
    		if(0 >= seconds) {
    			return;
    		}
    		Logger.debug(TAG, "setSESSION_RECONNECT_TIMEOUT(context, " + seconds + ")");
    		// Stored under the key that both getSessionReconnectTimeout and
    		// getScheduleReconnectTimeout read, so this one setting drives both.
    		Preferences.getInstance(context).putLong("fet_9003",
                    seconds * 1000);
    	}
    	
    	/**
    	 * 取得設定的Socket讀取時間
    	 */
    	public static long getSessionReadTimeout(Context context) {
    		long timeout = 1200000L;
    		timeout = Preferences.getInstance(context).getLong("fet_9002",
    				timeout);
    		// Values above 1,200,000 ms are capped, so a stored 1,800,000 returns 1,200,000, while
    		// smaller values pass through.
    		if(1200000L < timeout) {
    			timeout = 1200000L;
    		}
    		Logger.debug(TAG, "getSESSION_READ_TIMEOUT(context) return " + timeout);
    		return timeout;
    	}
    	
    	/**
    	 * 取得設定的重連時間
    	 */
    	public static long getSessionReconnectTimeout(Context context) {
    		long timeout = 1800000L;
    		timeout = Preferences.getInstance(context).getLong("fet_9003",
    				timeout);
    		// A floor, not a cap: a stored 600,000 ms returns 1,800,000, while 3,600,000 passes
    		// through unchanged.
    		if(1800000L > timeout) {
    			timeout = 1800000L;
    		}
    		Logger.debug(TAG, "getSESSION_RECONNECT_TIMEOUT(context) return " + timeout);
    		return timeout;
    	}
    	
    	/**
    	 * 取得設定的服務重連時間(計算後)
    	 */
    	public static long getScheduleReconnectTimeout(Context context) {
    		long schedule_reconnect_default = 30 * 60 * 1000;
    		// Halves the raw stored value, not the floored result of getSessionReconnectTimeout. A
    		// stored 3,600,000 ms gives 1,800,000, while the default, or anything under 1,800,000,
    		// ends at the 900,000 ms floor.
    		long timeout = Preferences.getInstance(context).getLong("fet_9003",
    				schedule_reconnect_default) / 2;
    		if(15 * 60 * 1000 > timeout) {
    			timeout = 15 * 60 * 1000;
    		}
    		Logger.debug(TAG, "getSCHEDULE_RECONNECT_TIMEOUT(context) return " + timeout);
    		return timeout;
    	}
    	
    }
    
    public static class DefaultSettings {
    	/**
    	 * 初始化應用程式IP Port及其他異動設定
    	 */
    	public static void applyDefaults(Context context) {
    		
    		// Marker 2 means the defaults were already written. The marker is stored last, so if
    		// the writes are cut short they are all repeated on the next call.
    		int _config = Preferences.getInstance(context).getInt("fet_0000", 0);
    		if(2 == _config) {
    			return;
    		}
    		
    		Preferences.getInstance(context).putInt("fet_5001", 10);
            
    		Preferences.getInstance(context).putInt("fet_1000", 6700);
    		Preferences.getInstance(context).putInt("fet_1002", 7000);
    		Preferences.getInstance(context).putInt("fet_1001", 7000);
    		
    		Preferences.getInstance(context).putInt("fet_1003", 6700);
    		Preferences.getInstance(context).putInt("fet_1004", 7001);
    		
    		Preferences.getInstance(context).putInt("fet_0000",
                    2);
    	}
    }
    
}
