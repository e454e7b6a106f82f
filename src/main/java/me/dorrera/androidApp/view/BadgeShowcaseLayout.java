/*
 * Shows a row or column of badge icons, up to maxCount, followed by an optional "+N" label for the
 * rest. Every setter stores its value and rebuilds at once through updateBadges. updateBadges
 * reuses child views by position, loads each icon file from GamificationManager with Picasso over
 * a tinted placeholder, dims incomplete badges and finally trims children that are no longer
 * needed. readAttributes supplies the defaults and creates the one overflow label reused on every
 * rebuild.
 */
package me.dorrera.androidApp.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.system.GamificationManager;
import me.dorrera.androidApp.util.GamificationUtils;
import me.dorrera.androidApp.util.GamificationUtils.BaseObjectiveItem;

public class BadgeShowcaseLayout extends LinearLayout {
	/**
	 * Starts empty; setBadges replaces it with the caller's list, which updateBadges may shorten
	 * in place.
	 */
	private List<? extends BaseObjectiveItem> badges;
	private TextView overflowView;
	private Drawable placeholder;
	private int placeholderResId;
	private LayoutInflater inflater;
	private int maxCount;
	private int incompleteAlpha;
	private int iconSize;
	private boolean overflowVisible;
	private boolean overflowCountCompletedOnly;
	private boolean useCache;
	private boolean tinted;

	public BadgeShowcaseLayout(Context context) {
		super(context);
		this.readAttributes(context, null, 0, 0);
	}

	public BadgeShowcaseLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.readAttributes(context, attrs, 0, 0);
	}

	public BadgeShowcaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.readAttributes(context, attrs, defStyleAttr, 0);
	}

	@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
	public BadgeShowcaseLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.readAttributes(context, attrs, defStyleAttr, defStyleRes);
	}

	private synchronized void updateBadges() {
		// make sure we have no duplicate objectives
		Set<BaseObjectiveItem> objectiveSet = new HashSet<>(this.badges.size());
		for (Iterator<? extends BaseObjectiveItem> iterator = this.badges.iterator(); iterator.hasNext(); ) {
			if (!objectiveSet.add(iterator.next())) {
				iterator.remove();
			}
		}

		// completedCount covers every badge, including those beyond maxCount; visibleCount ends as
		// the number of child views kept.
		int completedCount = 0;
		int visibleCount = 0;

		for (int i = 0; i < this.badges.size(); i++) {
			BaseObjectiveItem objectiveItem = this.badges.get(i);

			if (objectiveItem.isCompleted()) {
				completedCount++;
			}

			if (i < this.maxCount) {
				// reuse the cached view if possible
				ImageView view;
				View cachedView = this.getChildAt(i);

				// A non-ImageView child here is the overflow label from an earlier rebuild; a new
				// icon is inserted before it, and the label is later reused or trimmed.
				if (cachedView != null && cachedView instanceof ImageView) {
					view = (ImageView) cachedView;
				} else {
					// add a new view at current index
					if (this.placeholderResId != 0) {
						// The placeholder layout must have an ImageView as its root for this cast.
						view = (ImageView) this.inflater.inflate(this.placeholderResId, this, false);
					} else {
						view = new ImageView(getContext());
					}

					// Default params carry the centering gravity from generateDefaultLayoutParams.
					LinearLayout.LayoutParams params = this.generateDefaultLayoutParams();
					if (this.iconSize > 0) { // if an icon size has been set, we overwrite the dimensions
						params.width = this.iconSize;
						params.height = this.iconSize;
					}
					view.setLayoutParams(params);

					this.addView(view, i);
				}

				// look up the objective's icon file
				File file = GamificationManager.getInstance(getContext()).getObjectiveIcon(objectiveItem.objective.name, this.useCache);
				if (file == null) {
					// cancel any pending image load and show placeholder
					Picasso.with(getContext()).cancelRequest(view);
					view.setImageDrawable(GamificationUtils.tintDrawable(this.getContext(), this.placeholder, objectiveItem.isCompleted(), this.iconSize, this.tinted));
				} else {
					// create an image request for the file
					RequestCreator request = Picasso.with(getContext()).load(file);
					Drawable tintedPlaceholder = GamificationUtils.tintDrawable(this.getContext(), this.placeholder, objectiveItem.isCompleted(), this.iconSize, this.tinted);

					if (tintedPlaceholder != null) {
						request.placeholder(tintedPlaceholder);
						request.error(tintedPlaceholder);
					}

					// With iconSize 0 the image is loaded without resizing.
					if (iconSize > 0) {
						request.resize(this.iconSize, this.iconSize);
					}

					// apply the incomplete badge transformation when the objective hasn't been completed
					if (!objectiveItem.isCompleted()) {
						request.transform(new GamificationUtils.DesaturateTransformation(this.incompleteAlpha));
					}

					request.into(view, null);
				}

				visibleCount++;
			}
		}

		if (this.overflowVisible) {
			final int overflowCount;
			// Example: 8 badges, 6 completed, maxCount 5 give 5 icons; counting completed only
			// shows "+1", counting all shows "+3", and a result of 0 or less adds no label.
			if (this.overflowCountCompletedOnly) {
				overflowCount = completedCount - visibleCount;
			} else {
				overflowCount = this.badges.size() - visibleCount;
			}

			if (overflowCount > 0) {
				TextView overflowCountView;
				View cachedView = this.getChildAt(visibleCount);

				if (cachedView != null && cachedView instanceof TextView) {
					overflowCountView = (TextView) cachedView;
				} else {
					// After a lower maxCount the label may still sit further down.
					this.removeView(this.overflowView);
					this.addView(this.overflowView, visibleCount);
					overflowCountView = this.overflowView;
				}

				// Digits are grouped by the default locale, e.g. 1234 becomes "+1,234" in English.
				overflowCountView.setText(String.format(Locale.getDefault(), "+%,d", overflowCount));
				visibleCount++;
			}
		}

		// Drops whatever follows the kept views: icons from a longer list, or the label when no
		// overflow remains; 7 children with 3 kept removes 4.
		removeViews(visibleCount, getChildCount() - visibleCount);
	}

	private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		TypedArray a = context
				.obtainStyledAttributes(attrs, R.styleable.BadgeShowcaseLayout, defStyleAttr, defStyleRes);

		// read attributes
		this.maxCount = a.getInteger(R.styleable.BadgeShowcaseLayout_badgesMaxCount, 5);
		this.useCache = a.getBoolean(R.styleable.BadgeShowcaseLayout_badgesUseCache, true);
		this.placeholderResId = a.getResourceId(R.styleable.BadgeShowcaseLayout_badgesPlaceholderLayout, 0);
		// 0 means icons keep the default layout size and are not resized.
		this.iconSize = a.getDimensionPixelSize(R.styleable.BadgeShowcaseLayout_badgesIconSize, 0);
		this.incompleteAlpha = a.getInteger(R.styleable.BadgeShowcaseLayout_badgesIncompleteAlpha, 77);
		this.placeholder = a.getDrawable(R.styleable.BadgeShowcaseLayout_badgesPlaceholder);
		this.tinted = a.getBoolean(R.styleable.BadgeShowcaseLayout_badgesTinted, false);

		int overflowResId = a.getResourceId(R.styleable.BadgeShowcaseLayout_badgesOverflowLayout, 0);
		this.overflowVisible = a.getBoolean(R.styleable.BadgeShowcaseLayout_badgesOverflowVisible, true);
		this.overflowCountCompletedOnly = a.getBoolean(R.styleable.BadgeShowcaseLayout_badgesOverflowCountCompletedOnly, true);

		// release typed array
		a.recycle();

		// instantiate layout inflater
		this.inflater = LayoutInflater.from(getContext());

		if (overflowResId != 0) {
			// Created once and moved into place by updateBadges; a custom layout must have a
			// TextView at its root.
			this.overflowView = (TextView) this.inflater.inflate(overflowResId, this, false);
		} else {
			this.overflowView = new TextView(this.getContext());
		}

		this.overflowView.setLayoutParams(this.generateDefaultLayoutParams());

		// Starting empty lets setters called before setBadges rebuild without a null list.
		this.badges = Collections.emptyList();
	}

	/**
	 * Centers each child across the layout's axis, vertically in a row and horizontally in a
	 * column, using the orientation at the time the params are made.
	 */
	@Override
	protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
		LinearLayout.LayoutParams params = super.generateDefaultLayoutParams();

		// overwrite gravity
		if (this.getOrientation() == LinearLayout.HORIZONTAL) {
			params.gravity = Gravity.CENTER_VERTICAL;
		} else {
			params.gravity = Gravity.CENTER_HORIZONTAL;
		}

		return params;
	}

	public void setBadges(List<? extends BaseObjectiveItem> badges) {
		this.badges = badges;
		this.updateBadges();
	}

	public void setBadgesIconSize(int iconSize) {
		this.iconSize = iconSize;
		this.updateBadges();
	}

	public void setBadgesIncompleteAlpha(int incompleteAlpha) {
		this.incompleteAlpha = incompleteAlpha;
		this.updateBadges();
	}

	public void setBadgesMaxCount(int maxCount) {
		this.maxCount = maxCount;
		this.updateBadges();
	}

	public void setBadgesOverflowCountCompletedOnly(boolean overflowCountCompletedOnly) {
		this.overflowCountCompletedOnly = overflowCountCompletedOnly;
		this.updateBadges();
	}

	public void setBadgesOverflowVisible(boolean overflowVisible) {
		this.overflowVisible = overflowVisible;
		this.updateBadges();
	}

	/**
	 * Resolves the resource and delegates, so the rebuild runs once.
	 */
	public void setBadgesPlaceholder(int placeHolder) {
		this.setBadgesPlaceholder(ContextCompat.getDrawable(getContext(), placeHolder));
	}

	public void setBadgesPlaceholder(Drawable placeHolder) {
		this.placeholder = placeHolder;
		this.updateBadges();
	}
}
