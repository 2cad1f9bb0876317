// Stand-in for com.priretec.gson.JsonSyntaxException, the Gson library under another package name:
// thrown by the delegate Gson when the served Gson cannot parse its input.
package com.priretec.gson;

public class JsonSyntaxException extends RuntimeException {
    public JsonSyntaxException(Throwable cause) {
        super(cause);
    }
}
