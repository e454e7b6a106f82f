/*
 * Fetches the signed-in account's own profile from the People API, using an OAuth2 credential
 * bound to the account's email, and reports the outcome to the onboarding activity. execute blocks
 * on the network, so run belongs on a background thread, and every UI change is posted with
 * runOnUiThread. A profile of object type PERSON becomes a DorreraUser that is set on the activity
 * before the drawer is built. A null result, any other object type, a parse error, a
 * consent-required error and other I/O errors each post their own handling.
 */
package me.dorrera.androidApp;

import android.accounts.Account;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.people.v1.People;
import com.google.api.services.people.v1.model.Person;

import java.io.IOException;
import java.text.ParseException;
import java.util.Arrays;

import me.dorrera.androidApp.data.DorreraUser;
import timber.log.Timber;

final class GoogleProfileLoader implements Runnable {
    private final OnboardingActivity activity;
    private final GoogleSignInAccount account;

    GoogleProfileLoader(OnboardingActivity activity, GoogleSignInAccount account) {
        this.activity = activity;
        this.account = account;
    }

    public final void run() {
        Person person;
        OnboardingActivity activity = this.activity;
        GoogleSignInAccount account = this.account;
        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        // If the profile and email scopes have not been granted yet, execute throws
        // UserRecoverableAuthIOException, which is handled below.
        GoogleAccountCredential cred = GoogleAccountCredential.usingOAuth2(activity, Arrays.asList(new String[]{"https://www.googleapis.com/auth/userinfo.profile", "https://www.googleapis.com/auth/userinfo.email"})).setSelectedAccount(new Account(account.getEmail(), "com.google"));
        People.Builder b = new People.Builder(transport, JacksonFactory.getDefaultInstance(), cred).setApplicationName(activity.getString(R.string.app_name));
        // In runs and tests the system property "dorrera.server.url" names the local server that
        // stands in for every host, as in Request.
        String localServer = System.getProperty("dorrera.server.url");
        if (localServer != null) b.setRootUrl(localServer + "/" + People.DEFAULT_ROOT_URL.substring(People.DEFAULT_ROOT_URL.indexOf("://") + 3));
        People google = b.build();
        try {
            // people/me asks for the profile of the account the credential belongs to.
            person = (Person) google.people().get("people/me").execute();
            if (person == null) {
                Timber.e("google person not returned");
                activity.runOnUiThread(new ShowGenericLoginErrorTask(activity));
            } else if ("PERSON".equals(person.getMetadata().getObjectType())) {
                DorreraUser googleUser = DorreraUser.fromGoogle(account, person);
                // The user is built here on the worker thread. It is assigned and the drawer is
                // set up on the UI thread, in that order, so setupDrawer sees the new user.
                activity.runOnUiThread(() -> {
                    activity.user = googleUser;
                    activity.setupDrawer();
                });
            } else {
                Timber.w(new IllegalArgumentException("google page account not accepted " + account.getId()), "google page account not accepted");
                activity.runOnUiThread(new ShowPlusPageErrorTask(activity));
            }
        } catch (ParseException e) {
            Timber.e(e, "google person not returned");
            activity.runOnUiThread(new ShowPersonLoginErrorTask(activity));
        } catch (UserRecoverableAuthIOException e2) {
            Timber.e(e2, "user recoverable exception");
            activity.runOnUiThread(() -> {
                // The login is tapped again once consent is given.
                activity.dismissProgress();
                activity.startActivity(e2.getIntent());
            });
        } catch (IOException e3) {
            Timber.e(e3, "error loading person/me");
            activity.runOnUiThread(new ShowNetworkLoginErrorTask(activity));
        }
    }
}
