/*
 * Hosts the main screen, where a bottom navigation bar is bound to the NavController and
 * reselecting a tab returns its content to the top. Sign-in state from AppSession drives the rest
 * of the screen. A signed-in user gets a crash-report id, has migrations run and starts a consent
 * info update. That update leads to loading the consent form, which is shown if consent is
 * required, and otherwise ads are initialised. Each dismissal reloads the form, and a signed-out
 * user is sent to the login screen. The user observer pings the API when the last stored ping is
 * over a day old, and it downloads maps when the map list changes.
 */
package me.dorrera.androidApp

import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.MenuItem

import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import androidx.recyclerview.widget.RecyclerView

import app.common.core.extensions.RetrofitCallback
import app.common.core.extensions.livedata.IntLiveData
import app.common.core.session.AppSession
import app.common.core.ui.RemoteConfigListener
import app.common.core.work.Migrations
import app.core.common.api.ServiceLocator
import app.core.common.helpers.AppPreferences
import app.shared.core.extensions.getColorCompat

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.crashlytics.FirebaseCrashlytics

import me.dorrera.androidApp.models.Ads
import me.dorrera.androidApp.models.firestore.User
import me.dorrera.androidApp.models.remote.RemoteConfig

import retrofit2.Call

import timber.log.Timber

class MainActivity : AppCompatActivity(R.layout.activity_main), BottomNavigationView.OnNavigationItemReselectedListener,
    ConsentForm.OnConsentFormDismissedListener, ConsentInformation.OnConsentInfoUpdateSuccessListener,
    ConsentInformation.OnConsentInfoUpdateFailureListener, UserMessagingPlatform.OnConsentFormLoadSuccessListener,
    UserMessagingPlatform.OnConsentFormLoadFailureListener {
    /**
     * Lazy, so getConsentInformation receives the activity only on first use, not during
     * construction.
     */
    val consentInformation: ConsentInformation by lazy { UserMessagingPlatform.getConsentInformation(this) }
    /**
     * Kept so that a new ping cancels any still pending call before replacing it.
     */
    var pingCall: Call<Unit>? = null
    /**
     * The previous emission of the user observer, compared with the next one to detect a changed
     * map list. It is null before the first emission.
     */
    var lastUser: User? = null

    /**
     * findViewById returns null when the matching fragment's view is not in the hierarchy, so the
     * safe calls below then do nothing.
     */
    override fun onNavigationItemReselected(item: MenuItem) {
        when (item.itemId) {
            R.id.contributeFragment -> {
                recyclerView(R.id.contribute_rv)?.scrollToPosition(0)
            }
            R.id.mySuggestionsFragment -> {
                recyclerView(R.id.my_suggestions_rv)?.scrollToPosition(0)
            }
            R.id.leaderboardFragment -> {
                nestedScrollView(R.id.leaderboard_scroll_view)?.smoothScrollTo(0, 0)
            }
            R.id.homeFragment -> {
                nestedScrollView(R.id.home_scroll_view)?.smoothScrollTo(0, 0)
                // Home also expands its app bar, so a collapsed header becomes visible again along
                // with the top of the content.
                appBarLayout(R.id.home_app_bar)?.setExpanded(true)
            }
            R.id.settingsFragment -> {
                nestedScrollView(R.id.settings_scroll_view)?.smoothScrollTo(0, 0)
            }
        }
    }

    private fun nestedScrollView(@IdRes id: Int): NestedScrollView? = findViewById<NestedScrollView>(id)
    private fun appBarLayout(@IdRes id: Int): AppBarLayout? = findViewById<AppBarLayout>(id)
    private fun recyclerView(@IdRes id: Int): RecyclerView? = findViewById<RecyclerView>(id)
    private fun bottomNavigationView(@IdRes id: Int): BottomNavigationView? =
        findViewById<BottomNavigationView>(id)

    override fun onConsentFormLoadSuccess(consentForm: ConsentForm) {
        logConsentStatus("onConsentFormLoadSuccess")
        // Only a required consent leads to showing the form; any other status initialises ads directly.
        if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
            // The form reports its dismissal, with or without error, to onConsentFormDismissed.
            consentForm.show(this, this)
        } else {
            Ads.init(this)
        }
    }

    /**
     * Every dismissal, with or without error, loads a fresh form; onConsentFormLoadSuccess then
     * checks the status again and shows it or initialises ads.
     */
    override fun onConsentFormDismissed(formError: FormError?) {
        logConsentFormError("onConsentFormDismissed", formError)
        showConsentForm()
    }

    override fun onConsentInfoUpdateSuccess() {
        logConsentStatus("onConsentInfoUpdateSuccess")
        // When a form is available it is loaded, and onConsentFormLoadSuccess decides whether to
        // show it. Otherwise ads start at once.
        if (consentInformation.isConsentFormAvailable) {
            showConsentForm()
        } else {
            Ads.init(this)
        }
    }

    /**
     * Failures are only logged, so on these paths Ads.init is never reached.
     */
    override fun onConsentInfoUpdateFailure(formError: FormError?) {
        logConsentFormError("onConsentInfoUpdateFailure", formError)
    }

    override fun onConsentFormLoadFailure(formError: FormError?) {
        logConsentFormError("onConsentFormLoadFailure", formError)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appPreferences = AppPreferences.getInstance(this)
        val migrations = Migrations.getInstance(this)
        val consentRequestParameters = ConsentRequestParameters.Builder().build()

        val navHostFragment = supportFragmentManager.findFragmentById(R.id.main_fragment_container) as NavHostFragment
        val navController = navHostFragment.navController
        val bottomNavigationView = bottomNavigationView(R.id.main_bottom_navigation)!!

        // Bottom navigation follows the NavController and keeps the selected item in sync
        NavigationUI.setupWithNavController(bottomNavigationView, navController)

        // Reselection is handled by onNavigationItemReselected.
        bottomNavigationView.setOnNavigationItemReselectedListener(this)

        // Badge of the suggestions tab
        val mySuggestionsBadge = bottomNavigationView.getOrCreateBadge(R.id.mySuggestionsFragment)
        mySuggestionsBadge.backgroundColor = getColorCompat(R.color.red)
        // No saved state: its restore would put a new, shown badge (Material 1.2.1 keeps no
        // visibility) in place of this one, which the observer below keeps hidden at 0.
        bottomNavigationView.isSaveEnabled = false

        AppSession.firebaseUser.observe(this) { firebaseUser ->
            if (firebaseUser != null) {
                // User is signed in according to app's session
                FirebaseCrashlytics.getInstance().setUserId(firebaseUser.uid)

                // One-time migration tasks running here
                migrations.backgroundRun(
                    firebaseUser.uid,
                    appPreferences.preferences.getInt("firestoreVersion", 0)
                )
                // This runs on every non-null emission, so each sign-in restarts the consent flow
                // from the info update.
                consentInformation.requestConsentInfoUpdate(this, consentRequestParameters, this, this)
            } else {
                // Sets an empty crash-report user id while signed out.
                FirebaseCrashlytics.getInstance().setUserId("")
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
        AppSession.user.observe(this) { user ->
            Timber.d("user = $user")
            if (user != null) {
                val currentTimeMillis = System.currentTimeMillis()
                // The timestamp is taken before the call and stored only inside the callback. For
                // example, a ping stored at 1,000 ms allows the next one once now is above 1,000 +
                // 86,400,000 = 86,401,000 ms.
                if (appPreferences.getLong("called.ping") < currentTimeMillis - DateUtils.DAY_IN_MILLIS) {
                    pingCall?.cancel()
                    pingCall = ServiceLocator.api.ping()
                    pingCall?.enqueue(RetrofitCallback<Unit> {
                        appPreferences.putLong("called.ping", currentTimeMillis)
                    })
                }
                // The != check uses equals. Because lastUser starts as null, the first non-null
                // user always downloads every map, and any later difference downloads the whole
                // list again.
                if (user.services.maps != lastUser?.services?.maps) {
                    user.services.maps.forEach { map: User.Services.Map ->
                        migrations.downloadMap(map)
                    }
                }
            }
            // Updated even for null, so a user arriving after sign-out is treated like a first
            // emission.
            lastUser = user
        }
        AppSession.userPublic.observe(this) {
            // just a safe empty Observer
            Timber.d("just a safe empty Observer in ${javaClass.simpleName}")
        }
        // The badge observer receives the Int that IntLiveData provides for the recentSuggestions
        // preference, with 0 given as the default.
        IntLiveData(appPreferences.preferences, "recentSuggestions", 0)
            .observe(this, MySuggestionsBadgeObserver(mySuggestionsBadge))
        appPreferences.putLong("dismissed.v4_notification")
        RemoteConfig.INSTANCE.getAllFromRemote(RemoteConfigListener(supportFragmentManager, appPreferences))
    }

    // Loads the consent form; the result arrives in onConsentFormLoadSuccess or onConsentFormLoadFailure
    fun showConsentForm() {
        UserMessagingPlatform.loadConsentForm(this, this, this)
    }

    /**
     * A null error logs nothing, so a dismissal without error leaves no error line.
     */
    fun logConsentFormError(method: String, formError: FormError?) {
        formError?.let {
            Timber.e("$method: ${it.message} (errorCode: ${it.errorCode})")
        }
    }

    /**
     * Debug trace of the current consent status and form availability, prefixed with the calling
     * callback's name.
     */
    fun logConsentStatus(methodName: String) {
        Timber.d("$methodName: consentStatus = ${consentInformation.consentStatus}, isConsentFormAvailable = ${consentInformation.isConsentFormAvailable}")
    }
}
