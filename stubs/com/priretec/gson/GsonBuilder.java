// Stand-in for com.priretec.gson.GsonBuilder, the Gson library under another package name: a thin
// delegate to the served com.google.gson.GsonBuilder.
package com.priretec.gson;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;

public final class GsonBuilder {
    private final com.google.gson.GsonBuilder delegate = new com.google.gson.GsonBuilder()
            .registerTypeAdapter(JsonArray.class, (JsonSerializer<JsonArray>) (src, type, ctx) -> src.array)
            .registerTypeAdapter(JsonArray.class, (JsonDeserializer<JsonArray>) (json, type, ctx) ->
                    new JsonArray(json.getAsJsonArray()));

    public GsonBuilder setPrettyPrinting() {
        delegate.setPrettyPrinting();
        return this;
    }

    public Gson create() {
        return new Gson(delegate.create());
    }
}
