package unnamed;

import com.blakeisrael.cordova.CordovaFacebook;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The profile request after a Facebook login (run off the main thread): the user's id, email and name go to the
 * page with resultCode 0000; a failed request answers 9999 with the error.
 */
public class GraphRequestTask implements Runnable {
    public final FacebookLoginCallback callback;
    public final GraphRequest request;

    public GraphRequestTask(final FacebookLoginCallback callback, final GraphRequest request) {
        this.callback = callback;
        this.request = request;
    }

    @Override
    public void run() {
        final GraphResponse response = this.request.executeAndWait();
        try {
            final JSONObject resultObject;
            if (response.getError() != null || response.getJSONObject() == null) {
                resultObject = new JSONObject().put("resultCode", "9999")
                        .put("resultMsg", "error occurred on graph : " + response.getError());
            } else {
                final JSONObject me = response.getJSONObject();
                resultObject = new JSONObject().put("resultCode", "0000").put("resultMsg", "정상처리")
                        .put("id", me.optString("id")).put("email", me.optString("email")).put("name", me.optString("name"));
            }
            CordovaFacebook.Dd(this.callback.facebook).success(resultObject);
        } catch (final JSONException e) {
        }
    }
}
