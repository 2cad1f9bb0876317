/*
 * Turns the outcomes of a Facebook login into JSON results. Cancel, error, and a success with no
 * current access token each send an object with resultCode and resultMsg through
 * CordovaFacebook.Dd(...).success. A real success builds a Graph request for "me" with the fields
 * id, email and name and hands it, with this callback, to GraphRequestTask on a new thread.
 * Failures also arrive through success, so callers must check resultCode: 9999 for errors and 9891
 * for cancel.
 */
package unnamed;

import com.blakeisrael.cordova.CordovaFacebook;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginCallback implements FacebookCallback<LoginResult> {

    public final CordovaFacebook facebook;

    /**
     * @param facebook
     */
    public FacebookLoginCallback(final CordovaFacebook facebook) {
        this.facebook = facebook;
    }

    @Override
    public void onSuccess(final LoginResult loginResult) {
        // The token is read from AccessToken.getCurrentAccessToken rather than from loginResult.
        // If none is set, a 9999 result is sent and no request is made.
        final AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            try {
                final JSONObject resultObject = new JSONObject().put("resultCode", "9999")
                        .put("resultMsg", "error occurred on graph : No User is Logged In");
                CordovaFacebook.Dd(this.facebook).success(resultObject);
            } catch (final JSONException e) {
            }
            return;
        }

        final GraphRequest req = new GraphRequest(token, "me");
        try {
            req.setParameters(CordovaFacebook.Vb(new JSONObject().put("fields",
                    "id, email, name")));
        } catch (final JSONException e) {
        }
        // Running on a fresh Thread lets onSuccess return without waiting for the Graph request.
        new Thread(new GraphRequestTask(this, req)).start();
    }

    @Override
    public void onCancel() {
        try {
            final JSONObject resultObject = new JSONObject().put("resultCode", "9891").put("resultMsg", "사용자 취소");
            CordovaFacebook.Dd(this.facebook).success(resultObject);
        } catch (final JSONException e) {
        }
        return;
    }

    @Override
    public void onError(final FacebookException exception) {
        try {
            // exception.toString() adds the exception class and message after the fixed prefix.
            final JSONObject resultObject = new JSONObject().put("resultCode", "9999")
                    .put("resultMsg", "error occurred on login : " + exception.toString());
            CordovaFacebook.Dd(this.facebook).success(resultObject);
        } catch (final JSONException e) {
        }
        return;
    }
}
