// Stand-in for the third-party Cordova plugin com.blakeisrael.cordova.CordovaFacebook (not served): the outer class of
// its piece unnamed.FacebookLoginCallback, with the members it uses (Dd: the login's callback; Vb: request
// parameters). Its action "login" logs in with the served Facebook SDK (LoginManager, read permissions public_profile
// and email); the SDK's answer goes to FacebookLoginCallback, which answers the page. The app's Facebook app id and
// client token are not in the first commit: the manifest names placeholders, which Facebook refuses.
package com.blakeisrael.cordova;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.FacebookLoginCallback;

public class CordovaFacebook extends CordovaPlugin {
    private CallbackContext callbackContext;
    private CallbackManager callbackManager;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        if (!"login".equals(action)) return false;
        this.callbackContext = callbackContext;
        if (!FacebookSdk.isInitialized()) FacebookSdk.sdkInitialize(cordova.getActivity().getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookLoginCallback(this));
        cordova.setActivityResultCallback(this);
        LoginManager.getInstance().logInWithReadPermissions(cordova.getActivity(), Arrays.asList("public_profile", "email"));
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        callbackManager.onActivityResult(requestCode, resultCode, intent);
    }

    /** The page's callback of the login in progress. */
    public static CallbackContext Dd(CordovaFacebook facebook) {
        return facebook.callbackContext;
    }

    /** A request's parameters from a JSON object (its values as text). */
    public static Bundle Vb(JSONObject parameters) {
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = parameters.keys(); keys.hasNext(); ) {
            String key = keys.next();
            bundle.putString(key, parameters.optString(key));
        }
        return bundle;
    }
}
