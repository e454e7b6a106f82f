/*
 * Lets the user pick a city by typing a name or by choosing from a history of earlier picks.
 * Typing at least three characters starts a delayed search task, and its results come back through
 * onResult, where they are filtered by population before filling the adapter. Shorter text shows
 * the history from the city_search_history store instead. Tapping an item toggles its selection
 * and schedules SetLoadingTask. finishPicking logs the pick, saves it to the history and finishes
 * with OK, or cancels when the search view collapses.
 */
package me.dorrera.androidApp;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.ApiResultCallback;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.api.RequestToken;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.requests.data.DorreraPartialGeocode;
import me.dorrera.androidApp.view.EditTextKeyboardDetection;
import me.dorrera.processing.CacheLocation;

public class PickerCityActivity extends NavigationDrawerActivity implements TextWatcher, AdapterView.OnItemClickListener,
    TextView.OnEditorActionListener, ApiResultCallback {

  private ListView listView;
  private RecentCityAdapter adapter;
  private TextView messageText;
  EditTextKeyboardDetection searchField;
  ProgressBar progressBar;

  private Runnable searchRunnable;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme extra is applied before super.onCreate so that the views inflated later use it; 0
    // means no extra was given, so the default theme stays.
    int theme = getIntent().getIntExtra("picker_city_theme", 0);
    if (theme != 0) {
      setTheme(theme);
    }

    super.onCreate(savedInstanceState);

    trackScreen("picker_city");

    setContentView(R.layout.activity_picker_city);
    setupToolbar();
    // Passing 0 for both animations opens the screen with no transition; onPause and finishPicking
    // do the same on the way out.
    overridePendingTransition(0, 0);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(false);
    }
    toolbar.setNavigationIcon(null);

    messageText = (TextView) findViewById(R.id.picker_city_text);
    listView = (ListView) findViewById(R.id.picker_city_list);
    // The adapter is created before setupDrawer runs at the end of onCreate, which fills it with
    // the history.
    listView.setAdapter(adapter = new RecentCityAdapter(this));
    listView.setOnItemClickListener(this);

    setupDrawer();
  }

  @Override
  protected int getCurrentSection() {
    return -1;
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (searchField != null) {
      InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
      // Removing the pending search stops a delayed query from running while the activity is
      // paused.
      searchField.removeCallbacks(searchRunnable);
    }
    if (isFinishing()) {
      overridePendingTransition(0, 0);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);

    getMenuInflater().inflate(R.menu.activity_picker_city, menu);

    // The clear-recents item is shown only when removeFirst on the history store returns an entry
    // rather than null.
    boolean empty =
        CacheManager.getInstance(this).getStore(DorreraPartialGeocode.class).setFile(CacheLocation.DATA, "city_search_history").removeFirst() == null;
    menu.findItem(R.id.menu_clear_recents).setVisible(!empty);

    MenuItem searchItem = menu.findItem(R.id.menu_search);
    searchItem.setActionView(R.layout.action_bar_picker_city);
    View view = searchItem.getActionView();
    searchField = (EditTextKeyboardDetection) view.findViewById(R.id.action_bar_search);
    searchField.setHint(R.string.picker_city_type_a_city);
    progressBar = (ProgressBar) view.findViewById(R.id.action_bar_progress);

    searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
      @Override
      public boolean onMenuItemActionExpand(MenuItem item) {
        // Focus is requested in a posted task, which runs after the expanded action view has been
        // laid out.
        searchField.post(new FocusSearchTask(PickerCityActivity.this));
        return true;
      }

      @Override
      public boolean onMenuItemActionCollapse(MenuItem item) {
        // Collapsing the search view cancels the pick, and returning false keeps the view expanded
        // while the activity finishes.
        finishPicking(false);
        return false;
      }
    });
    searchField.addTextChangedListener(this);
    searchField.setOnEditorActionListener(this);
    // The search view is expanded as soon as the menu is built, so the screen opens with the text
    // field ready.
    searchItem.expandActionView();

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_clear_recents:
        CacheManager.getInstance(this).getStore(DorreraPartialGeocode.class).setFile(CacheLocation.DATA, "city_search_history")
            .delete();

        // Rebuilding the menu runs onCreateOptionsMenu again, which hides clear-recents now that
        // the history is empty.
        supportInvalidateOptionsMenu();

        // The list is redrawn only when it is showing the history; with search text present, it
        // holds search results that stay.
        if (searchField.getText().length() == 0) {
          setupDrawer();
        }
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * Replaces the list with a message: the list is emptied and the text fades in from alpha 0 if it
   * was hidden, or is swapped in place if it was already visible.
   */
  private void highlightItem(int resId) {
    if (messageText.getVisibility() != View.VISIBLE) {
      messageText.setAlpha(0);
      messageText.setVisibility(View.VISIBLE);
    }

    adapter.setCities(null, false);

    messageText.setText(resId);
    messageText.animate()
        .alpha(1);
  }

  // Shows the recently picked cities, newest first
  private void setupDrawer() {
    List<DorreraPartialGeocode> cities = CacheManager.getInstance(this).getStore(DorreraPartialGeocode.class)
        .setFile(CacheLocation.DATA, "city_search_history")
        .takeFirst(Integer.MAX_VALUE);
    Collections.reverse(cities);
    adapter.setCities(cities, true);
    // With no history the message text is left as it was, so any earlier message stays visible.
    if (!cities.isEmpty()) {
      updateProfileTip();
    }
  }

  private void updateProfileTip() {
    messageText.setVisibility(View.GONE);
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Each keystroke first drops the pending search, so only text left unchanged for 300 ms starts
    // one; typing "Rome" quickly posts four tasks but runs only the last.
    searchField.removeCallbacks(searchRunnable);

    // Search only from three characters on, otherwise show the recent cities
    if (s != null && s.length() > 2) {
      final String query = s.toString();
      searchRunnable = new GeocodeSearchTask(this, query);

      searchField.postDelayed(searchRunnable, 300);
    } else {
      // The token is cleared so that onResult has no search to match while the history is shown.
      request = null;
      if (progressBar != null) {
        progressBar.setVisibility(View.GONE);
      }
      setupDrawer();
    }
  }

  @Override
  public void afterTextChanged(Editable s) {}

  RequestToken request;

  @Override
  public final void onResult(ApiResult result) {
    if (RequestManager.matches(request, result)) {
      if (progressBar != null) {
        progressBar.setVisibility(View.GONE);
      }

      if (result.disconnected) {
        highlightItem(R.string.picker_venue_not_online);
      } else if (result.isFailed()) {
        highlightItem(R.string.picker_venue_error_occurred);
      } else {
        // Results with a population of 50 or less are dropped; one with 50 is skipped and one with
        // 51 is kept.
        List<DorreraPartialGeocode> partials = (List<DorreraPartialGeocode>) result.getData();

        List<DorreraPartialGeocode> items = new ArrayList<DorreraPartialGeocode>();
        for (DorreraPartialGeocode partialGeocode : partials) {
          if (partialGeocode.getPopulation() > 50) {
            items.add(partialGeocode);
          }
        }

        if (items.isEmpty()) {
          highlightItem(R.string.picker_venue_empty_response);
        } else {
          adapter.setCities(items, false);
          updateProfileTip();
        }
      }
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    adapter.toggleSelection(position);
    // The 400 ms delay leaves time for the selection toggle to show before SetLoadingTask runs.
    listView.postDelayed(new SetLoadingTask(this), 400);
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Returning true consumes the keyboard's action key, so pressing it does nothing further.
    return true;
  }

  /**
   * The isFinishing check makes a second call, for example from the collapse listener during
   * finish, a no-op.
   */
  final synchronized void finishPicking(boolean confirm) {
    if (!isFinishing()) {
      DorreraPartialGeocode city = adapter.getSelectedCity();

      if (confirm && city != null) {
        int searchChars = searchField.getText().length();
        // Under three typed characters the pick is logged as click_recent, otherwise as click, with
        // the count as value. For example, "Rom" logs click with 3.
        trackEventWithValue("picker_city", searchChars < 3 ? "click_recent" : "click",
            city.getName(), searchChars);


        if (city != null) {
          CacheManager.getInstance(this).getStore(DorreraPartialGeocode.class)
              .setFile(CacheLocation.DATA, "city_search_history")
              .insert(city);
        }
        setResult(RESULT_OK);
      } else {
        setResult(RESULT_CANCELED);
      }

      overridePendingTransition(0, 0);
      finish();
    }
  }

}
