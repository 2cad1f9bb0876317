// Stand-in for Samsung Pass (com.samsung.android.authfw.pass.common.args.AuthenticateArgs): the builder the callers fill.
package com.samsung.android.authfw.pass.common.args;

public final class AuthenticateArgs {
    private AuthenticateArgs() {
    }

    public static Builder newBuilder(String appId, String appVersion, String userId, String eventId,
            String bizCode, String authenticator) {
        return new Builder();
    }

    public static final class Builder {
        public Builder setAdditionalData(String additionalData) {
            return this;
        }

        public AuthenticateArgs build() {
            return new AuthenticateArgs();
        }
    }
}
