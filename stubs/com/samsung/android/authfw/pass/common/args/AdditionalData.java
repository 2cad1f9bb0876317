// Stand-in for Samsung Pass (com.samsung.android.authfw.pass.common.args.AdditionalData): the builder the callers fill.
package com.samsung.android.authfw.pass.common.args;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdditionalData {
    private final JSONObject json = new JSONObject();

    private AdditionalData() {
    }

    public static Builder newBuilder(String appId, String appVersion) {
        return new Builder().put("appId", appId).put("appVersion", appVersion);
    }

    public String toJson() {
        return json.toString();
    }

    public static final class Builder {
        private final AdditionalData data = new AdditionalData();

        Builder put(String key, String value) {
            try {
                data.json.put(key, value);
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        public Builder setVersionSpecificData(String value) {
            return put("versionSpecificData", value);
        }

        public Builder setKeyScheme(String value) {
            return put("keyScheme", value);
        }

        public Builder setCertificateScheme(String value) {
            return put("certificateScheme", value);
        }

        public AdditionalData build() {
            return data;
        }
    }
}
