// Stand-in for com.priretec.gson.Gson, the Gson library under another package name: a thin delegate
// to the served com.google.gson.Gson.
package com.priretec.gson;

import com.google.gson.JsonElement;

public final class Gson {
    private final com.google.gson.Gson delegate;

    Gson(com.google.gson.Gson delegate) {
        this.delegate = delegate;
    }

    public <T> T fromJson(String json, Class<T> classOfT) throws JsonSyntaxException {
        try {
            return delegate.fromJson(json, classOfT);
        } catch (com.google.gson.JsonParseException e) {
            throw new JsonSyntaxException(e);
        }
    }

    public String toJson(Object src) {
        return delegate.toJson(src);
    }

    public JsonElement toJsonTree(Object src) {
        return delegate.toJsonTree(src);
    }
}
