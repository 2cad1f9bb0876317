/*
 * Logging facade with a settable tag, level and expand flag. Only v(msg, tr) writes to Logcat.
 * Every other method returns 0 without logging.
 */
package com.garrara.oksavingbank.util

import android.util.Log

object BaseLog {

    private var LogLevel = android.util.Log.VERBOSE
    private var LogTag = "OKSAVINGSBANK_LOG"
    private var LogExpand = false

    fun setLogTag(logTag:String) {
        this.LogTag = logTag
    }

    fun setLogExpand(logExpand:Boolean) {
        this.LogExpand = logExpand
    }

    fun setLogLevel(logLevel:Int) {
        this.LogLevel = logLevel
    }

    fun v(msg: String): Int {
        // Forwards a null throwable to the three-argument v, which returns 0, so nothing is
        // logged.
        return v(LogTag, msg, null)
    }

    fun d(msg: String): Int {
        return 0
    }

    fun i(msg: String): Int {
        return 0
    }

    fun w(msg: String): Int {
        return 0
    }

    fun e(msg: String?): Int {
        return 0
    }

    fun v(msg: String, tr: Throwable): Int {
        // Uses whatever tag setLogTag last stored, or the default.
        return Log.v(LogTag, msg, tr)
    }

    fun d(tag:String, msg:String): Int {
        return 0
    }

    fun e(tag: String, msg: String): Int {
        return 0
    }

    fun i(tag: String, msg: String): Int {
        return 0
    }

    fun ld(tag: String, msg: String): Int {
        return 0
    }

    fun v(LOG_TAG: String, msg: String): Int {
        return v(LOG_TAG, msg, null)
    }

    fun w(tag: String, msg: String): Int {
        return 0
    }

    /**
     * All shorter v overloads end here except v(msg, tr).
     */
    fun v(tag: String, msg: String, tr: Throwable?): Int {
        return 0
    }

}
