/*
 * Loads the signed-in Google account's own profile from the People API and turns it into a
 * DorreraUser. run() builds an OAuth2 credential for the account's email with the profile and
 * email scopes, then fetches people/me. A result whose metadata type is PERSON is converted, saved
 * through DorreraUser.saveUser and handed to DorreraUser.deliver with the listener held by the
 * callbacks object. Null results, other object types, auth errors and any other exception are
 * logged and go to callback.fail().
 */
package me.dorrera.androidApp.data;

import android.accounts.Account;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.people.v1.People;
import com.google.api.services.people.v1.model.Person;

import java.text.ParseException;
import java.util.Arrays;

import logging.Logger;
import me.dorrera.androidApp.R;

final class GooglePersonLoader implements Runnable {
    /**
     * Shared callbacks object: it supplies the Context for the credential and the app name, and it
     * holds the listener that is cleared after delivery.
     */
    private final DorreraUser.GoogleLoginCallbacks callback;
    private final GoogleSignInAccount account;

    GooglePersonLoader(DorreraUser.GoogleLoginCallbacks callback, GoogleSignInAccount account) {
        this.callback = callback;
        this.account = account;
    }

    @Override
    public final void run() {
        // The execute() call below is a blocking network request, so run() does network I/O on
        // whatever thread invokes it.
        final HttpTransport transport = AndroidHttp.newCompatibleTransport();
        final JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        final GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(callback.context,
                Arrays.asList(new String[]{"https://www.googleapis.com/auth/userinfo.profile",
                        "https://www.googleapis.com/auth/userinfo.email"}))
                .setSelectedAccount(new Account(account.getEmail(), "com.google"));
        final People service = new People.Builder(transport, jsonFactory, credential)
                .setApplicationName(callback.context.getString(R.string.app_name)).build();

        final Person me;
        try {
            me = service.people().get("people/me").execute();

            if (me == null) {
                Logger.e("google person not returned");
                callback.fail();
            } else if ("PERSON".equals(me.getMetadata().getObjectType())) {
                DorreraUser user = null;
                try {
                    user = DorreraUser.fromGoogle(account, me);
                } catch (ParseException e) {
                    Logger.e("google person not returned");
                }

                // A null user, left null when fromGoogle throws, or a user without a provider is
                // neither saved nor delivered.
                if (user != null && user.provider != null) {
                    // save
                    DorreraUser.saveUser(callback.context, user);

                    // callback
                    DorreraUser.deliver(callback.callback, user);
                    // Drops the listener reference from the shared callbacks object once the user
                    // has been handed to it.
                    callback.callback = null;
                }

                callback.fail();
            } else {
                Logger.w(new IllegalArgumentException("google page account not accepted " + account.getId()),
                              "google page account not accepted");
                callback.fail();
            }
        } catch (UserRecoverableAuthIOException e) {
            Logger.e(e, "permission denied!!!");
            callback.fail();
        } catch (Exception e) {
            Logger.e(e, "error loading person/me");
            callback.fail();
        }
    }
}
