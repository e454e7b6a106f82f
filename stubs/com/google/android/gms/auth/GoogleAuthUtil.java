// Stand-in for com.google.android.gms.auth.GoogleAuthUtil (play-services-auth-base; its token
// lookup needs Google Play services on the device): hands out one made-up OAuth2 token per account
// and scope, so the People API client can send its requests. It replaces the served class.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        return UUID.nameUUIDFromBytes((accountName + " " + scope).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
