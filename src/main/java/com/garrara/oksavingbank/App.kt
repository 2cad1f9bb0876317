package com.garrara.oksavingbank

import android.app.Application
import com.google.android.gms.analytics.Tracker

/**
 * The application: it holds the one analytics tracker that the screens and plugins share.
 */
class App : Application() {
    private var tracker: Tracker? = null

    @Synchronized
    fun getDefaultTracker(): Tracker {
        if (tracker == null) {
            tracker = Tracker()
        }
        return tracker!!
    }

    fun getGoogleTracker(): Tracker = getDefaultTracker()

    /** The same tracker, in the property form that EMnetKochavaPlugin reads. */
    val googleTracker: Tracker
        @JvmName("googleTracker") get() = getDefaultTracker()
}
