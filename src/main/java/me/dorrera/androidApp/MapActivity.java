/*
 * Runs the screen that maps Wi-Fi networks. It searches the visible area or a picked city, pins
 * each network by status, pages through them in a bottom list sheet, and offers a city sheet with
 * a network count and an offline download. Nothing map-related can run until getMapAsync in
 * onCreate reaches onMapReady, which stores googleMap and starts the first search from the intent,
 * the stored location or an offline city. Requests are submitted with this activity as callback
 * and their tokens are kept in fields, so onResult routes each answer by the token it matches; a
 * city search chains reverse geocode, filter and count requests in that order. Shared state
 * decides how later calls behave: loading, reverseGeocode (set only by a geocode result),
 * storedCity (non-null in offline mode) and sheetExpanded.
 */
package me.dorrera.androidApp;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.net.Uri;
import android.provider.Settings;
import android.preference.PreferenceManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.core.view.ViewPropertyAnimatorUpdateListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.TextViewCompat;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import androidx.viewpager.widget.ViewPager;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import app.shared.core.util.FeedbackUtils;
import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.api.RequestToken;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.cache.GeoMath;
import me.dorrera.androidApp.cache.Geobounds;
import me.dorrera.androidApp.cache.Geolocation;
import me.dorrera.androidApp.data.StoredLocation;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.data.WimapStoredCity;
import me.dorrera.androidApp.offline.MapTileProvider;
import me.dorrera.androidApp.offline.OfflineCityManager;
import me.dorrera.androidApp.requests.ApiCitymapperCoverage;
import me.dorrera.androidApp.requests.ApiGoogleMapsReverseGeocode;
import me.dorrera.androidApp.requests.ApiUberProducts;
import me.dorrera.androidApp.requests.ApiWimapFindCount;
import me.dorrera.androidApp.requests.ApiWimapFindFilter;
import me.dorrera.androidApp.requests.ApiWimapFindMac;
import me.dorrera.androidApp.requests.data.CitymapperCoverage;
import me.dorrera.androidApp.requests.data.GoogleReverseGeocode;
import me.dorrera.androidApp.requests.data.UberProduct;
import me.dorrera.androidApp.requests.data.DorreraPartialGeocode;
import me.dorrera.androidApp.requests.data.TimedOffer;
import me.dorrera.androidApp.requests.data.WimapCount;
import me.dorrera.androidApp.requests.data.WimapNetwork;
import me.dorrera.androidApp.system.LocationTracker;
import me.dorrera.androidApp.util.TutorialHelper;
import me.dorrera.androidApp.view.FrameLayoutTouch;
import me.dorrera.connection.ConnectionCallback;
import me.dorrera.connection.ConnectionManager;
import me.dorrera.connection.model.ConnectionEvent;
import me.dorrera.processing.CacheLocation;
import me.dorrera.util.ContextUtils;
import me.dorrera.util.StringUtils;
import logging.Logger;

public class MapActivity extends NavigationDrawerActivity
    implements View.OnClickListener, OnMapReadyCallback, ApiResultCallback, ConnectionCallback,
    NetworkSectionView.SectionActionListener {
  /**
   * Sheet offset at or below which the toolbar is shown again. SheetListener.onSlide passes
   * newOffset <= 0.25 to animateListSheet, so an offset of 0.3 slides the toolbar away and 0.2
   * brings it back.
   */
  private final static float LAYOUT_UPDATE_DELTA = 0.25f;
  /**
   * Zoom increase over the last search's zoom that makes onCameraIdle search again. Searched at
   * 15, an idle camera at 15.3 triggers a new search, while 15.1 does not.
   */
  private final static float MIN_MOVEMENT_DELTA = 0.2f;
  /**
   * Below this zoom, searchInBounds and resetUserState refuse to search outside offline mode and
   * show a zoom-in message instead.
   */
  private final static float MIN_VALID_ZOOM = 14;
  /**
   * Most networks pinned for an area search; handleNetworkResult ranks larger results and keeps
   * only the first 50.
   */
  private final static int NETWORK_COUNT_MAX = 50;
  /**
   * Larger cap used while reverseGeocode is set, which is the case during a city search.
   */
  private final static int NETWORK_COUNT_MAX_IMPROVED = 150;
  /**
   * Window in which showSnackbar drops a repeat of the same non-dismissible message: 12 seconds,
   * held in milliseconds.
   */
  public static final long TOAST_TIMEOUT = TimeUnit.SECONDS.toMillis(12);

  GoogleApiClient apiClient;
  private CoordinatorLayout coordinator;
  private FrameLayoutTouch touchLayout;
  private ViewGroup toolbarLayout;
  View statusBarBackground;
  View toolbarShadow;
  private TextView cityName;
  private TextView cityCount;
  private FrameLayout detailsToolbar;
  private FloatingActionButton fab;
  ProgressBar progressBar;
  private Snackbar snackbar;
  /**
   * Tokens of the requests in flight. onResult compares each result against them to pick its
   * branch, and each field is overwritten whenever a new request of that kind is submitted.
   */
  private RequestToken macRequest;
  private RequestToken filterRequest;
  private RequestToken countRequest;
  private RequestToken geocodeRequest;
  private RequestToken coverageRequest;
  private RequestToken uberRequest;
  /**
   * Location used by the last searchAtCurrentLocation, or null when none was stored; coverage and
   * uberProducts come from requests made at that point, and coverage is also cleared on entering
   * offline mode.
   */
  public Geolocation currentLocation;
  public CitymapperCoverage coverage;
  public List<UberProduct> uberProducts;
  /**
   * Location and MAC taken from the intent extras map_llat, map_llng and map_lmac. The location is
   * only read when a MAC is present, and handleNetworkResult clears both after the first result.
   */
  private Geolocation initialLocation;
  private String initialMac;
  /**
   * Network returned for initialMac; handleNetworkResult pins it first, builds a list item for it
   * and then clears it.
   */
  private WimapNetwork selectedNetwork;
  FilterSpinnerAdapter filterAdapter;
  MapView mapView;
  private GoogleMap googleMap;
  /**
   * True while animateCameraUpdate's animation runs, so searchInBounds reads the zoom from
   * cameraBeforeAnimation instead of from the moving camera.
   */
  private boolean cameraAnimating;
  private CameraPosition cameraBeforeAnimation;
  /**
   * Maps each pin to its network and is rebuilt by showNetworkMarkers. It stays null until the
   * first markers are drawn, which onMarkerClick and selectNetwork check.
   */
  private Map<Marker, WimapNetwork> markerNetworks;
  private Marker selectedMarker;
  /**
   * Marker highlighted by the last selection, with its status, so selectNetwork can restore that
   * pin's normal icon before highlighting another.
   */
  private WimapNetwork.ConnectionStatus previousNetworkType;
  private Marker previousMarker;
  /**
   * Set when a city was picked before the map was ready; onMapReady then runs restoreOfflineCity.
   */
  private boolean pendingOfflineCity;
  /**
   * Non-null means offline mode: searches read networks through LoadNetworksTask, the zoom limit
   * is lifted, and onCameraIdle clamps the zoom.
   */
  WimapStoredCity storedCity;

  FrameLayout listSheet;
  ViewGroup citySheet;
  /**
   * True while the toolbar and status bar background are shown. animateListSheet flips it, and
   * prepareSearch and hideLoading animate the progress bar only while it is true.
   */
  private boolean sheetExpanded = true;
  /**
   * When false, a page change in listPager selects no network. A list-driven selectNetwork clears
   * it and a user drag sets it again, so a page move made by a map selection does not select again
   * from the list.
   */
  private boolean syncPager = true;
  /**
   * Sheet offset from 0 to 1.
   */
  float sheetOffset;
  ViewPager listPager;
  NetworkPagerAdapter pagerAdapter;

  /**
   * Filter last seen by the spinner listener; it stays null until the spinner's first selection
   * callback.
   */
  ApiWimapFindFilter.FilterKind filter;
  /**
   * Pixel heights used for map padding, for trimming the searched bounds and for FAB visibility.
   * toolbarHeight, summaryHeight and cityHeight are measured in onCreate.
   */
  int screenHeight;
  private float statusBarHeight;
  int toolbarHeight;
  int summaryHeight;
  int cityHeight;
  /**
   * Filled later by HeaderColors.captureHeaderColors, so it is null until both posted layout
   * passes have run.
   */
  HeaderColors headerColors;

  /**
   * Running toolbar slide from animateListSheet. It is cancelled before a new slide starts, so two
   * slides never drive the same translations.
   */
  private Animator sheetAnimator;
  ProgressDialog progressDialog;
  private Dialog cityDialog;
  private DataListener dataListener;
  private TileOverlay tileOverlay;
  private TileProvider tileProvider;
  /**
   * Text and time of the last snackbar, used by showSnackbar to drop repeats; dismissSearchMessage
   * clears both.
   */
  private String lastMessage;
  private long lastMessageTime;
  /**
   * Zoom of the last area search; onCameraIdle compares it to decide whether zooming in calls for
   * a new search.
   */
  private float searchZoom;
  /**
   * Reverse geocode of the city being shown. While it is non-null, onResult, handleNetworkResult,
   * selectNetwork and onBackPressed act in city mode; searchInBounds clears it.
   */
  GoogleReverseGeocode reverseGeocode;
  /**
   * Set by the download menu item so that the count result starts an offline download. Any
   * showSnackbar call clears it.
   */
  private boolean searchPending;
  /**
   * True from prepareSearch until hideLoading. While it is set, selectNetwork does nothing and
   * resetUserState schedules no search.
   */
  private boolean loading;
  /**
   * Unshrunk visible bounds of the last area search. onCameraIdle compares against them and a
   * filter change searches them again.
   */
  LatLngBounds searchBounds;
  /**
   * Debounces searches: resetUserState posts refreshRunnable 500 ms ahead, and both it and
   * searchInBounds remove any pending post first.
   */
  private Handler refreshHandler;
  private Runnable refreshRunnable;

  /**
   * Any two instances of this class compare equal whatever their state, and hashCode returns the
   * class hash to match.
   */
  @Override
  public boolean equals(Object o) {
    return !(o == null || !getClass().equals(o.getClass()));
  }

  /**
   * Checks through the connected apiClient whether device settings allow a balanced-power location
   * request. On success the client is disconnected and the search starts at once. When a
   * resolution is needed, the system dialog is launched. Other outcomes are only logged. Callers
   * connect apiClient first, and its onConnected callback reaches here.
   */
  private void requestLocationSettings() {
    LocationRequest req = LocationRequest.create();
    req.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    LocationSettingsRequest request = new LocationSettingsRequest.Builder()
        .addLocationRequest(req)
        .setAlwaysShow(true)
        .build();
    LocationServices.SettingsApi
        .checkLocationSettings(this.apiClient, request)
        .setResultCallback(result -> {
          final Status status = result.getStatus();
          switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
              apiClient.disconnect();
              searchAtCurrentLocation();
              break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
              // The system dialog answers under 120, which onActivityResult handles.
              try {
                status.startResolutionForResult(this, 120);
              } catch (IntentSender.SendIntentException ex) {
                Logger.error(ex, "location settings dialog not shown");
              }
              break;
            default:
              Logger.e("change settings unavailable");
              break;
          }
        });
  }

  /**
   * Leaves offline mode, pops the newest entry of the city_search_history store and searches that
   * city; when nothing comes back, no search runs.
   */
  private void restoreOfflineCity() {
    setOfflineMode(false);
    DorreraPartialGeocode data = (DorreraPartialGeocode) CacheManager.getInstance(this)
        .getStore(DorreraPartialGeocode.class)
        .setFile(CacheLocation.DATA, "city_search_history")
        .removeLast();
    if (data != null) {
      searchCity(data.getName(), Geolocation.of(data.getLatitude(), data.getLongitude()));
    }
  }

  /**
   * Removes every pin and overlay and forgets the highlighted marker and the touch flag.
   * GoogleMap.clear also drops the tile overlay, so when the map type is MAP_TYPE_NONE (0), as in
   * offline mode, the overlay is added again from the same tileProvider.
   */
  private void clearMap() {
    touchLayout.touched = false;
    previousMarker = null;
    googleMap.clear();
    if (googleMap.getMapType() == 0) {
      this.tileOverlay = googleMap.addTileOverlay(new TileOverlayOptions()
          .tileProvider(this.tileProvider));
    }
  }

  /**
   * Common start of every search. It clears the pins unless an intent location is pending, whose
   * selected pin must stay, and empties the pager. It sets loading, hides both sheets and, with
   * the toolbar shown, fades the progress bar in over 600 ms.
   */
  private void prepareSearch() {
    if (this.initialLocation == null) {
      clearMap();
    }
    pagerAdapter.setItems((List<NetworkItem>) null);
    loading = true;
    collapseListSheet();
    resetCitySheet();

    // show loading progress bar
    if (sheetExpanded) {
      ViewCompat.animate(progressBar).cancel();
      ViewCompat.animate(progressBar)
          .setDuration(600)
          .setInterpolator(new LinearOutSlowInInterpolator())
          .setUpdateListener(new ViewPropertyAnimatorUpdateListener() {
            // Translations are captured when the listener is built and scaled by the bar's alpha
            // on each frame, while the toolbar shadow's alpha is 1 minus the bar's alpha, so the
            // shadow is gone once the bar is opaque.
            float statusStart = statusBarBackground.getTranslationY();
            float toolbarStart = toolbar.getTranslationY();

            @Override
            public final void onAnimationUpdate(View view) {
              float transition = progressBar.getAlpha();
              statusBarBackground.setTranslationY(-statusStart * transition);
              toolbar.setTranslationY(-toolbarStart * transition);
              if (toolbarShadow != null) {
                toolbarShadow.setAlpha(1f - transition);
              }
            }
          })
          .setListener(new ViewPropertyAnimatorListenerAdapter() {

            private boolean cancelled;

            @Override
            public final void onAnimationStart(View view) {
              // Only an invisible bar is reset to alpha 0 before being shown, so a bar that is
              // still partly visible keeps its alpha and the fade continues from there.
              if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setAlpha(0);
                progressBar.setVisibility(View.VISIBLE);
              }
            }

            @Override
            public final void onAnimationEnd(View view) {
              // Skipped after a cancel, because a newer animation on the same bar has taken over
              // these views.
              if (!cancelled) {
                statusBarBackground.setTranslationY(-statusBarBackground.getTranslationY());
                toolbar.setTranslationY(-toolbar.getTranslationY());
                if (toolbarShadow != null) {
                  toolbarShadow.setAlpha(0);
                }
              }
            }

            @Override
            public final void onAnimationCancel(View view) {
              cancelled = true;
            }
          })
          .alpha(1f);
    }
  }

  /**
   * Dismisses any snackbar and clears the repeat-detection state, so the next message is always
   * shown.
   */
  private synchronized void dismissSearchMessage() {
    if (snackbar != null) {
      snackbar.dismiss();
    }
    lastMessage = null;
    lastMessageTime = 0;
  }

  /**
   * Hides the city sheet and unregisters the offline listener added when the sheet was last shown,
   * so that listener stops updating the FAB.
   */
  private void resetCitySheet() {
    BottomSheetBehavior.from(citySheet).setState(BottomSheetBehavior.STATE_HIDDEN);
    if (dataListener != null) {
      OfflineCityManager.getInstance(MapActivity.this).removeListener(dataListener);
      dataListener = null;
    }
  }

  /**
   * Makes the list sheet hideable before hiding it, because BottomSheetBehavior only enters
   * STATE_HIDDEN for a hideable sheet.
   */
  private void collapseListSheet() {
    BottomSheetBehavior.from(listSheet).setHideable(true);
    BottomSheetBehavior.from(listSheet).setState(BottomSheetBehavior.STATE_HIDDEN);
  }

  /**
   * Starts an offline download of the city in reverseGeocode, which must be non-null. It refuses
   * while the manager has a current city, and a city already stored under the same placeId gets
   * both a snackbar and a short toast. Otherwise a cancelable progress dialog shows while
   * enqueueGeocode works, and OfflineDownloadCallback receives the outcome.
   */
  private void startOfflineDownload() {
    WimapStoredCity removing = OfflineCityManager.getInstance(MapActivity.this).currentCity;
    if (removing != null) {
      showMessage(getString(R.string.offline_error_removal_in_progress, removing.name), true, false);
    } else {
      WimapStoredCity existing = OfflineCityManager.getInstance(MapActivity.this).findCity(reverseGeocode.placeId);
      if (existing != null) {
        dismissProgressDialog();
        showMessage(getString(R.string.offline_error_duplicate, existing.name), true, false);
        String message = getString(R.string.offline_error_duplicate, existing.name);
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
      } else {
        // A new dialog is made only when none is showing and the activity is not finishing; show
        // can still throw if the window is gone, which is logged.
        if ((progressDialog == null || !progressDialog.isShowing()) && !isFinishing()) {
          progressDialog = new ProgressDialog(MapActivity.this);
          progressDialog.setMessage(getString(R.string.offline_computing_download_size));
          progressDialog.setIndeterminate(true);
          progressDialog.setCancelable(true);
          progressDialog.setOnCancelListener(new ClearDialogOnCancelListener(this));
          try {
            progressDialog.show();
          } catch (Exception e) {
            Logger.error(e, "progress dialog leaked window");
          }
        }
        OfflineCityManager.getInstance(MapActivity.this)
            .enqueueGeocode(reverseGeocode, new OfflineDownloadCallback(this));
      }
    }
  }

  /**
   * The FAB shows the done icon only for a stored city that is completed with a non-negative
   * timestamp; any other city, or none, gets the download icon. With no geocoded city the icon is
   * left unchanged.
   */
  private void updateOfflineButton() {
    if (reverseGeocode != null) {
      WimapStoredCity exists = OfflineCityManager.getInstance(MapActivity.this).findCity(reverseGeocode.placeId);
      fab.setImageResource((exists != null && exists.completed && exists.timestamp >= 0) ? R.drawable.ic_done : R.drawable.ic_cloud_download);
    }
  }

  static final WindowInsetsCompat keepInsetsA(WindowInsetsCompat insets) {
    return insets;
  }

  // The shared listeners StatusInsetsListener, NavigationInsetsListener and TopInsetsListener
  // hand their insets back unchanged through these, as keepInsetsA to D do.
  static final WindowInsetsCompat applyStatusInsets(WindowInsetsCompat insets) {
    return insets;
  }

  static final WindowInsetsCompat applyNavigationInsets(WindowInsetsCompat insets) {
    return insets;
  }

  static final WindowInsetsCompat applyTopInsets(WindowInsetsCompat insets) {
    return insets;
  }

  /**
   * The last argument reaches showSnackbar as onlyIfDifferent while dismissible is always true, so
   * passing true gives an indefinite snackbar that is not shown twice in a row.
   */
  private void showMessageWithAction(int message, int id, View.OnClickListener listener, boolean dismissible) {
    showSnackbar(getString(message), getString(id), listener, true, dismissible);
  }

  /**
   * Reads the MAC extra and, only when it is present, the coordinates with 0 as their defaults;
   * otherwise initialLocation becomes null.
   */
  private void readIntentExtras(Intent intent) {
    initialMac = intent.getStringExtra("map_lmac");
    initialLocation = initialMac != null ? Geolocation.of(intent.getDoubleExtra("map_llat", 0), intent.getDoubleExtra("map_llng", 0)) : null;
  }

  static final void dismissDialog(MaterialDialog dialog) {
    dialog.dismiss();
  }

  /**
   * Records the camera and sets cameraAnimating before starting, then clears the flag on both
   * finish and cancel before passing each to the caller's callback. A null update skips the
   * animation and calls onFinish at once, so callers continue in the same way.
   */
  private void animateCameraUpdate(CameraUpdate animation, GoogleMap.CancelableCallback callback) {
    if (animation != null) {
      cameraBeforeAnimation = googleMap.getCameraPosition();
      cameraAnimating = true;
      googleMap.animateCamera(animation, new GoogleMap.CancelableCallback() {
        @Override
        public final void onCancel() {
          cameraAnimating = false;
          if (callback != null) {
            callback.onCancel();
          }
        }

        @Override
        public final void onFinish() {
          cameraAnimating = false;
          if (callback != null) {
            callback.onFinish();
          }
        }
      });
    } else if (callback != null) {
      callback.onFinish();
    }
  }

  private void animateToPosition(CameraPosition position, GoogleMap.CancelableCallback stoppedCallback) {
    animateCameraUpdate(CameraUpdateFactory.newCameraPosition(position), stoppedCallback);
  }

  /**
   * Shows a snackbar with white text on the coordinator and hides both sheets first. With
   * dismissible false or onlyIfDifferent true, a repeat of lastMessage is dropped. With
   * onlyIfDifferent it stays dropped until dismissSearchMessage clears lastMessage; otherwise it
   * is dropped only within TOAST_TIMEOUT, so the same message 5 s later is dropped and 13 s later
   * is shown. onlyIfDifferent also makes the snackbar indefinite instead of long.
   */
  private synchronized void showSnackbar(String message, String buttonText,
                                         View.OnClickListener onClickListener, boolean dismissible, boolean onlyIfDifferent) {
    // Cleared before the repeat check, so even a dropped message cancels a pending download.
    searchPending = false;
    if (!dismissible || onlyIfDifferent) {
      if (lastMessage != null && lastMessage.equals(message) && (onlyIfDifferent || System.currentTimeMillis() < lastMessageTime + TOAST_TIMEOUT)) {
        return;
      }
    }
    lastMessage = message;
    lastMessageTime = System.currentTimeMillis();
    collapseListSheet();
    resetCitySheet();

    snackbar = Snackbar.make(coordinator, message, onlyIfDifferent ? Snackbar.LENGTH_INDEFINITE : Snackbar.LENGTH_LONG);
    View snackView = snackbar.getView();
    TextView textView = (TextView) snackView.findViewById(R.id.snackbar_text);
    textView.setTextColor(ContextCompat.getColor(this, R.color.white));
    // An action is added only when both its text and its listener are given.
    if (buttonText != null && onClickListener != null) {
      snackbar.setAction(buttonText, onClickListener);
    }
    snackbar.show();
  }

  /**
   * Starts a city search: the reverse geocode request goes out while the camera pans to the point,
   * and its result continues the chain in onResult. A null name is tracked as it is.
   */
  private void searchCity(String name, Geolocation location) {
    trackEvent("networks_map", "search_city", name);
    prepareSearch();

    reverseGeocode = null;
    geocodeRequest = new ApiGoogleMapsReverseGeocode(location).submit(this);
    // stop searching if the map changes because the user started interacting with it
    animateCameraUpdate(CameraUpdateFactory.newLatLng(location.toLatLng()), new GoogleMap.CancelableCallback() {
      @Override
      public final void onFinish() {
      }

      @Override
      public final void onCancel() {
        geocodeRequest = null;
      }
    });
  }

  private void showMessage(String message, boolean dismissible, boolean onlyIfDifferent) {
    showSnackbar(message, null, null, dismissible, onlyIfDifferent);
  }

  /**
   * Replaces all pins with one per network, choosing the icon from its status; the anchor of 0.5
   * and 0.9 puts the point near the pin's bottom tip. markerNetworks is rebuilt so that it holds
   * only the current markers.
   */
  private void showNetworkMarkers(List<WimapNetwork> networks) {
    clearMap();
    markerNetworks = new HashMap<Marker, WimapNetwork>();
    for (WimapNetwork network : networks) {
      LatLng latLng = network.location.toLatLng();
      BitmapDescriptor icon = null;
      switch (network.getStatus()) {
        case CAPTIVE:
          icon = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_captive);
          break;
        case CERTIFIED:
          icon = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_free);
          break;
        case UNKNOWN:
          icon = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_unknown);
          break;
      }
      Marker marker = googleMap.addMarker(new MarkerOptions()
          .position(latLng)
          .anchor(0.5f, 0.9f)
          .icon(icon));
      markerNetworks.put(marker, network);
    }
  }

  static final WindowInsetsCompat keepInsetsB(WindowInsetsCompat insets) {
    return insets;
  }

  /**
   * Explains the pin colors in a dialog. It is always shown when asked for from the menu, and
   * otherwise only the first time, recorded in preferences before showing. The automatic dialog
   * waits 2400 ms on the main looper and logs the error if the window can no longer show it.
   */
  private void showColorDialog(boolean alwaysVisible) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    if (alwaysVisible || !preferences.getBoolean("pref_networks_dialog_tutorial_shown", false)) {
      preferences.edit().putBoolean("pref_networks_dialog_tutorial_shown", true).apply();

      trackEvent("dialog_about_colors", "open", alwaysVisible ? "forced" : null);

      int green = ContextCompat.getColor(this, R.color.dorrera_green);
      int purple = ContextCompat.getColor(this, R.color.dorrera_purple);
      int steel = ContextCompat.getColor(this, R.color.dorrera_steel);

      // The three arrays are parallel: entry i of the titles, texts and colors describes one pin
      // color, in the order certified, captive, not tested.
      int[] items = new int[]{
          R.string.networks_list_certified,
          R.string.networks_list_captive,
          R.string.networks_list_not_tested
      };
      int[] info = new int[]{
          R.string.networks_dialog_color_info_verified,
          R.string.networks_dialog_color_info_captive,
          R.string.networks_dialog_color_info_not_verified
      };
      int[] colors = new int[]{
          green,
          purple,
          steel
      };

      final MaterialDialog dialog = new MaterialDialog.Builder(this)
          .title(R.string.networks_dialog_color_title)
          .adapter(new ColorListAdapter(this, items, info, colors), new LinearLayoutManager(this))
          .positiveText(R.string.networks_dialog_color_button)
          .positiveColor(ContextCompat.getColor(this, R.color.wm_text_black_primary))
          .onPositive(new AboutColorsDialogListener(this))
          .build();
      if (alwaysVisible) {
        dialog.show();
      } else {
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(() -> {
          try {
            dialog.show();
          } catch (Exception ex) {
            Logger.error(ex, "error showing delayed color dialog");
          }
        }, 2400);
      }
    }
  }

  static final WindowInsetsCompat keepInsetsC(WindowInsetsCompat insets) {
    return insets;
  }

  /**
   * Slides the toolbar and status bar background together, and does nothing when the call would
   * not change sheetExpanded. Hiding moves them from their current translation to minus their
   * combined height over 375 ms, then sets them, the progress bar and the shadow to GONE. Showing
   * makes them visible first and slides them back to 0. A running slide is cancelled so the new
   * one starts from the current translation.
   */
  private synchronized void animateListSheet(boolean expanded) {
    if (!expanded && sheetExpanded) {
      sheetExpanded = false;

      if (sheetAnimator != null) {
        sheetAnimator.cancel();
      }
      float alphaStart = toolbar.getTranslationY();
      float alphaEnd = -statusBarHeight - toolbarHeight;
      ValueAnimator animator = ValueAnimator.ofFloat(alphaStart, alphaEnd);
      animator.setDuration(375);
      animator.setInterpolator(new FastOutLinearInInterpolator());
      animator.addUpdateListener(animation -> {
        float y = (float) animation.getAnimatedValue();
        statusBarBackground.setTranslationY(y);
        toolbar.setTranslationY(y);
      });
      animator.addListener(new AnimatorListenerAdapter() {

        private boolean cancelled;

        @Override
        public final void onAnimationStart(Animator animation) {
          coordinator.setClipChildren(true);
          statusBarBackground.setTranslationY(-statusBarBackground.getTranslationY());
          toolbar.setTranslationY(-toolbar.getTranslationY());
        }

        @Override
        public final void onAnimationEnd(Animator animation) {
          if (!cancelled) {
            progressBar.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
            if (statusBarBackground != null) {
              statusBarBackground.setVisibility(View.GONE);
            }
            if (toolbarShadow != null) {
              toolbarShadow.setVisibility(View.GONE);
            }
          }
        }

        @Override
        public final void onAnimationCancel(Animator animation) {
          cancelled = true;
        }
      });
      sheetAnimator = animator;
      animator.start();
    } else if (expanded && !sheetExpanded) {
      sheetExpanded = true;

      if (sheetAnimator != null) {
        sheetAnimator.cancel();
      }
      float alphaStart = toolbar.getTranslationY();
      float alphaEnd = 0;
      ValueAnimator animator = ValueAnimator.ofFloat(alphaStart, alphaEnd);
      animator.setDuration(375);
      animator.setInterpolator(new LinearOutSlowInInterpolator());
      animator.addUpdateListener(animation -> {
        float y = (float) animation.getAnimatedValue();
        statusBarBackground.setTranslationY(y);
        toolbar.setTranslationY(y);
      });
      animator.addListener(new AnimatorListenerAdapter() {

        private boolean cancelled;

        @Override
        public final void onAnimationStart(Animator animation) {
          // The progress bar only comes back while a search is still running.
          if (loading) {
            progressBar.setVisibility(View.VISIBLE);
          }
          toolbar.setVisibility(View.VISIBLE);
          if (toolbarShadow != null) {
            toolbarShadow.setVisibility(View.VISIBLE);
          }
          if (statusBarBackground != null) {
            statusBarBackground.setVisibility(View.VISIBLE);
          }
        }

        @Override
        public final void onAnimationEnd(Animator animation) {
          if (!cancelled) {
            coordinator.setClipChildren(false);
            // While a search is loading the translations are left as they are; hideLoading resets
            // them to 0 when its fade ends.
            if (!loading) {
              statusBarBackground.setTranslationY(0f);
              toolbar.setTranslationY(0f);
            }
          }
        }

        @Override
        public final void onAnimationCancel(Animator animation) {
          cancelled = true;
        }
      });
      sheetAnimator = animator;
      animator.start();
    }
  }

  static final WindowInsetsCompat keepInsetsD(WindowInsetsCompat insets) {
    return insets;
  }

  /**
   * Positions the camera at start, and does nothing before the map is ready. It jumps to the
   * stored user location at zoom 5.5. For an intent location it animates to fit both points, or to
   * zoom 8 on the intent point alone, pins that point and requests the network by MAC once the
   * move finishes. Without an intent location it zooms to 8 on the user.
   */
  private void moveToInitialLocation() {
    if (googleMap != null) {
      Geolocation userLocation = null;
      StoredLocation storedLocation = LocationTracker.getStoredLocation();
      if (storedLocation != null) {
        userLocation = storedLocation.geolocation;
      }
      if (userLocation != null) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(userLocation.toLatLng(), 5.5f));
      }
      if (initialLocation != null) {
        LatLng latLng = initialLocation.toLatLng();
        CameraUpdate animation;
        if (userLocation != null) {
          LatLngBounds bounds = LatLngBounds.builder()
              .include(storedLocation.geolocation.toLatLng())
              .include(latLng)
              .build();
          int width = ContextUtils.getDisplayMetrics(this).widthPixels;
          // Height of the map area left after the status bar, toolbar and summary, so the bounds
          // fit the visible part; for example 1920 - 72 - 168 - 240 = 1440 px, fitted with 32 dp
          // of padding.
          int mapHeight = (int) (ContextUtils.getDisplayMetrics(this).heightPixels - statusBarHeight - toolbarHeight - summaryHeight);
          animation = CameraUpdateFactory.newLatLngBounds(bounds, width, mapHeight, (int) ContextUtils.dpToPx(this, 32));
        } else {
          animation = CameraUpdateFactory.newLatLngZoom(latLng, 8.0f);
        }
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_selected_free);
        googleMap.addMarker(new MarkerOptions()
            .position(latLng)
            .anchor(0.5f, 0.9f)
            .icon(icon));
        googleMap.animateCamera(animation, new GoogleMap.CancelableCallback() {

          @Override
          public final void onFinish() {
            // The MAC lookup runs only when the move finishes; a cancelled move leaves it
            // unrequested.
            macRequest = new ApiWimapFindMac(initialMac).submit(MapActivity.this);
          }

          @Override
          public final void onCancel() {
          }
        });
      } else if (userLocation != null) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(userLocation.toLatLng(), 8.0f));
      }
    }
  }

  /**
   * Returns the visible bounds with the south edge raised to the latitude at screen row
   * screenHeight - topOffset, so an area covered by a sheet of that height is not searched; with
   * screenHeight 1800 and topOffset 240 that is row 1560. The edge is only raised at bearing 0. If
   * the raised edge gives invalid bounds, the error is logged and the full visible bounds are
   * returned.
   */
  public final LatLngBounds highlightItem(int topOffset) {
    Projection projection = googleMap.getProjection();
    LatLngBounds bounds = projection.getVisibleRegion().latLngBounds;
    CameraPosition camera = googleMap.getCameraPosition();
    if (camera.bearing == 0) {
      LatLng point = projection.fromScreenLocation(new Point(0, screenHeight - topOffset));
      LatLng southwest = new LatLng(point.latitude, bounds.southwest.longitude);
      try {
        bounds = new LatLngBounds(southwest, bounds.northeast);
      } catch (RuntimeException e) {
        Logger.error(e, "invalid bounds");
      }
    }
    return bounds;
  }

  public final void showMessageById(int messageId, boolean dismissible, boolean onlyIfDifferent) {
    showMessage(getString(messageId), dismissible, onlyIfDifferent);
  }

  /**
   * Called from the download dialog. A logged-out user goes to login and the dialog stays open;
   * otherwise the request is queued with the wifi-only checkbox value and the dialog closes. The
   * toast says the download waits for Wi-Fi when wifi-only was chosen without Wi-Fi, or else
   * whether enqueue started it at once (true) or queued it.
   */
  final void onDownloadConfirmed(View layout, OfflineCityManager.DownloadRequest request, MaterialDialog dialog) {
    if (!DorreraUser.isLoggedIn(getApplicationContext())) {
      startLogin();
    } else {
      CheckBox checkbox = (CheckBox) layout.findViewById(R.id.offline_wifi);
      boolean wifiOnly = checkbox.isChecked();
      boolean result = OfflineCityManager.getInstance(this).enqueue(wifiOnly, request);
      Context context = getApplicationContext();
      int messageId;
      if (wifiOnly && !ConnectionManager.getInstance((Context) this).isWifiConnected()) {
        messageId = R.string.offline_download_start_on_wifi;
      } else {
        messageId = result ? R.string.offline_download_start : R.string.offline_download_enqueued;
      }
      Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
      dialog.dismiss();
    }
  }

  /**
   * Searches the given bounds. Outside offline mode it refuses below zoom 14, using the zoom from
   * before any running camera animation. Otherwise the bounds shrink by a zoom-dependent margin
   * and the search state is reset. Networks then come either from an online filter request capped
   * at 50 or, in offline mode, from LoadNetworksTask on a new thread.
   */
  public final void searchInBounds(LatLngBounds visibleBounds) {
    refreshHandler.removeCallbacks(refreshRunnable);

    float zoom;
    if (cameraAnimating) {
      zoom = cameraBeforeAnimation.zoom;
    } else {
      CameraPosition camera = googleMap.getCameraPosition();
      zoom = camera.zoom;
    }
    if (zoom < MIN_VALID_ZOOM && storedCity == null) {
      showMessageById(R.string.networks_error_zoom_in, false, true);
    } else {
      // shrink the searched area by a margin that scales with the zoom level
      float baseZoom = 17;
      // visibleDiagonal halves with each zoom step: 5 * 2^17 / 2^zoom is 5 at zoom 17 and 40 at
      // zoom 14. Each corner moves by that amount as a negative distance along bearings 45 and
      // 225.
      double baseDiagonal = 5 * Math.pow(2, baseZoom);
      float zoomLevel = zoom;
      double pow = Math.pow(2, zoomLevel);
      double visibleDiagonal = baseDiagonal / pow;
      LatLngBounds mutatedBounds = null;
      if (visibleBounds != null) {
        LatLng mutatedNe = GeoMath.destination(Geolocation.fromLatLng(visibleBounds.northeast), -visibleDiagonal, 45).toLatLng();
        LatLng mutatedSw = GeoMath.destination(Geolocation.fromLatLng(visibleBounds.southwest), -visibleDiagonal, 225).toLatLng();
        mutatedBounds = new LatLngBounds(mutatedSw, mutatedNe);
      }
      Geobounds bounds = Geobounds.fromLatLngBounds(mutatedBounds);
      if (visibleBounds == null) {
        Logger.error("missing bounds. search not performed.");
      } else {
        reverseGeocode = null;
        // searchBounds keeps the unshrunk bounds, which onCameraIdle compares against later.
        searchBounds = visibleBounds;
        searchZoom = zoom;
        prepareSearch();
        if (storedCity == null) {
          // The count token is cleared because this search is not a city search.
          countRequest = null;
          filterRequest = new ApiWimapFindFilter(bounds, filterAdapter.getSelectedFilter(), NETWORK_COUNT_MAX)
              .setCacheable(true)
              .submit(this);
        } else {
          Thread task = new Thread(new LoadNetworksTask(this, bounds));
          task.start();
        }
      }
    }
  }

  /**
   * Highlights a network chosen on the map or in the list, or clears the selection when given
   * null; nothing happens while loading. In city mode it zooms to the network at 17, keeping tilt
   * and bearing, and when the zoom finishes it searches the visible area, which leaves city mode;
   * a cancelled zoom calls resetUserState. Otherwise it restores the previous pin, highlights the
   * new one and keeps the list and the pins in step.
   */
  public final void selectNetwork(SelectionSource selectionSource, WimapNetwork network) {
    if (!loading) {
      if (network != null) {
        Object[] objArr = new Object[]{network.bssid, network.location};
      }
      if (reverseGeocode != null) {
        if (network != null) {
          CameraPosition camera = googleMap.getCameraPosition();
          float tilt = 0;
          float bearing = 0;
          if (camera != null) {
            tilt = camera.tilt;
            bearing = camera.bearing;
          }
          LatLng target = network.location.toLatLng();
          float maxZoom = 17;
          CameraPosition position = new CameraPosition(target, maxZoom, tilt, bearing);
          GoogleMap.CancelableCallback stoppedCallback = new GoogleMap.CancelableCallback() {
            @Override
            public final void onFinish() {
              LatLngBounds bounds = highlightItem(summaryHeight);
              searchInBounds(bounds);
            }

            @Override
            public final void onCancel() {
              resetUserState();
            }
          };
          animateToPosition(position, stoppedCallback);
        }
      } else {
        // Selections that do not come from the map clear the touch flag, so the next camera idle
        // starts no search.
        if (selectionSource != SelectionSource.MAP) {
          touchLayout.touched = false;
        }
        if (previousMarker != null) {
          BitmapDescriptor icon;
          switch (previousNetworkType) {
            case CAPTIVE:
              icon = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_captive);
              break;
            case CERTIFIED:
              icon = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_free);
              break;
            default:
              icon = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_unknown);
              break;
          }
          previousMarker.setIcon(icon);
          previousMarker.setAnchor(0.5f, 0.9f);
        }
        WimapNetwork.ConnectionStatus status = null;
        Marker marker = null;
        if (network != null) {
          status = network.getStatus();
          // A map tap already knows its marker; other sources look the network up by identity in
          // markerNetworks.
          if (selectionSource == SelectionSource.MAP) {
            marker = selectedMarker;
          } else if (markerNetworks != null) {
            for (Marker key : markerNetworks.keySet()) {
              WimapNetwork value = markerNetworks.get(key);
              if (value == network) {
                marker = key;
                break;
              }
            }
          }
        }
        previousMarker = marker;
        previousNetworkType = status;

        // A network with no pin of its own is selected without any highlight.
        if (marker != null && status != null) {
          BitmapDescriptor icon;
          switch (status) {
            case CAPTIVE:
              icon = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_selected_captive);
              break;
            case CERTIFIED:
              icon = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_selected_free);
              break;
            default:
              icon = BitmapDescriptorFactory.fromResource(R.drawable.map_pin_selected_unknown);
              break;
          }
          // setIcon can throw IllegalArgumentException, which is logged instead of stopping the
          // selection.
          try {
            marker.setIcon(icon);
            marker.setFlat(false);
            marker.setAnchor(0.5f, 0.9f);
          } catch (IllegalArgumentException e) {
            Logger.error(e, "error adding icon on map");
          }
        }
        // Map and cleared selections collapse the list sheet and move the pager to the network's
        // page; pos stays -1 when the network is not in the list. A list selection turns syncPager
        // off instead.
        if (selectionSource != SelectionSource.LIST) {
          hideListSheet();
          int pos = -1;
          for (int i = 0; i < pagerAdapter.items.size(); i++) {
            if (network == pagerAdapter.items.get(i).network) {
              pos = i;
              break;
            }
          }
          listPager.setCurrentItem(pos, true);
        } else {
          syncPager = false;
        }
        // The tutorial only follows a map tap or an intent that named a MAC, and only when
        // TutorialHelper says it is due.
        if ((selectionSource == SelectionSource.MAP || getIntent().hasExtra("map_lmac")) && TutorialHelper.shouldShowTutorial(this)) {
          TutorialHelper.showTutorial(this, summaryHeight);
        }
      }
    }
  }

  /**
   * The transportation rows of a network page: Citymapper (venue name, location), Uber (venue
   * name, location, offers or null) and directions in a maps app (location).
   */
  @Override
  public final void onAction(int action, int section, Object... data) {
    // Any action other than 1, 2 or 3 is ignored.
    switch (action) {
      case 1: {
        Geolocation location = (Geolocation) data[1];
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://citymapper.com/directions?endcoord="
            + location.latitude + "," + location.longitude + "&endname=" + Uri.encode((String) data[0]))));
        break;
      }
      case 2: {
        Geolocation location = (Geolocation) data[1];
        List<TimedOffer> offers = (List<TimedOffer>) data[2];
        String url = "https://m.uber.com/ul/?action=setPickup&pickup=my_location&dropoff[latitude]=" + location.latitude
            + "&dropoff[longitude]=" + location.longitude + "&dropoff[nickname]=" + Uri.encode((String) data[0]);
        // Only the first offer's id is sent as the product; with no offers the link carries no
        // product.
        if (offers != null && !offers.isEmpty()) {
          url += "&product_id=" + Uri.encode(offers.get(0).id);
        }
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        break;
      }
      case 3: {
        Geolocation location = (Geolocation) data[0];
        startActivity(FeedbackUtils.createGeoIntent(location.latitude, location.longitude));
        break;
      }
    }
  }

  /**
   * Routes each API result to the branch whose token it matches, checking filter, count, geocode,
   * coverage, ride products and MAC in that order.
   */
  @Override
  public final void onResult(ApiResult result) {
    if (RequestManager.matches(filterRequest, result)) {
      handleNetworkResult(result);
    } else if (RequestManager.matches(countRequest, result)) {
      // Count result: unless the count is missing or zero, the city sheet shows the address and
      // the formatted count. A request that failed while connected shows the API error, and a null
      // count shows it as well.
      if (result != null) {
        hideLoading();
        boolean disconnected = result.disconnected;
        boolean error = result.isFailed();
        if (!disconnected && error) {
          showMessageById(R.string.networks_error_api_error, true, false);
        }
        WimapCount count = (WimapCount) result.getData();
        if (count == null) {
          showMessageById(R.string.networks_error_api_error, true, false);
        } else {
          String cityName = reverseGeocode.address;
          int pinCount = count.count;
          if (pinCount == 0) {
            showMessageById(R.string.networks_error_empty, true, false);
          } else {
            // A download asked for from the menu starts now that the city is known to have
            // networks.
            if (searchPending) {
              startOfflineDownload();
            }
            searchPending = false;
            updateOfflineButton();
            this.cityCount.setText(OfflineCitiesActivity.formatCardCount(getResources(), pinCount));
            this.cityName.setText(cityName);
            collapseListSheet();
            citySheet.setVisibility(View.VISIBLE);
            BottomSheetBehavior.from(citySheet).setState(BottomSheetBehavior.STATE_COLLAPSED);
            dismissSearchMessage();
            // This listener refreshes the FAB while offline downloads progress; resetCitySheet
            // removes it.
            dataListener = new DataListener();
            OfflineCityManager.getInstance(this).addListener(dataListener);
          }
        }
      }
    } else if (RequestManager.matches(geocodeRequest, result)) {
      // Geocode result: a failure shows an error and ends city mode. A success fits the camera to
      // the city bounds with 8 dp padding and requests the networks inside them with the larger
      // cap of 150.
      if (result.isFailed()) {
        showMessageById(R.string.networks_error_bounds, true, false);
        hideLoading();
        reverseGeocode = null;
      } else {
        GoogleReverseGeocode data = (GoogleReverseGeocode) result.getData();
        reverseGeocode = data;
        Geobounds bounds = data.bounds;
        animateCameraUpdate(CameraUpdateFactory.newLatLngBounds(bounds.toLatLngBounds(), (int) ContextUtils.dpToPx(MapActivity.this, 8)), null);
        filterRequest = new ApiWimapFindFilter(bounds, filterAdapter.getSelectedFilter(), NETWORK_COUNT_MAX_IMPROVED)
            .setCacheable(true)
            .submit(this);
      }
    } else if (RequestManager.matches(coverageRequest, result)) {
      if (result.success) {
        coverage = (CitymapperCoverage) result.getData();
      }
    } else if (RequestManager.matches(uberRequest, result)) {
      if (result.success) {
        uberProducts = (List<UberProduct>) result.getData();
      }
    } else if (RequestManager.matches(macRequest, result)) {
      // MAC lookup: the found network, or null on failure, is kept for handleNetworkResult, and
      // the visible area above the summary is searched.
      selectedNetwork = result.success ? (WimapNetwork) result.getData() : null;
      searchInBounds(highlightItem(summaryHeight));
    }
  }

  /**
   * When the connection drops outside offline mode, offers the completed offline cities in a list
   * that cannot be cancelled; with none, nothing is shown. The dialog is built on the first drop
   * and reused, so it lists the cities stored at that time. Reconnecting dismisses it.
   */
  @Override
  public final void onConnectionResult(ConnectionManager manager, ConnectionEvent event) {
    if (!event.connected) {
      if (storedCity != null) {
        return;
      }
      if (cityDialog == null) {
        List<WimapStoredCity> all = CacheManager.getInstance(MapActivity.this)
            .getStore(WimapStoredCity.class)
            .takeFirst(Integer.MAX_VALUE);
        Iterator<WimapStoredCity> it = all.iterator();
        while (it.hasNext()) {
          WimapStoredCity current = it.next();
          // Only completed cities with a non-negative timestamp stay in the list.
          if (current.completed && current.timestamp >= 0) {
            continue;
          }
          it.remove();
        }
        if (all.isEmpty()) {
          return;
        }
        String[] array = new String[all.size()];
        for (int i = 0; i < array.length; i++) {
          WimapStoredCity set = all.get(i);
          String str = set.name;
          array[i] = str;
        }
        cityDialog = new MaterialDialog.Builder(MapActivity.this)
            .cancelable(false)
            .title("Cities available offline")
            .items(array)
            .itemsCallback(new CityPickListener(this, all))
            .build();
      }
      if (!cityDialog.isShowing()) {
        cityDialog.show();
      }
    } else if (cityDialog != null && cityDialog.isShowing()) {
      cityDialog.dismiss();
    }
  }

  /**
   * Switches offline mode. Entering replaces the base map with MAP_TYPE_NONE plus tiles from
   * MapTileProvider, which is created once and reused. It then searches at the user when they
   * stand inside the city bounds, or else flies to the city center at zoom 14 and searches there.
   * Leaving clears storedCity, restores the normal map and removes the overlay. Both directions
   * then recolor the toolbar and refresh each detail fragment that has a controller.
   */
  public final void setOfflineMode(boolean enabled) {
    if (enabled && storedCity == null) {
      setOfflineMode(false);
    }
    if (enabled) {
      coverage = null;
      trackEvent("offline_mode", "enter", storedCity.name);
      googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
      if (tileProvider == null) {
        tileProvider = new MapTileProvider(this);
      }
      tileOverlay = googleMap.addTileOverlay(new TileOverlayOptions()
          .tileProvider(tileProvider));

      StoredLocation location = LocationTracker.getStoredLocation();
      Geobounds bounds = storedCity.bounds;
      if (location != null && bounds.containsPoint(location.geolocation)) {
        searchAtCurrentLocation();
      } else {
        LatLng target = storedCity.location.toLatLng();
        float zoom = 14;
        float tilt = 0;
        float bearing = 0;
        CameraPosition position = new CameraPosition(target, zoom, tilt, bearing);
        GoogleMap.CancelableCallback stoppedCallback = new GoogleMap.CancelableCallback() {
          @Override
          public final void onFinish() {
            LatLngBounds bounds = highlightItem(summaryHeight);
            searchInBounds(bounds);
          }

          @Override
          public final void onCancel() {
          }
        };
        animateToPosition(position, stoppedCallback);
      }
    } else {
      trackEvent("offline_mode", "exit", null);
      this.storedCity = null;
      googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
      if (tileOverlay != null) {
        tileOverlay.remove();
        tileOverlay = null;
      }
    }

    int color;
    if (storedCity == null) {
      color = ContextUtils.getThemeColor(this, R.attr.colorPrimary);
    } else {
      color = ContextCompat.getColor(this, R.color.dorrera_orange);
    }
    // From Lollipop on, the layout's first two children take the color; before it, only the first
    // does.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      toolbarLayout.getChildAt(0).setBackgroundColor(color);
      toolbarLayout.getChildAt(1).setBackgroundColor(color);
    } else {
      toolbarLayout.getChildAt(0).setBackgroundColor(color);
    }
    for (NetworkDetailFragment fragment : pagerAdapter.fragments) {
      if (fragment.detailsController != null) {
        fragment.updateDetailColors();
        fragment.detailsController.refresh();
      }
    }
  }

  /**
   * Removes the newest stored city matched by a CityMatchPredicate built from the extra; a null
   * extra does nothing.
   */
  final void deleteOfflineCity(String extra) {
    if (extra != null) {
      CacheManager.getInstance(this)
          .getStore(WimapStoredCity.class)
          .setIndexFilter(new CityMatchPredicate(this, extra))
          .removeLast();
    }
  }

  /**
   * Turns a filter result into pins and list items. Data is used when present and the request
   * either succeeded or ran disconnected; otherwise an API error shows and loading ends. The
   * intent's network is removed by MAC so it is not pinned twice, and results beyond the cap are
   * ranked and cut. Area searches then build the list on a background thread, while city searches
   * request a count instead.
   */
  final void handleNetworkResult(ApiResult result) {
    if (result != null) {
      boolean disconnected = result.disconnected;
      boolean error = result.isFailed();
      List<WimapNetwork> networks = (ArrayList<WimapNetwork>) result.getData();
      if (networks != null && (disconnected || !error)) {
        int maxCount;
        if (reverseGeocode != null) {
          maxCount = NETWORK_COUNT_MAX_IMPROVED;
        } else {
          maxCount = NETWORK_COUNT_MAX;
        }

        if (initialMac != null && selectedNetwork != null) {
          Iterator<WimapNetwork> iterator = networks.iterator();
          while (iterator.hasNext()) {
            WimapNetwork network = iterator.next();
            if (network != null && initialMac.equals(network.bssid)) {
              iterator.remove();
            }
          }
        }

        if (networks.size() > maxCount) {
          // Puts tested networks before untested ones and, within each group, higher ratings
          // first; with 60 results and the cap of 50, the last 10 in this order are dropped.
          Collections.sort(networks, (lhs, rhs) -> {
            if (!lhs.tested && rhs.tested) {
              return 1;
            } else if (lhs.tested && !rhs.tested) {
              return -1;
            } else {
              return Float.compare(rhs.rating, lhs.rating);
            }
          });
          List<WimapNetwork> shortList = new ArrayList<WimapNetwork>(maxCount);
          for (int i = 0; i < maxCount; i++) {
            shortList.add(networks.get(i));
          }
          networks = shortList;
        }

        NetworkItem selectedItem = null;
        if (selectedNetwork != null) {
          Resources resources = getResources();
          selectedItem = createNetworkItem(resources, selectedNetwork);
        }

        // Cleared here so that later searches do not repeat the intent handling.
        initialMac = null;
        initialLocation = null;
        // Empty area results choose between the empty and empty-filter messages by whether the
        // selected filter is NONE.
        if (reverseGeocode == null) {
          if (networks.isEmpty()) {
            showMessageById(filterAdapter.getSelectedFilter() == ApiWimapFindFilter.FilterKind.NONE ? R.string.networks_error_empty : R.string.networks_error_empty_filter, false, false);
            hideLoading();
          } else {
            dismissSearchMessage();
            Thread thread = new Thread(new BuildNetworkListTask(this, networks, selectedItem));
            thread.start();
          }
        } else {
          countRequest = new ApiWimapFindCount(reverseGeocode.bounds, reverseGeocode.placeId)
              .setCacheable(true)
              .submit(this);
        }

        // The intent's network is pinned first, on a copy of the list, so the list already handed
        // to BuildNetworkListTask's thread is not changed.
        if (selectedNetwork != null) {
          networks = new ArrayList<>(networks);
          networks.add(0, selectedNetwork);
          selectedNetwork = null;
          showNetworkMarkers(networks);
        } else {
          showNetworkMarkers(networks);
        }
      } else {
        showMessageById(R.string.networks_error_api_error, false, false);
        hideLoading();
      }
    }
  }

  /**
   * Builds the list item for one network, or returns null for a null network. Before API 18 fixed
   * day-month patterns are used; later versions ask for the locale's best patterns.
   */
  private NetworkItem createNetworkItem(Resources resources, WimapNetwork network) {
    if (network == null) {
      return null;
    } else {
      StoredLocation storedLocation = LocationTracker.getStoredLocation();
      String connectedToString = getResources().getString(R.string.networks_last_connection);
      Locale defaultLocale = Locale.getDefault();
      TimeZone tz = TimeZone.getDefault();
      Date now = new Date();
      // The correction is the raw offset plus DST savings when in effect; UTC+1 in summer gives
      // 7,200,000 ms.
      long tzOffset = tz.getRawOffset() + (tz.inDaylightTime(now) ? tz.getDSTSavings() : 0);
      SimpleDateFormat thisYearFormat;
      SimpleDateFormat prevYearFormat;
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
        thisYearFormat = new SimpleDateFormat("d MMMM", defaultLocale);
        prevYearFormat = new SimpleDateFormat("d MMMM yyyy", defaultLocale);
      } else {
        String bestPattern;
        bestPattern = DateFormat.getBestDateTimePattern(defaultLocale, "dMMMM");
        thisYearFormat = new SimpleDateFormat(bestPattern, defaultLocale);
        bestPattern = DateFormat.getBestDateTimePattern(defaultLocale, "dMMMMyyyy");
        prevYearFormat = new SimpleDateFormat(bestPattern, defaultLocale);
      }
      return new NetworkItem(resources, network, storedLocation, now.getTime(), connectedToString,
          thisYearFormat, prevYearFormat, tzOffset);
    }
  }

  @Override
  public int hashCode() {
    return getClass().hashCode();
  }

  /**
   * Handles the answers from the city picker, the location settings dialog and request code 119.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    switch (requestCode) {
      // A picked city is searched now, or after onMapReady if the map is not ready yet.
      case 11875:
        if (resultCode == RESULT_OK) {
          if (googleMap == null) {
            pendingOfflineCity = true;
          } else {
            restoreOfflineCity();
          }
        }
        break;
      // With either location permission already held, both are requested again; otherwise a search
      // starts at the current location.
      case 119:
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
          updateProfileTip();
        } else {
          searchAtCurrentLocation();
        }
        break;
      // After the settings dialog, success searches after 1000 ms, and the client is disconnected
      // in every case.
      case 120:
        switch (resultCode) {
          case RESULT_OK:
            Handler mainLooper = new Handler(getMainLooper());
            mainLooper.postDelayed(this::searchAtCurrentLocation, 1000);
            break;
        }
        apiClient.disconnect();
        break;
    }
  }

  /**
   * Back closes the drawer first. Next, in city mode, it reopens a hidden city sheet. Then it
   * collapses an expanded list sheet, and only after that does it leave the screen.
   */
  @Override
  public void onBackPressed() {
    if (isDrawerOpen()) {
      closeDrawer();
    } else {
      BottomSheetBehavior listBehavior = BottomSheetBehavior.from(listSheet);
      BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(citySheet);
      if (reverseGeocode != null && sheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
        dismissSearchMessage();
        sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
      } else if (listBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
        listBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
      } else {
        super.onBackPressed();
      }
    }
  }

  /**
   * Close collapses the list sheet. The FAB opens the offline list for a city already stored, or
   * else starts its download.
   */
  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.map_details_toolbar_close:
        hideListSheet();
        return;
      case R.id.map_details_toolbar_report:
        // Reporting needs login, started from the fragment under code 11877, and a connection
        // before a text dialog opens with ReportDialogCallback.
        NetworkDetailFragment primary = pagerAdapter.primaryFragment;
        if (primary != null) {
          if (!DorreraUser.isLoggedIn(primary.getActivity())) {
            Intent intent = new Intent(primary.getActivity(), LoginActivity.class);
            primary.startActivityForResult(intent, 11877);
          } else if (!ConnectionManager.getInstance(primary.getActivity()).isConnected()) {
            Context context = primary.getActivity().getApplicationContext();
            Toast.makeText(context, R.string.networks_error_offline, Toast.LENGTH_SHORT).show();
          } else {
            ((MapActivity) primary.getActivity()).trackEvent("networks_map", "click", "report");
            new MaterialDialog.Builder(primary.getActivity())
                .title(R.string.dialog_report_title)
                .cancelable(true)
                .input(R.string.dialog_report_hint, 0, false, new ReportDialogCallback(primary))
                .show();
          }
        }
        return;
      case R.id.map_fab:
        if (reverseGeocode != null) {
          OfflineCityManager ocm = OfflineCityManager.getInstance(MapActivity.this);
          boolean available = ocm.findCity(reverseGeocode.placeId) != null;
          if (available) {
            trackEvent("networks_map", "click", "offline_show");
            startActivity(new Intent(this, OfflineCitiesActivity.class));
          } else {
            trackEvent("networks_map", "click", "offline_download");
            startOfflineDownload();
          }
        }
        return;
    }
  }

  /**
   * Builds the screen before the map exists. The toolbar, summary placeholder and city sheet are
   * measured with unspecified specs so their heights are known before layout, and the progress bar
   * and shadow are placed just below the status bar and toolbar. mapView.onCreate must come before
   * getMapAsync, which is called last so that onMapReady finds every view and field ready.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    trackScreen("networks_map");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    setContentView(R.layout.activity_networks_map);
    setupToolbar();

    overridePendingTransition(0, 0);

    toolbarLayout = (ViewGroup) findViewById(R.id.map_toolbar_layout);
    statusBarBackground = findViewById(R.id.map_status_bar_background);
    toolbarShadow = findViewById(R.id.main_toolbar_shadow);
    progressBar = (ProgressBar) findViewById(R.id.map_progress);

    // From Lollipop on, the layout runs under the status bar, so the toolbar gets a top margin and
    // the status bar views take its height; on earlier versions statusBarHeight stays 0.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      int status = ContextUtils.getStatusBarHeight(this.getResources());

      toolbarLayout.setFitsSystemWindows(true);
      ViewGroup.MarginLayoutParams toolbarParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
      toolbarParams.topMargin = status;
      statusBarBackground.getLayoutParams().height = status;

      final View view = findViewById(R.id.map_status_bar);
      assert view != null;
      view.setElevation(statusBarBackground.getElevation());
      view.getLayoutParams().height = status;
      view.setVisibility(View.VISIBLE);

      statusBarHeight = status;
      ViewCompat.setOnApplyWindowInsetsListener(toolbarLayout, (v, insets) -> keepInsetsA(insets));
      ViewCompat.requestApplyInsets(toolbarLayout);
    }

    coordinator = (CoordinatorLayout) findViewById(R.id.map_coordinator);
    touchLayout = (FrameLayoutTouch) findViewById(R.id.map_layout_touch);
    mapView = (MapView) findViewById(R.id.map_view);
    listSheet = (FrameLayout) findViewById(R.id.map_list_sheet);
    listPager = (ViewPager) findViewById(R.id.map_list_pager);
    detailsToolbar = (FrameLayout) findViewById(R.id.map_details_toolbar);
    View close = findViewById(R.id.map_details_toolbar_close);
    View report = findViewById(R.id.map_details_toolbar_report);
    fab = (FloatingActionButton) findViewById(R.id.map_fab);
    citySheet = (ViewGroup) findViewById(R.id.map_city_sheet);
    cityCount = (TextView) findViewById(R.id.map_city_count);
    cityName = (TextView) findViewById(R.id.map_city_name);

    // One SheetListener serves both sheets and tells them apart by view.
    SheetListener sheetListener = new SheetListener();
    BottomSheetBehavior.from(listSheet).addBottomSheetCallback(sheetListener);
    BottomSheetBehavior.from(citySheet).addBottomSheetCallback(sheetListener);

    CoordinatorLayout.LayoutParams fabParams = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();
    fabParams.setBehavior(new FabBehavior());
    fab.setOnClickListener(this);

    ActionBar actionBar = getSupportActionBar();
    assert actionBar != null;
    actionBar.setDisplayHomeAsUpEnabled(false);
    actionBar.show();

    Spinner spinner = (Spinner) toolbar.findViewById(R.id.map_filter);
    filterAdapter = new FilterSpinnerAdapter(this);
    spinner.setAdapter(filterAdapter);
    // The first callback, fired when the spinner is set up, only records the filter. Later
    // callbacks read the filter before storing the new index, and re-search the last area only
    // when the filter really changed and no city is shown.
    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (filter == null) {
          filter = filterAdapter.getSelectedFilter();
        } else {
          filter = filterAdapter.getSelectedFilter();
          filterAdapter.setSelectedIndex(position);
          ApiWimapFindFilter.FilterKind newFilter = filterAdapter.getSelectedFilter();
          if (filter != newFilter) {
            String filterName;
            switch (filterAdapter.getSelectedFilter()) {
              case TESTED:
                filterName = "verified";
                break;
              case FSQ:
                filterName = "venues";
                break;
              default:
                filterName = "all";
                break;
            }
            trackEvent("networks_map", "filter", filterName);
            if (reverseGeocode == null) {
              searchInBounds(searchBounds);
            }
          }
        }
      }

      @Override
      public final void onNothingSelected(AdapterView<?> parent) {
      }
    });

    refreshHandler = new Handler(getMainLooper());
    // Searches whatever the map shows when the debounce delay ends.
    refreshRunnable = () -> searchInBounds(googleMap.getProjection().getVisibleRegion().latLngBounds);

    toolbar.measure(0, 0);
    toolbarHeight = toolbar.getMeasuredHeight();

    if (toolbarShadow != null) {
      ViewGroup.MarginLayoutParams shadowParams = (ViewGroup.MarginLayoutParams) toolbarShadow.getLayoutParams();
      shadowParams.topMargin = (int) (statusBarHeight + toolbarHeight);
      toolbarShadow.requestLayout();
    }

    progressBar.setPivotY(0f);
    ViewGroup.MarginLayoutParams progressParams = (ViewGroup.MarginLayoutParams) progressBar.getLayoutParams();
    progressParams.topMargin = (int) (statusBarHeight + toolbarHeight);
    progressBar.requestLayout();

    ViewGroup placeholderSummary = (ViewGroup) findViewById(R.id.map_placeholder_summary);
    assert placeholderSummary != null;
    placeholderSummary.measure(0, 0);
    summaryHeight = placeholderSummary.getMeasuredHeight();

    HeaderColors.captureHeaderColors(this, placeholderSummary, detailsToolbar);

    citySheet.measure(0, 0);
    cityHeight = citySheet.getMeasuredHeight();

    ColorStateList color = ContextUtils.getThemeColorStateList(this, android.R.attr.textColorSecondary);
    Drawable icon = ContextCompat.getDrawable(this, R.drawable.ic_place);
    // The place icon is mutated before tinting so other users of the same drawable keep its color.
    assert icon != null && color != null;
    icon.mutate();
    icon.setColorFilter(color.getDefaultColor(), PorterDuff.Mode.MULTIPLY);
    TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(cityCount, icon, null, null, null);

    // MapView needs its lifecycle forwarded; the overrides below pass on resume, pause, low
    // memory, state saving and destroy.
    mapView.onCreate(savedInstanceState);
    mapView.post(new MeasureHeightTask(this));

    ViewCompat.setOnApplyWindowInsetsListener(touchLayout, (v, insets) -> keepInsetsB(insets));
    ViewCompat.setOnApplyWindowInsetsListener(listSheet, (v, insets) -> keepInsetsC(insets));
    ViewCompat.setOnApplyWindowInsetsListener(citySheet, (v, insets) -> keepInsetsD(insets));
    ViewCompat.requestApplyInsets(touchLayout);
    ViewCompat.requestApplyInsets(listSheet);
    ViewCompat.requestApplyInsets(citySheet);

    listPager.addOnPageChangeListener(new PagerListener());
    pagerAdapter = new NetworkPagerAdapter(getFragmentManager());
    listPager.setAdapter(pagerAdapter);

    listSheet.post(new CollapseBottomListTask(this));
    citySheet.post(new CollapseBottomSheetTask(this));

    close.setOnClickListener(this);
    report.setOnClickListener(this);
    // The client is only connected on demand, when location is off, and its onConnected runs the
    // settings check.
    apiClient = new GoogleApiClient.Builder(this)
        .addApi(LocationServices.API)
        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
          @Override
          public void onConnected(Bundle bundle) {
            requestLocationSettings();
          }

          @Override
          public void onConnectionSuspended(int i) {
          }
        })
        .build();

    mapView.getMapAsync(this);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.activity_map, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    mapView.onDestroy();
    if (dataListener != null) {
      OfflineCityManager.getInstance(this).removeListener(dataListener);
      dataListener = null;
    }
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    mapView.onLowMemory();
  }

  /**
   * Runs once the map exists. It wires listeners, turns off indoor maps and the built-in location
   * button, sets padding and the initial camera, and starts the first search.
   */
  @Override
  public void onMapReady(GoogleMap map) {
    // The my-location layer needs both location permissions granted.
    boolean granted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    readIntentExtras(getIntent());
    MapEventListener listener = new MapEventListener();
    map.setOnCameraIdleListener(listener);
    map.setOnMapClickListener(listener);
    map.setOnMarkerClickListener(listener);
    map.setMyLocationEnabled(granted);
    map.setIndoorEnabled(false);
    map.getUiSettings().setMyLocationButtonEnabled(false);
    map.getUiSettings().setIndoorLevelPickerEnabled(false);
    googleMap = map;
    setupDrawer();
    moveToInitialLocation();
    deleteOfflineCity(getIntent().getStringExtra("map_offlineid"));

    // Without an offline city or an intent location, the first search runs at the user's location
    // when allowed and enabled; otherwise an indefinite snackbar offers an action.
    if (storedCity == null) {
      if (this.initialLocation == null) {
        if (granted && LocationTracker.isLocationEnabled()) {
          searchAtCurrentLocation();
        } else {
          showMessageWithAction(R.string.networks_no_location_message, R.string.networks_no_location_action, new ToggleClickListener(this), true);
        }
      }
    } else {
      setOfflineMode(true);
    }
    // A city picked before the map was ready is searched last, after the initial camera move.
    if (pendingOfflineCity) {
      pendingOfflineCity = false;
      restoreOfflineCity();
    }
  }

  /**
   * A new intent may delete an offline city and, with a MAC extra, moves to its network;
   * readIntentExtras runs again, so an intent without a MAC clears initialLocation.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    deleteOfflineCity(intent.getStringExtra("map_offlineid"));
    readIntentExtras(intent);
    if (initialLocation != null) {
      moveToInitialLocation();
    }
  }

  /**
   * Handles the toolbar menu.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean hasLocation;
    switch (item.getItemId()) {
      // Searches the city at the center of the area above the city sheet with searchPending set,
      // then falls through to default, so the superclass result is returned.
      case R.id.menu_download_city:
        trackEvent("networks_map", "download_city", null);
        searchPending = true;
        LatLngBounds bounds = highlightItem(cityHeight);
        if (bounds != null) {
          Geolocation location = Geolocation.fromLatLng(bounds.getCenter());
          searchCity(null, location);
        }
      default:
        return super.onOptionsItemSelected(item);
      case R.id.menu_color_dialog:
        trackEvent("networks_map", "color_dialog", null);
        showColorDialog(true);
        return true;
      // A missing permission is requested. With permissions held but location off, the settings
      // check runs, connecting apiClient first if needed.
      case R.id.menu_location:
        if (googleMap != null) {
          trackEvent("networks_map", "my_location", null);
          hasLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
              ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
          if (!hasLocation) {
            updateProfileTip();
          } else {
            if (LocationTracker.isLocationEnabled()) {
              searchAtCurrentLocation();
            } else {
              if (apiClient.isConnected()) {
                requestLocationSettings();
              } else {
                if (!apiClient.isConnecting()) {
                  apiClient.connect();
                }
              }
            }
          }
        }
        return true;
      // The city picker only opens with a connection, and its answer comes back to
      // onActivityResult under 11875.
      case R.id.networks_menu_search:
        if (ConnectionManager.getInstance((Context) this).isConnected()) {
          startActivityForResult(new Intent(this, PickerCityActivity.class), 11875);
        } else {
          showMessageById(R.string.networks_error_offline, true, false);
        }
        return true;
    }
  }

  /**
   * Stops connection callbacks while paused and ends the loading state.
   */
  @Override
  public void onPause() {
    super.onPause();
    mapView.onPause();
    ConnectionManager.getInstance((Context) this).removeCallback(this);
    hideLoading();
  }

  /**
   * Answers updateProfileTip's request 118 for both permissions. With both granted it searches or
   * checks settings, and turns on the my-location layer. When either is denied and the system will
   * no longer show a rationale for one of them, a snackbar leads to the app's settings page.
   */
  @Override
  public void onRequestPermissionsResult(int code, String[] perms, int[] results) {
    super.onRequestPermissionsResult(code, perms, results);
    if (code == 118 && results.length == 2) {
      if (results[0] == PackageManager.PERMISSION_GRANTED && results[1] == PackageManager.PERMISSION_GRANTED) {
        if (!LocationTracker.isLocationEnabled()) {
          if (apiClient.isConnected()) {
            requestLocationSettings();
          } else if (!apiClient.isConnected()) {
            apiClient.connect();
          }
        } else {
          searchAtCurrentLocation();
        }
        if (googleMap != null) {
          googleMap.setMyLocationEnabled(true);
        }
      } else if ((results[0] == PackageManager.PERMISSION_DENIED || results[1] == PackageManager.PERMISSION_DENIED) &&
          (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) ||
          !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION))) {
        showMessageWithAction(R.string.networks_error_location_permission_message, R.string.networks_error_location_permission_action,
            v -> startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getPackageName(), null))), false);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    mapView.onResume();
    ConnectionManager.getInstance((Context) this).addCallback(this);
    updateOfflineButton();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    mapView.onSaveInstanceState(outState);
  }

  @Override
  protected void onStart() {
    super.onStart();

    showColorDialog(false);
  }

  /**
   * Pads the map between the toolbar and the sheets. The bottom padding is how far the highest
   * visible sheet rises, capped at summaryHeight: with a screen of 1800, the list sheet at 1500
   * and the city sheet hidden, it is min(300, 240) = 240.
   */
  final void setupDrawer() {
    float statusToolbar = toolbarHeight + statusBarHeight;
    float listTop = this.listSheet.getVisibility() == View.VISIBLE ? this.listSheet.getY() : screenHeight;
    float cityTop = this.citySheet.getVisibility() == View.VISIBLE ? this.citySheet.getY() : screenHeight;
    float sheetTop = Math.min(listTop, cityTop);
    float paddingBottom = screenHeight - sheetTop;
    paddingBottom = Math.min(paddingBottom, summaryHeight);
    if (googleMap != null) {
      googleMap.setPadding(0, (int) statusToolbar, 0, (int) paddingBottom);
    }
  }

  @Override
  protected final int getCurrentSection() {
    return 1;
  }

  /**
   * Requests both location permissions under code 118, which onRequestPermissionsResult answers.
   */
  final void updateProfileTip() {
    ActivityCompat.requestPermissions(this, new String[]{
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
    }, 118);
  }

  /**
   * Runs after the user moves the map. It cancels any queued search and hides both sheets. Unless
   * loading, it then shows a zoom-in message below 14, or schedules a search of the visible area
   * 500 ms later, so a burst of camera moves leads to a single search.
   */
  public final void resetUserState() {
    refreshHandler.removeCallbacks(refreshRunnable);
    collapseListSheet();
    resetCitySheet();
    if (!loading) {
      CameraPosition target = googleMap.getCameraPosition();
      if (target.zoom < MIN_VALID_ZOOM) {
        showMessageById(R.string.networks_error_zoom_in, false, true);
      } else {
        refreshHandler.postDelayed(refreshRunnable, 500);
      }
    }
  }

  /**
   * Searches where the user is. It stores currentLocation, requests coverage and ride products
   * there, and animates to zoom 17 keeping tilt and bearing, searching the area above the summary
   * when the move finishes. Without a stored location both results are cleared and an error shows;
   * a cancelled move searches nothing.
   */
  public final void searchAtCurrentLocation() {
    StoredLocation location = LocationTracker.getStoredLocation();
    currentLocation = location == null ? null : location.geolocation;
    if (location == null || location.geolocation == null) {
      coverage = null;
    } else {
      coverageRequest = new ApiCitymapperCoverage(location.geolocation)
          .submit(this);
    }

    if (location == null || location.geolocation == null) {
      uberProducts = null;
    } else {
      uberRequest = new ApiUberProducts(location.geolocation)
          .submit(this);
    }

    if (location != null && location.geolocation != null) {
      LatLng latLng = location.geolocation.toLatLng();
      CameraPosition camera = googleMap.getCameraPosition();
      float tilt = 0;
      float bearing = 0;
      if (camera != null) {
        tilt = camera.tilt;
        bearing = camera.bearing;
      }
      float zoom = 17;
      CameraPosition position = new CameraPosition(latLng, zoom, tilt, bearing);
      GoogleMap.CancelableCallback stoppedCallback = new GoogleMap.CancelableCallback() {
        @Override
        public final void onFinish() {
          LatLngBounds bounds = highlightItem(summaryHeight);
          searchInBounds(bounds);
        }

        @Override
        public final void onCancel() {
        }
      };
      animateToPosition(position, stoppedCallback);
    } else {
      showMessageById(R.string.networks_error_location, true, false);
    }
  }

  /**
   * Ends loading. With the toolbar shown, the progress bar fades out and, unless cancelled,
   * becomes GONE with the translations reset and the shadow fully opaque. With the toolbar hidden,
   * the bar is only made transparent.
   */
  public final void hideLoading() {
    loading = false;
    if (sheetExpanded) {
      ViewCompat.animate(this.progressBar).cancel();
      ViewCompat.animate(this.progressBar)
          .setInterpolator(new FastOutLinearInInterpolator())
          .setUpdateListener(new ViewPropertyAnimatorUpdateListener() {
            float statusStart = statusBarBackground.getTranslationY();
            float toolbarStart = toolbar.getTranslationY();

            @Override
            public final void onAnimationUpdate(View view) {
              float transition = progressBar.getAlpha();
              statusBarBackground.setTranslationY(-statusStart * transition);
              toolbar.setTranslationY(-toolbarStart * transition);
              if (toolbarShadow != null) {
                toolbarShadow.setAlpha(1f - transition);
              }
            }
          })
          .setListener(new ViewPropertyAnimatorListenerAdapter() {

            private boolean cancelled;

            @Override
            public final void onAnimationEnd(View view) {
              if (!cancelled) {
                progressBar.setVisibility(View.GONE);
                statusBarBackground.setTranslationY(0f);
                toolbar.setTranslationY(0f);
                if (toolbarShadow != null) {
                  toolbarShadow.setAlpha(1);
                }
              }
            }

            @Override
            public final void onAnimationCancel(View view) {
              cancelled = true;
            }
          })
          .alpha(0f);
    } else {
      progressBar.setAlpha(0);
    }
  }

  /**
   * Collapses the list sheet to its peek height and makes it no longer hideable.
   */
  final void hideListSheet() {
    BottomSheetBehavior.from(listSheet).setState(BottomSheetBehavior.STATE_COLLAPSED);
    BottomSheetBehavior.from(listSheet).setHideable(false);
  }

  /**
   * Dismisses the progress dialog if it is showing; dismiss can throw once the window is gone,
   * which is logged.
   */
  final void dismissProgressDialog() {
    if (progressDialog != null && progressDialog.isShowing()) {
      try {
        progressDialog.dismiss();
      } catch (Exception ex) {
        Logger.error(ex, "exception closing dialog");
      }
    }
  }

  /**
   * Keeps the FAB icon current while offline downloads run; a finish without success leaves the
   * icon as it was.
   */
  private final class DataListener implements OfflineCityManager.OfflineListener {
    @Override
    public final void onFinished(boolean success) {
      if (success) {
        updateOfflineButton();
      }
    }

    @Override
    public final void onStarted() {
    }

    @Override
    public final void onStopped() {
      updateOfflineButton();
    }
  }

  /**
   * Hides the FAB as the city sheet drops and shows it again as the sheet rises, using two
   * different thresholds.
   */
  private final class FabBehavior extends FloatingActionButton.Behavior {
    private boolean visibilityKnown;
    private boolean visible;

    private boolean updateFabVisibility(View dependency, FloatingActionButton fab) {
      boolean result = false;

      CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) fab.getLayoutParams();

      // Only acts when the FAB is anchored to this dependency.
      if (params.getAnchorId() != dependency.getId()) {
      } else {
        // The first call reads the FAB's actual visibility; after that the flag follows what this
        // behavior has done.
        if (!visibilityKnown) {
          visibilityKnown = true;
          visible = fab.getVisibility() == View.VISIBLE;
        }

        if (visible) {
          // The FAB hides once the sheet top, less the status bar, passes screenHeight -
          // cityHeight/2, and shows again only at screenHeight - cityHeight or above. With a
          // screen of 1800 and a city sheet of 200, it hides past 1700 and shows at 1600 or above,
          // so small moves between the two do not toggle it.
          boolean shouldHide = dependency.getY() - statusBarHeight > screenHeight - cityHeight / 2.0f;
          if (shouldHide) {
            visible = false;
            result = true;
            fab.animate().cancel();
            fab.animate()
                .scaleX(0)
                .scaleY(0)
                .alpha(0f)
                .setDuration(200)
                .setInterpolator(new FastOutLinearInInterpolator())
                .setListener(new AnimatorListenerAdapter() {

                  private boolean cancelled;

                  @Override
                  public final void onAnimationEnd(Animator animation) {
                    if (!cancelled) {
                      fab.setVisibility(View.INVISIBLE);
                    }
                  }

                  @Override
                  public final void onAnimationCancel(Animator animation) {
                    cancelled = true;
                  }
                });
          }
        } else if (dependency.getVisibility() == View.VISIBLE && dependency.getY() - statusBarHeight <= screenHeight - cityHeight) {
          visible = true;
          result = true;
          fab.show();
        }
      }

      return result;
    }

    /**
     * On layout, visibility is checked again against the city sheet among the FAB's dependencies.
     */
    @Override
    public final boolean onLayoutChild(CoordinatorLayout parent, FloatingActionButton child, int layoutDirection) {
      List<View> list = parent.getDependencies(child);
      int size = list.size();
      for (int i = 0; i < size; i++) {
        View dependency = list.get(i);
        if (dependency == citySheet && updateFabVisibility(dependency, child)) {
          break;
        }
      }
      return super.onLayoutChild(parent, child, layoutDirection);
    }

    @Override
    public final boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
      if (dependency == citySheet) {
        return updateFabVisibility(dependency, child);
      } else {
        return super.onDependentViewChanged(parent, child, dependency);
      }
    }

    /**
     * Makes the city sheet a dependency so that its moves reach onDependentViewChanged.
     */
    @Override
    public final boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton fab, View dependency) {
      if (dependency == citySheet) {
        return true;
      } else {
        return super.layoutDependsOn(parent, fab, dependency);
      }
    }
  }

  private final class MapEventListener implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMapClickListener,
      GoogleMap.OnMarkerClickListener {
    /**
     * After a move started by touch, searches again unless the view is still inside the last
     * searched bounds and has not zoomed in by more than 0.2. In offline mode the zoom is then
     * kept between 3 and 15: below 3 it goes back to 6, above 15 down to 15, over 500 ms.
     */
    @Override
    public final void onCameraIdle() {
      if (touchLayout.touched) {
        LatLngBounds bounds = searchBounds;
        boolean isInBounds = false;
        if (bounds != null) {
          float oldZoom = searchZoom;
          int firstPinPx = summaryHeight;
          LatLngBounds newBounds = highlightItem(firstPinPx);
          CameraPosition camera = googleMap.getCameraPosition();
          boolean hasNewZoom = camera.zoom > oldZoom + MIN_MOVEMENT_DELTA;
          // Any edge of the new area beyond the old one, as after panning or zooming out, counts
          // as new.
          boolean hasNewBounds = newBounds.northeast.latitude > bounds.northeast.latitude || newBounds.northeast.longitude > bounds.northeast.longitude
              || newBounds.southwest.latitude < bounds.southwest.latitude || newBounds.southwest.longitude < bounds.southwest.longitude;
          isInBounds = !hasNewZoom && !hasNewBounds;
        }

        if (!isInBounds) {
          resetUserState();
        }
      }
      CameraPosition target = googleMap.getCameraPosition();
      if (storedCity != null) {
        if (target.zoom < 3) {
          googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(target.target, 6, target.tilt, target.bearing)), 500, null);
        } else if (target.zoom > 15) {
          googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(target.target, 15, target.tilt, target.bearing)), 500, null);
        }
      }
    }

    @Override
    public final void onMapClick(LatLng point) {
      collapseListSheet();
    }

    /**
     * Returning true consumes the tap, so the map skips its default marker behavior.
     */
    @Override
    public final boolean onMarkerClick(Marker marker) {
      if (markerNetworks != null) {
        selectedMarker = marker;
        resetCitySheet();
        selectNetwork(SelectionSource.MAP, markerNetworks.get(marker));
        touchLayout.touched = false;
      }
      return true;
    }
  }

  /**
   * Selects the network of each page the list settles on, when syncPager allows it.
   */
  private final class PagerListener implements ViewPager.OnPageChangeListener {
    @Override
    public final void onPageScrollStateChanged(int state) {
      if (state == ViewPager.SCROLL_STATE_DRAGGING) {
        syncPager = true;
      } else if (state == ViewPager.SCROLL_STATE_IDLE) {
        listSheet.requestLayout();
      }
    }

    @Override
    public final void onPageScrolled(int p1, float p2, int p3) {
    }

    @Override
    public final void onPageSelected(int position) {
      // Pages only select when the list has items and syncPager is on.
      if (syncPager && !pagerAdapter.items.isEmpty()) {
        selectNetwork(SelectionSource.LIST, pagerAdapter.items.get(position).network);
      }
    }
  }

  /**
   * Shared by both sheets: each slide or state change updates the map padding, and list sheet
   * changes also drive the details toolbar, the main toolbar slide and event tracking. States 3, 4
   * and 5 are BottomSheetBehavior's expanded, collapsed and hidden.
   */
  private final class SheetListener extends BottomSheetBehavior.BottomSheetCallback {
    boolean wifiDetailsOpen;
    int lastState;

    @Override
    public final void onSlide(View bottomSheet, float newOffset) {
      setupDrawer();
      if (bottomSheet == listSheet) {
        sheetOffset = newOffset;
        pagerAdapter.setPrimaryVisible(false);
        // Once the sheet top rises past the toolbar's bottom, the details toolbar appears, shifted
        // by statusBarHeight minus the sheet's y so it follows the sheet.
        if (listSheet.getY() < statusBarHeight + toolbarHeight) {
          float tY = statusBarHeight - listSheet.getY();
          detailsToolbar.setTranslationY(tY);
          detailsToolbar.setVisibility(View.VISIBLE);
        } else {
          detailsToolbar.setVisibility(View.GONE);
        }

        // The toolbar shows at offsets up to 0.25 and slides away above that; past 0.5 the
        // tutorial counts as seen.
        animateListSheet(newOffset <= LAYOUT_UPDATE_DELTA);
        if (newOffset > 0.5f) {
          TutorialHelper.markTutorialSeen((Context) MapActivity.this);
        }
      }
    }

    @Override
    public final void onStateChanged(View bottomSheet, int newState) {
      setupDrawer();
      if (bottomSheet == listSheet) {
        // The primary page becomes visible on each change to a new state other than hidden.
        if (lastState != newState && newState != 5) {
          pagerAdapter.setPrimaryVisible(true);
        }
        lastState = newState;
        switch (newState) {
          case 4:
            if (wifiDetailsOpen) {
              trackEvent("networks_map", "close_wifi_details", null);
              wifiDetailsOpen = false;
            }
            sheetOffset = 0;
            pagerAdapter.setPrimaryVisible(true);
            break;
          case 5:
            // A hidden list sheet clears the selection and restores the previous pin's icon.
            selectNetwork(SelectionSource.LIST, null);
            break;
          case 3:
            wifiDetailsOpen = true;
            trackEvent("networks_map", "open_wifi_details", null);
            TutorialHelper.hideTutorial(MapActivity.this);
            sheetOffset = 1;
            pagerAdapter.setPrimaryVisible(true);
            break;
        }
      }
    }

    private SheetListener() {
    }
  }

  /**
   * Positions, text scale and colors used to animate the summary title into the details toolbar,
   * captured once from placeholder views.
   */
  public static final class HeaderColors {
    public final float titleOffset;
    public final float toolbarTitleY;
    public final float textScale;
    final int primaryTextColor;
    final int inverseTextColor;
    private final int backgroundColor;
    private final int foregroundColor;

    private HeaderColors(float titleOffset, float toolbarTitleY, float textScale, int primaryTextColor, int inverseTextColor,
                         int backgroundColor, int foregroundColor) {
      this.titleOffset = titleOffset;
      this.toolbarTitleY = toolbarTitleY;
      this.textScale = textScale;
      this.primaryTextColor = primaryTextColor;
      this.inverseTextColor = inverseTextColor;
      this.backgroundColor = backgroundColor;
      this.foregroundColor = foregroundColor;
    }

    /**
     * Interpolates each ARGB channel linearly and truncates the result; ratio 0 gives color1 and 1
     * gives color2. From 0xFF000000 to 0xFFFFFFFF at 0.5 the result is 0xFF7F7F7F, since 255 * 0.5
     * truncates to 127.
     */
    public static int blendColors(int color1, int color2, float ratio) {
      // Masking after the shift drops the sign bits, so an opaque color, which is a negative int,
      // still gives alpha 255.
      int a1 = (color1 >> 24) & 0xFF;
      int r1 = (color1 >> 16) & 0xFF;
      int g1 = (color1 >> 8) & 0xFF;
      int b1 = color1 & 0xFF;

      int a2 = (color2 >> 24) & 0xFF;
      int r2 = (color2 >> 16) & 0xFF;
      int g2 = (color2 >> 8) & 0xFF;
      int b2 = color2 & 0xFF;
      return ((a1 + (int) ((a2 - a1) * ratio)) << 24) |
          ((r1 + (int) ((r2 - r1) * ratio)) << 16) |
          ((g1 + (int) ((g2 - g1) * ratio)) << 8) |
          (b1 + (int) ((b2 - b1) * ratio));
    }

    @SuppressWarnings("ConstantConditions")
    public static void captureHeaderColors(MapActivity context, ViewGroup summary, ViewGroup detailsToolbar) {
      // Two nested posts wait until both views are laid out before reading positions and text
      // sizes; the summary placeholder is then removed from the coordinator, and its measurements
      // are kept.
      summary.post(() -> {
        final TextView summaryName = (TextView) summary.findViewById(R.id.map_summary_name);
        detailsToolbar.post(() -> {
          TextView toolbarTitle = (TextView) detailsToolbar.findViewById(R.id.map_details_toolbar_title_placeholder);

          float titleOffset = summaryName.getY() - context.statusBarHeight;
          float toolbarTitleY = toolbarTitle.getY();
          // textScale is the toolbar title size over the summary name size, so 20 over 24 gives
          // about 0.83.
          float textScale = toolbarTitle.getTextSize() / summaryName.getTextSize();

          ColorStateList primaryList = ContextUtils.getThemeColorStateList(context, android.R.attr.textColorPrimary);
          ColorStateList inverseList = ContextUtils.getThemeColorStateList(context, android.R.attr.textColorPrimaryInverse);
          assert primaryList != null && inverseList != null;
          int primaryTextColor = primaryList.getDefaultColor();
          int inverseTextColor = inverseList.getDefaultColor();
          int backgroundColor = ContextUtils.getThemeColor(context, android.R.attr.colorBackground);
          int textColor = ContextUtils.getThemeColor(context, android.R.attr.colorForeground);

          context.headerColors = new MapActivity.HeaderColors(titleOffset, toolbarTitleY, textScale, primaryTextColor, inverseTextColor,
              backgroundColor, textColor);
          context.coordinator.removeView(summary);
        });
      });
    }

    public final int getBlendedColor(float ratio) {
      return blendColors(backgroundColor, foregroundColor, ratio);
    }
  }

  /**
   * Where a selection came from; selectNetwork uses it to find the marker and to decide whether
   * the pager moves.
   */
  enum SelectionSource {
    NONE,
    MAP,
    LIST
  }

  /**
   * Orders network items by distance from origin, nearest first.
   */
  final class DistanceComparator implements Comparator {
    private Geolocation origin;

    public DistanceComparator(Geolocation origin) {
      this.origin = origin;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
      Comparator<NetworkItem> comparator = (lhs1, rhs1) -> {
        double distance1 = GeoMath.distance(origin, lhs1.network.location);
        double distance2 = GeoMath.distance(origin, rhs1.network.location);
        return distance1 < distance2 ? -1 : distance1 > distance2 ? 1 : 0;
      };
      NetworkItem lhs1 = (NetworkItem) lhs;
      NetworkItem rhs1 = (NetworkItem) rhs;
      return comparator.compare(lhs1, rhs1);
    }
  }

  /**
   * One list entry: the network, its distance from the stored user location (-1 when either
   * location is missing) and a label.
   */
  public final class NetworkItem implements Comparable {
    public final WimapNetwork network;
    public final float distance;
    public final String label;

    public NetworkItem(Resources resources, WimapNetwork network, StoredLocation location, long now,
                       String connectedString, SimpleDateFormat thisYearFormat, SimpleDateFormat prevYearFormat, long correction) {
      this.network = network;
      if (location != null && network.location != null) {
        this.distance = (float) GeoMath.distance(location.geolocation, network.location);
      } else {
        this.distance = -1;
      }

      // The label prefers the last connection time, shifted by the time zone correction. Under an
      // hour it gives minutes, under a day hours, under 5 days days, under 365 days day and month,
      // and otherwise a date with the year; 90 minutes gives 1 hour.
      if (network.lastConnection > 0) {
        long time;
        Object[] formatArgs = new Object[1];
        time = network.lastConnection + correction;
        long elapsed = (now - time);
        String relativeTime;
        if (elapsed < DateUtils.HOUR_IN_MILLIS) {
          int minutes = (int) (elapsed / DateUtils.MINUTE_IN_MILLIS);
          relativeTime = getResources().getQuantityString(R.plurals.networks_last_connection_minutes_ago, minutes, minutes);
        } else if (elapsed < DateUtils.DAY_IN_MILLIS) {
          int hours = (int) (elapsed / DateUtils.HOUR_IN_MILLIS);
          relativeTime = getResources().getQuantityString(R.plurals.networks_last_connection_hours_ago, hours, hours);
        } else if (elapsed < 5 * DateUtils.DAY_IN_MILLIS) {
          int days = (int) (elapsed / DateUtils.DAY_IN_MILLIS);
          relativeTime = getResources().getQuantityString(R.plurals.networks_last_connection_days_ago, days, days);
        } else if (elapsed < 365 * DateUtils.DAY_IN_MILLIS) {
          relativeTime = thisYearFormat.format(time);
        } else {
          relativeTime = prevYearFormat.format(time);
        }
        formatArgs[0] = relativeTime;
        this.label = String.format(Locale.getDefault(), connectedString, formatArgs);
      } else if (distance < 0) {
        this.label = resources.getString(R.string.networks_distance_unknown);
      } else {
        if (this.distance > 1000 * 30) {
          this.label = resources.getString(R.string.networks_distance_far, StringUtils.formatDistance(distance));
        } else if (this.distance > 1000 * 1.2f) {
          float metersPerHourByCar = 1000 * 45f;
          int minutes = (int) (distance * 60 / metersPerHourByCar);
          this.label = resources.getQuantityString(R.plurals.networks_distance_car, minutes, minutes);
        } else {
          float metersPerHourWalking = 1000 * 5f;
          int minutes = (int) (distance * 60 / metersPerHourWalking);
          this.label = resources.getQuantityString(R.plurals.networks_distance_walk, minutes, minutes);
        }
      }
    }

    /**
     * Sorts by distance, so items with unknown distance (-1) come first.
     */
    @Override
    public final int compareTo(Object another) {
      return Float.compare(this.distance, ((NetworkItem) another).distance);
    }

    @Override
    public final String toString() {
      return network.bssid + ", " + network.ssid;
    }
  }
}
