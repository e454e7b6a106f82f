package me.dorrera.androidApp

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Looper
import android.text.format.DateUtils
import android.view.MenuItem
import android.webkit.WebView

import androidx.annotation.IdRes
import androidx.core.widget.NestedScrollView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView

import app.common.core.data.ApiClient
import app.common.core.data.AppPreferences
import app.common.core.extensions.RetrofitCallback
import app.common.core.extensions.livedata.IntLiveData
import app.common.core.session.AppSession
import app.common.core.ui.RemoteConfigListener
import app.common.core.utils.getColorCompat
import app.common.core.work.Migrations

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView

import i.b.c.h_2
import i.p.q_2

import j.e.b.c.g.i.a1
import j.e.b.c.g.i.c1
import j.e.b.c.g.i.f0
import j.e.b.c.g.i.s_2
import j.e.b.c.g.i.v
import j.e.b.c.g.i.w
import j.e.b.c.g.i.x1
import j.e.b.c.g.i.y
import j.e.b.e.a
import j.e.b.e.e_2
import j.e.b.e.f

import j.e.e.q.r_2

import java.lang.ref.WeakReference

import me.dorrera.androidApp.models.Ads
import me.dorrera.androidApp.models.firestore.User
import me.dorrera.androidApp.models.firestore.UserPublic
import me.dorrera.androidApp.models.remote.RemoteConfig

import n.l_2

class MainActivity : h_2(R.layout.activity_main), BottomNavigationView.a,
    a.a_2, j.e.b.e.b.b_2, j.e.b.e.b.a, f, e_2 {
    /**
     * Created on first use, which happens only after onCreate, so the activity is already usable
     * as a context.
     */
    val consentInformation: j.e.b.e.b by lazy { a1.a(this).b() }
    var pingCall: r.b<l_2>? = null
    var lastUser: User? = null

    /**
     * Reselecting a tab scrolls it back to the top; views are looked up by id and may be absent,
     * so every call is null-safe.
     */
    override fun A(item: MenuItem) {
        when (item.itemId) {
            R.id.contributeFragment -> {
                recyclerView(R.id.contribute_rv)?.l0(0)
            }
            R.id.mySuggestionsFragment -> {
                recyclerView(R.id.my_suggestions_rv)?.l0(0)
            }
            R.id.leaderboardFragment -> {
                nestedScrollView(R.id.leaderboard_scroll_view)?.C(0, 0)
            }
            R.id.homeFragment -> {
                nestedScrollView(R.id.home_scroll_view)?.C(0, 0)
                appBarLayout(R.id.home_app_bar)?.setExpanded(true)
            }
            R.id.settingsFragment -> {
                nestedScrollView(R.id.settings_scroll_view)?.C(0, 0)
            }
        }
    }

    private fun nestedScrollView(@IdRes id: Int): NestedScrollView? = findViewById<NestedScrollView>(id)
    private fun appBarLayout(@IdRes id: Int): AppBarLayout? = findViewById<AppBarLayout>(id)
    private fun recyclerView(@IdRes id: Int): RecyclerView? = findViewById<RecyclerView>(id)
    private fun bottomNavigationView(@IdRes id: Int): BottomNavigationView? =
        findViewById<BottomNavigationView>(id)

    override fun f(consentForm: a?) {
        logConsentStatus("onConsentFormLoadSuccess")
        // Only status 2 leads to showing the form; any other status initialises ads directly.
        if (consentInformation.c() == 2) {
            if (consentForm != null) {
                val form = consentForm as s_2
                // Throws before the once-only flag is touched, so a later call on the main thread
                // can still show this form.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    throw IllegalStateException("Method must be call on main thread.")
                }
                // The form can be shown only once; failures are reported as a dismissal with an error
                val error: x1
                // Only the first call flips the flag; any repeat ends in error code 3 and goes
                // through O like a dismissal.
                if (!form.h.compareAndSet(false, true)) {
                    error = x1(3, "ConsentForm#show can only be invoked once.")
                } else {
                    val lifecycleCallbacks = j.e.b.c.g.i.x(form, this)
                    form.a.registerActivityLifecycleCallbacks(lifecycleCallbacks)
                    form.k.set(lifecycleCallbacks)
                    form.b.a = this
                    val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
                    dialog.setContentView(form.g)
                    // Not cancelable, so the back key cannot close the form without a choice.
                    dialog.setCancelable(false)
                    val dialogWindow = dialog.window
                    if (dialogWindow != null) {
                        // Full-screen in both dimensions over a transparent background.
                        dialogWindow.setLayout(-1, -1)
                        dialogWindow.setBackgroundDrawable(ColorDrawable(0))
                        form.j.set(this)
                        dialog.show()
                        form.f = dialog
                        // Returning here keeps the error path below for a null window only.
                        return
                    }
                    error = x1(3, "Activity with null windows is passed in.")
                }
                O(error.a())
            }
        } else {
            Ads.init(this)
        }
    }

    /**
     * Every dismissal, with or without error, loads a fresh form; f then checks the status again
     * and shows it or initialises ads.
     */
    override fun O(formError: j.e.b.e.d?) {
        logConsentFormError("onConsentFormDismissed", formError)
        showConsentForm()
    }

    override fun I() {
        logConsentStatus("onConsentInfoUpdateSuccess")
        // Without an available form, ads start without any consent form.
        if (consentInformation.a()) {
            showConsentForm()
        } else {
            Ads.init(this)
        }
    }

    /**
     * Failures are only logged; ads are not initialised on this path.
     */
    override fun x(formError: j.e.b.e.d?) {
        logConsentFormError("onConsentInfoUpdateFailure", formError)
    }

    override fun z(formError: j.e.b.e.d?) {
        logConsentFormError("onConsentFormLoadFailure", formError)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appPreferences = AppPreferences.getInstance(this)
        val migrations = Migrations.getInstance(this)
        val consentRequestParameters = j.e.b.e.c(j.e.b.e.c.a(), null)

        // The container must hold a NavHostFragment, otherwise the cast throws.
        val navHostFragment = X().H(R.id.main_fragment_container) as NavHostFragment
        val navController = navHostFragment.f1()
        // The layout must contain this view; a missing one fails here.
        val bottomNavigationView = bottomNavigationView(R.id.main_bottom_navigation)!!

        // Bottom navigation follows the NavController and keeps the selected item in sync
        bottomNavigationView.setOnNavigationItemSelectedListener(i.u.z.a(navController))
        val destinationListener = i.u.z.b(WeakReference(bottomNavigationView), navController)
        // If the controller already has an entry, the listener gets the last one now, so the
        // selected item matches before any later change.
        if (!navController.h.isEmpty()) {
            val lastEntry = navController.h.peekLast()
            destinationListener.a(navController, lastEntry.g, lastEntry.h)
        }
        navController.l.add(destinationListener)

        // Reselection is handled by A.
        bottomNavigationView.setOnNavigationItemReselectedListener(this)

        // Badge of the suggestions tab, created on first use
        val menuView = bottomNavigationView.h
        menuView.e(R.id.mySuggestionsFragment)
        // The badge is stored by item id, so later lookups reuse the same instance.
        var badge: j.e.b.d.e.a? = menuView.D.get(R.id.mySuggestionsFragment)
        if (badge == null) {
            badge = j.e.b.d.e.a.b(menuView.context)
            menuView.D.put(R.id.mySuggestionsFragment, badge)
        }
        menuView.e(R.id.mySuggestionsFragment)
        var badgeItemView: j.e.b.d.h.b? = null
        val itemViews = menuView.r
        // With no item views yet, the badge is stored but not attached here.
        if (itemViews != null) {
            for (itemView in itemViews) {
                if (itemView.id == R.id.mySuggestionsFragment) {
                    badgeItemView = itemView
                    break
                }
            }
        }
        badgeItemView?.setBadge(badge)
        val mySuggestionsBadge: j.e.b.d.e.a = badge
        mySuggestionsBadge.h(getColorCompat(R.color.red))

        AppSession.firebaseUser.h(this, q_2<r_2?> { firebaseUser ->
            if (firebaseUser != null) {
                // User is signed in according to app's session
                j.e.b.d.a.I(j.e.e.f0.a.a).a(firebaseUser.U())

                // One-time migration tasks running here
                migrations.backgroundRun(
                    firebaseUser.U(),
                    appPreferences.sharedPreferences.getInt("firestoreVersion", 0)
                )
                // The consent check is requested only for a signed-in user.
                consentInformation.b(this, consentRequestParameters, this, this)
            } else {
                j.e.b.d.a.I(j.e.e.f0.a.a).a("")
                startActivity(Intent(this, LoginActivity::class.java))
            }
        })
        AppSession.user.h(this, q_2<User?> { user ->
            s.a.a.d.a("user = $user")
            if (user != null) {
                val currentTimeMillis = System.currentTimeMillis()
                // Pings at most once a day: last stored ping at T, now T+23h is skipped, T+25h is
                // sent.
                if (appPreferences.getLong("called.ping") < currentTimeMillis - DateUtils.DAY_IN_MILLIS) {
                    // Any earlier call still pending is cancelled so at most one ping is running.
                    pingCall?.cancel()
                    pingCall = ApiClient.service.ping()
                    pingCall?.S(RetrofitCallback<l_2> {
                        // The stored time is when the request started, and it is written only from
                        // the callback.
                        appPreferences.putLong("called.ping", currentTimeMillis)
                    })
                }
                // The first user compares against null, so all maps download; later only a changed
                // list downloads them again.
                if (user.services.maps != lastUser?.services?.maps) {
                    user.services.maps.forEach { map: User.Services.Map ->
                        migrations.downloadMap(map)
                    }
                }
            }
            // Also set to null on sign-out, so the next signed-in user downloads all maps again.
            lastUser = user
        })
        AppSession.userPublic.h(this,
            q_2<UserPublic?> {
                // just a safe empty Observer
                s.a.a.d.a("just a safe empty Observer in ${javaClass.simpleName}")
            }
        )
        // The badge count follows the "recentSuggestions" preference, 0 when unset.
        IntLiveData(appPreferences.sharedPreferences, "recentSuggestions", 0)
            .h(this, MySuggestionsBadgeObserver(mySuggestionsBadge))
        appPreferences.putLong("dismissed.v4_notification")
        RemoteConfig.getAllFromRemote(RemoteConfigListener(X(), appPreferences))
    }

    // Loads the consent form; the result arrives in f() or z()
    fun showConsentForm() {
        val consentFormLoader: y = a1.a(this).c()
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw IllegalStateException("Method must be call on main thread.")
        }
        val formContent = consentFormLoader.b.get()
        // Reported through z, so it is only logged.
        if (formContent == null) {
            z(x1(3, "No available form can be built.").a())
        } else {
            val form: s_2 = consentFormLoader.a.a().b(formContent).a().c.a()
            val formView = form.e.a()
            form.g = formView
            formView.setBackgroundColor(0)
            formView.settings.javaScriptEnabled = true
            formView.webViewClient = f0(formView, null)
            form.i.set(w(this, this, null))
            val webView: WebView = form.g
            val content = form.d
            webView.loadDataWithBaseURL(content.a, content.b, "text/html", "UTF-8", null)
            c1.a.postDelayed(v(form), 10000L)
        }
    }

    fun logConsentFormError(method: String, formError: j.e.b.e.d?) {
        formError?.let {
            s.a.a.d.b("$method: ${it.b} (errorCode: ${it.a})")
        }
    }

    fun logConsentStatus(methodName: String) {
        s.a.a.d.a("$methodName: consentStatus = ${consentInformation.c()}, isConsentFormAvailable = ${consentInformation.a()}")
    }
}
