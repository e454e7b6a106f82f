/*
 * Lets the user choose a venue near a location and bind a network, given by MAC, SSID and
 * protection extras, to it. The location comes from the intent or the last stored location, and
 * without one no search is sent. Text changes, onStart and the menu setup each lead to
 * setupDrawer, which submits a venue search. Its result arrives in onResult, and switchView
 * cross-fades between the progress bar, the message and the list. The confirm button slides in
 * while a venue is selected; pressing it stores a bind, submits an add request and, on success,
 * sends a bind event and finishes with OK.
 */
package me.dorrera.androidApp;

import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.core.view.ViewCompat;
import androidx.appcompat.app.ActionBar;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.api.RequestToken;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.data.StoredLocation;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.ApiFoursquareVenuesSearch;
import me.dorrera.androidApp.requests.ApiWimapFoursquareAdd;
import me.dorrera.androidApp.requests.data.FoursquareVenue;
import me.dorrera.androidApp.requests.data.WimapVenueBind;
import me.dorrera.androidApp.system.GamificationEventSender;
import me.dorrera.androidApp.system.LocationTracker;
import me.dorrera.androidApp.view.EditTextKeyboardDetection;
import me.dorrera.processing.CacheLocation;

public class PickerVenueActivity extends NavigationDrawerActivity implements TextWatcher, View.OnClickListener,
    AdapterView.OnItemClickListener, TextView.OnEditorActionListener, ApiResultCallback {
  /**
   * Search centre; it stays null when neither the intent nor LocationTracker gives one, which
   * disables searching.
   */
  private LatLng location;

  private EditTextKeyboardDetection searchField;

  private ListView listView;
  private VenueAdapter adapter;
  private TextView messageText;
  private ProgressBar progressBar;
  private TextView confirmButton;

  private String mac;
  private String ssid;
  private String protection;

  private Runnable searchRunnable;
  /**
   * Only the latest token of each kind is kept, so onResult handles only the response to the
   * newest request of that kind.
   */
  private RequestToken searchRequest;
  private RequestToken addRequest;

  /**
   * The view most recently faded in, which lets onTextChanged fade out whichever view is showing.
   */
  private View currentView;
  private int buttonHeight;

  /**
   * Cross-fades from oldView to newView, and does nothing when the two are the same or newView is
   * already current. The view fading out is set to GONE when its fade ends, through FadeListener.
   * Each view has a single animator, so a new listener replaces any earlier FadeListener on that
   * view.
   */
  private synchronized void switchView(View oldView, View newView) {
    if (oldView != newView) {
      if (currentView != newView) {
        if (oldView != null) {
          oldView.animate()
              .setListener(new FadeListener(oldView, false))
              .alpha(0);
        }
        if (newView != null) {
          newView.setAlpha(0);
          newView.setVisibility(View.VISIBLE);
          currentView = newView;

          newView.animate()
              .setListener(new FadeListener(newView, true))
              .alpha(1);
        }
      }
    }
  }

  private final class FadeListener extends AnimatorListenerAdapter {
    private View view;
    private boolean showing;

    public FadeListener(View view, boolean showing) {
      this.view = view;
      this.showing = showing;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
      if (!showing) {
        view.setVisibility(View.GONE);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    trackScreen("picker_venue");

    setContentView(R.layout.activity_picker_venue);
    setupToolbar();
    overridePendingTransition(0, 0);

    ActionBar actionBar = getDelegate().getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowTitleEnabled(false);
    }
    toolbar.setNavigationIcon(null);

    messageText = (TextView) findViewById(R.id.picker_venue_text);
    progressBar = (ProgressBar) findViewById(R.id.picker_venue_progress);
    confirmButton = (TextView) findViewById(R.id.picker_venue_button);
    listView = (ListView) findViewById(R.id.picker_venue_list);
    listView.setAdapter(adapter = new VenueAdapter(this));
    listView.setOnItemClickListener(this);

    View footer = LayoutInflater.from(this).inflate(R.layout.list_picker_venue_foursquare, null);
    // The footer is added as not selectable, so tapping it does not reach onItemClick.
    listView.addFooterView(footer, null, false);

    // The confirm button moves down by this height, which is one small list row, to slide off
    // screen.
    buttonHeight = getResources().getDimensionPixelSize(R.dimen.height_list_1_row_small);

    Intent intent = getIntent();
    mac = intent.getStringExtra("picker_venue_mac");
    ssid = intent.getStringExtra("picker_venue_ssid");
    protection = intent.getStringExtra("picker_venue_protection");
    location = intent.getParcelableExtra("picker_venue_location");

    if (intent.getBooleanExtra("from_notification", false)) {
      trackEvent("notification_connected", "click", "bind");
    }

    if (location == null) {
      StoredLocation sloc = LocationTracker.getStoredLocation();
      if (sloc != null) {
        location = sloc.geolocation.toLatLng();
      }
    }

    if (location != null) {
      // With a location, the progress bar shows until the first search result arrives; without
      // one, nothing is faded in.
      switchView(null, progressBar);
    }

    assert confirmButton != null;
    confirmButton.setOnClickListener(this);
    // No venue is selected yet, so this first call sets the confirm text and slides the button
    // out.
    updateProfileTip();

    // The delayed search simply runs setupDrawer, which reads the current field text at run time.
    searchRunnable = () -> setupDrawer();
  }

  @Override
  protected int getCurrentSection() {
    return -1;
  }

  @Override
  protected void onPause() {
    super.onPause();

    try {
      InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
    } catch (Exception ex) {
      // hiding the keyboard is best effort
    }
    searchField.removeCallbacks(searchRunnable);
    if (isFinishing()) {
      overridePendingTransition(0, 0);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();

    if (location != null) {
      // Each return to the foreground reruns the search with the current text.
      setupDrawer();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);

    getMenuInflater().inflate(R.menu.activity_picker_venue, menu);

    MenuItem searchItem = menu.findItem(R.id.menu_search);
    searchItem.setActionView(R.layout.action_bar_picker_venue);
    View view = searchItem.getActionView();
    searchField = (EditTextKeyboardDetection) view.findViewById(R.id.action_bar_search);
    searchField.setHint(R.string.picker_venue_type_a_venue);

    searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
      @Override
      public boolean onMenuItemActionExpand(MenuItem item) {
        // Returning true lets the search view expand.
        return true;
      }

      @Override
      public boolean onMenuItemActionCollapse(MenuItem item) {
        finishPicking(false);
        // Returning false keeps the view expanded while finishPicking closes the activity.
        return false;
      }
    });
    searchField.addTextChangedListener(this);
    searchField.setOnEditorActionListener(this);
    searchItem.expandActionView();

    if (location != null) {
      setupDrawer();
    }
    return true;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Without a location no search is sent.
    if (location == null) {
      return;
    }
    // Whichever view is showing fades to the progress bar, and the list is cleared right away so
    // stale venues cannot be selected.
    switchView(currentView, progressBar);

    adapter.setVenues(null);
    updateProfileTip();
    // Clearing the token makes onResult ignore the answer to the previous search.
    searchRequest = null;

    searchField.removeCallbacks(searchRunnable);
    // The search waits 500 ms after the last change, and each change restarts the wait.
    searchField.postDelayed(searchRunnable, 500);
  }

  @Override
  public void afterTextChanged(Editable s) {}

  final void setupDrawer() {
    // Index -1 is passed to toggleSelection before each new search is sent.
    adapter.toggleSelection(-1);

    String query = null;
    if (searchField != null && searchField.getText() != null) {
      query = searchField.getText().toString();
    }

    // The query is null when the menu has not been built yet, and empty when the field is empty.
    searchRequest = new ApiFoursquareVenuesSearch(Geolocation.fromLatLng(location), query, 8).submit(this);
  }

  private void finishPicking(boolean confirm) {
    FoursquareVenue venue = adapter.getSelectedVenue();
    int searchChars = searchField.getText().length();

    if (confirm && venue != null) {
      // The value is the number of typed characters; confirming after typing "Cafe" logs ok with
      // 4.
      trackEventWithValue("picker_venue", "ok", venue.name, searchChars);
      setResult(RESULT_OK);
    } else {
      trackEventWithValue("picker_venue", "cancel", null, searchChars);
      setResult(RESULT_CANCELED);
    }

    overridePendingTransition(0, 0);
    finish();
  }

  @Override
  public final void onResult(ApiResult result) {
    if (RequestManager.matches(searchRequest, result)) {
      if (result.disconnected) {
        messageText.setText(R.string.picker_venue_not_online);
        switchView(progressBar, messageText);
      } else if (result.isFailed()) {
        messageText.setText(R.string.picker_venue_error_occurred);
        switchView(progressBar, messageText);
      } else {
        List<FoursquareVenue> items = (List<FoursquareVenue>) result.getData();
        if (items.isEmpty()) {
          messageText.setText(R.string.picker_venue_empty_response);
          switchView(progressBar, messageText);
        } else {
          adapter.setVenues(items);
          messageText.setVisibility(View.GONE);
          switchView(progressBar, listView);
        }
      }
    } else if (RequestManager.matches(addRequest, result)) {
      // The token is cleared first, so updateProfileTip shows the confirm text again and onClick
      // accepts a new press after a failure.
      addRequest = null;
      if (result.success) {
        FoursquareVenue venue = adapter.getSelectedVenue();
        // The event uses the selected venue's own coordinates rather than the search location.
        Geolocation geolocation = Geolocation.of(venue.location.lat, venue.location.lng);
        String primaryCategory = venue.primaryCategory != null ? venue.primaryCategory.name : null;

        GamificationEventSender sender = GamificationEventSender.create(this);
        sender.sendBindEvent(primaryCategory, venue.id,
            venue.stats.checkinsCount, geolocation, ssid, mac, protection);

        Toast.makeText(this, R.string.picker_venue_toast_success, Toast.LENGTH_SHORT).show();

        finishPicking(true);
      } else {
        Toast.makeText(this, R.string.picker_venue_toast_failure, Toast.LENGTH_SHORT).show();
        updateProfileTip();
      }
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    adapter.toggleSelection(position);
    updateProfileTip();
  }

  @Override
  public void onClick(View view) {
    if (view == confirmButton) {
      if (addRequest == null) {
        // With no venue selected, the button acts as cancel.
        boolean cancel = adapter.getSelectedVenue() == null;
        if (cancel) {
          finishPicking(false);
        } else {
          DorreraUser user = DorreraUser.getCached(this);
          FoursquareVenue venue = adapter.getSelectedVenue();

          // The bind needs a selected venue, a cached user and the MAC from the intent; if any of
          // these is missing, the generic toast is shown instead.
          if (venue != null && user != null && mac != null) {
            WimapVenueBind bind = WimapVenueBind.fromVenue(user, mac, venue);

            CacheManager.getInstance(this).getStore(WimapVenueBind.class).insert(bind);
            // The picker_result file is deleted and then written, so it holds only the venue
            // picked now.
            CacheManager.getInstance(this).getStore(FoursquareVenue.class).setFile(CacheLocation.CACHE, "picker_result")
                .delete();
            CacheManager.getInstance(this).getStore(FoursquareVenue.class).setFile(CacheLocation.CACHE, "picker_result")
                .insert(venue);

            addRequest = new ApiWimapFoursquareAdd(bind).submit(this);

            // With addRequest set, the button text switches to the wait string while the request
            // runs.
            updateProfileTip();
          } else {
            Toast.makeText(PickerVenueActivity.this, "Something went wrong. Please try again later.", Toast.LENGTH_SHORT).show();
          }
        }
      }
    }
  }

  // Updates the confirm button text and slides it out when no venue is selected
  private void updateProfileTip() {
    if (addRequest != null) {
      confirmButton.setText(R.string.picker_venue_wait);
    } else {
      confirmButton.setText(R.string.picker_venue_confirm);
    }

    // The button stays only while a venue is selected, so toggling the selection off slides it
    // away.
    boolean hideButton = adapter.getSelectedVenue() == null;
    if (hideButton) {
      // Clicks and focus are turned off in onAnimationStart. onAnimationEnd sets GONE only if
      // onAnimationCancel has not run, so an interrupted hide cannot remove a button that is
      // being shown again.
      ViewCompat.animate(confirmButton)
          .translationY(buttonHeight)
          .setListener(new ViewPropertyAnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(View view) {
              confirmButton.setClickable(false);
              confirmButton.setFocusable(false);
            }

            @Override
            public void onAnimationEnd(View view) {
              if (!cancelled) {
                view.setVisibility(View.GONE);
              }
            }

            @Override
            public void onAnimationCancel(View view) {
              cancelled = true;
            }
          });
    } else {
      ViewCompat.animate(confirmButton).translationY(0).setListener(new ViewPropertyAnimatorListenerAdapter() {
        private boolean cancelled;

        @Override
        public void onAnimationStart(View view) {
          // A hidden button is first moved down by buttonHeight and made visible, so it enters
          // from below. It becomes clickable only in onAnimationEnd, and only if onAnimationCancel
          // has not run.
          if (confirmButton.getVisibility() != View.VISIBLE) {
            confirmButton.setTranslationY(buttonHeight);
            confirmButton.setVisibility(View.VISIBLE);
          }
        }

        @Override
        public void onAnimationEnd(View view) {
          if (!cancelled) {
            confirmButton.setClickable(true);
            confirmButton.setFocusable(true);
          }
        }

        @Override
        public void onAnimationCancel(View view) {
          cancelled = true;
        }
      });
    }
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // The keyboard's action key searches at once instead of waiting the 500 ms delay.
    setupDrawer();
    return true;
  }

}
