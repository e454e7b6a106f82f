/*
 * Hosts several alternative states as direct children and shows one at a time. The constructor
 * resolves two colour lists and inflates location_coordinator into itself. Then onFinishInflate
 * styles the permission empty state's button, attaches ClickHandler instances with action codes 0,
 * 1 and 2 to three clickable views, and shows the child at index 2. Each click is forwarded to
 * whatever Listener is set at that moment, so setListener may be called before or after inflation.
 * setGreeting and the view fields are usable only after onFinishInflate has run.
 */
package me.dorrera.androidApp.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.button.MaterialButton;

import app.shared.common.utils.Dimens;
import app.shared.core.extensions.ResourceUtils;

import java.util.HashMap;

import me.dorrera.androidApp.R;

public final class LocationCoordinator extends CoordinatorLayout {

  /**
   * Receives forwarded clicks; both the search view and the emptyNull button end up in
   * onSearchClick.
   */
  public interface Listener {
    void onPermissionClick(View view);

    void onSearchClick(View view);
  }

  public HashMap _$_findViewCache;

  public EmptyState emptyNull;
  public EmptyState emptyPermission;
  public View emptyPermissionSearch;
  public LinearLayout loadingLayout;

  public Listener listener;
  /**
   * Resolved before inflation so onFinishInflate can apply them to the permission button.
   */
  public final ColorStateList textColor;
  public final ColorStateList iconColor;

  public LocationCoordinator(Context context, AttributeSet attrs) {
    super(context, attrs, 0);

    textColor = ResourceUtils.colorStateList(context, R.color.color_on_primary);
    iconColor = ResourceUtils.colorStateList(context, R.color.color_secondary);

    inflate(context, R.layout.location_coordinator, this);
  }

  @Override public void onFinishInflate() {
    super.onFinishInflate();

    emptyPermission = (EmptyState) findCachedView(R.id.location_coordinator_empty_permission);

    MaterialButton permissionButton = emptyPermission.getButton();
    int horizontalPadding = Dimens.dpToPx(permissionButton.getContext(), 12);
    // Only the left padding changes, to dpToPx(12); top, right and bottom keep the button's
    // current values.
    permissionButton.setPadding(horizontalPadding, permissionButton.getPaddingTop(), permissionButton.getPaddingRight(), permissionButton.getPaddingBottom());
    permissionButton.setTextColor(textColor);
    permissionButton.setIconTint(iconColor);
    permissionButton.setIconResource(R.drawable.ic_twotone_gps_fixed_24);
    permissionButton.setOnClickListener(new ClickHandler(0, this));

    emptyPermissionSearch = findCachedView(R.id.location_coordinator_empty_permission_search);
    emptyPermissionSearch.setOnClickListener(new ClickHandler(1, this));

    loadingLayout = (LinearLayout) findCachedView(R.id.location_coordinator_empty_permission_loading);

    emptyNull = (EmptyState) findCachedView(R.id.location_coordinator_empty_null);
    emptyNull.getButton().setOnClickListener(new ClickHandler(2, this));

    // The index counts direct children in layout order, so reordering the layout changes which
    // state appears first.
    showChild(2);
  }

  // Shows only the child at the given index and hides the others.
  public final void showChild(int index) {
    // An index outside 0 to childCount - 1, such as -1, hides every child.
    int childCount = getChildCount();
    for (int i = 0; i < childCount; i++) {
      View child = getChildAt(i);
      child.setVisibility(i == index ? VISIBLE : GONE);
    }
  }

  public final Listener getListener() {
    return listener;
  }

  /**
   * Requires onFinishInflate to have set emptyPermission. A null name formats hello_NAME with an
   * empty argument, while a name like X is passed as " X", so the space appears only when a name
   * exists.
   */
  public final void setGreeting(String name) {
    emptyPermission.getPrimaryTV().setText(
        getContext().getString(R.string.hello_NAME,
            name != null ? " " + name : ""));
  }

  public final void setListener(Listener listener) {
    this.listener = listener;
  }

  // Looks up a child view once and caches it by id.
  public View findCachedView(int id) {
    if (_$_findViewCache == null) {
      _$_findViewCache = new HashMap();
    }
    View view = (View) _$_findViewCache.get(id);
    if (view == null) {
      view = findViewById(id);
      _$_findViewCache.put(id, view);
    }
    return view;
  }

  // Action 0: permission button, 1: search button, 2: empty state button.
  public static final class ClickHandler implements OnClickListener {
    public final Object owner;
    public final int action;

    /**
     * owner is typed Object, but onClick casts it to LocationCoordinator, so any other owner type
     * fails with ClassCastException on click.
     */
    public ClickHandler(int action, Object owner) {
      this.action = action;
      this.owner = owner;
    }

    @Override public final void onClick(View it) {
      switch (action) {
        case 0: {
          // The listener is read at click time, not captured at construction, and a null listener
          // makes the click do nothing.
          Listener listener = ((LocationCoordinator) owner).getListener();
          if (listener != null) {
            listener.onPermissionClick(it);
          }
          break;
        }
        case 1:
        // Actions 1 and 2 share a branch, so the search view and the emptyNull button trigger the
        // same callback.
        case 2: {
          Listener listener = ((LocationCoordinator) owner).getListener();
          if (listener != null) {
            listener.onSearchClick(it);
          }
          break;
        }
        default:
          // Any other action code ends here; throw null raises a NullPointerException.
          throw null;
      }
    }
  }
}
