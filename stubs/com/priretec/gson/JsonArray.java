// Stand-in for com.priretec.gson.JsonArray, the Gson library under another package name: wraps the
// served com.google.gson.JsonArray (the builder writes and reads it as a plain JSON array).
package com.priretec.gson;

import com.google.gson.JsonElement;

public final class JsonArray {
    final com.google.gson.JsonArray array;

    public JsonArray() {
        this(new com.google.gson.JsonArray());
    }

    JsonArray(com.google.gson.JsonArray array) {
        this.array = array;
    }

    public void add(JsonElement element) {
        array.add(element);
    }
}
