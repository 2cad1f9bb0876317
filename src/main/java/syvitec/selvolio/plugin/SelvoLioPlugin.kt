package syvitec.selvolio.plugin

import android.view.View
import android.webkit.WebView
import syvitec.selvolio.activity.InAppUpdate
import syvitec.selvolio.activity.SelvoLio
import org.apache.cordova.CordovaPlugin

open class SelvoLioPlugin : CordovaPlugin() {
    /**
     * Only an activity whose direct superclass is named InAppUpdate counts; any other activity is
     * treated as SelvoLio.
     */
    fun getIsInAppUpdateActivity() = cordova.context.javaClass.superclass?.simpleName == "InAppUpdate"

    /**
     * Each accessor casts the activity to InAppUpdate or SelvoLio, so any other activity type
     * throws ClassCastException.
     */
    fun getResourceID(id:String,type:String):Int =
            if (getIsInAppUpdateActivity())
                (cordova.activity as InAppUpdate).getResourceID(id,type)
            else
                (cordova.activity as SelvoLio).getResourceID(id,type)

    protected fun getViewByIdName(id:String): View =
            if (getIsInAppUpdateActivity())
                (cordova.activity as InAppUpdate).getViewByIdName(id)!!
            else
                (cordova.activity as SelvoLio).getViewByIdName(id)!!

    protected fun loadPostUrl(url: String) {
        if (getIsInAppUpdateActivity())
            (cordova.activity as InAppUpdate).loadPostUrl(url)
        else
            (cordova.activity as SelvoLio).loadPostUrl(url)
    }

    fun getWebview(): WebView =
            if (getIsInAppUpdateActivity())
                (cordova.activity as InAppUpdate).mainWebview
            else
                (cordova.activity as SelvoLio).mainWebview
}
