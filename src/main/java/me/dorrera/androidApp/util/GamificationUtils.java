/*
 * Builds display lists of gamification objectives: groups (kind 0) holding their item objectives
 * (kind 1), each marked with the user's achievement only when it is completed. buildAchievements
 * returns just the groups the user has completed. buildObjectiveGroups walks every objective from
 * GamificationManager, creating each group once (from itself or from an item's parent) and
 * attaching its items. BaseObjectiveItem.compareTo drives all sorting and puts completed entries
 * first. Two drawing helpers tint icons by theme and turn images gray and faded for Picasso.
 */
package me.dorrera.androidApp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.requests.data.GamificationObjective;
import me.dorrera.androidApp.requests.data.GamificationUser;
import me.dorrera.androidApp.system.GamificationManager;

public final class GamificationUtils {
	/**
	 * Only completed achievements whose id resolves to a kind-0 objective are kept. The groups get
	 * no items, so their getProgress() is 0.
	 */
	public static List<ObjectiveGroup> buildAchievements(Context context, GamificationUser gamer) {
		GamificationManager manager = GamificationManager.getInstance(context);
		List<ObjectiveGroup> groups = new ArrayList<>();

		for (GamificationUser.GamificationAchievement achievement : gamer.achievements) {
			if (achievement.completed) {
				GamificationObjective objective = manager.getObjective(achievement.id);
				// kind 0: group objective
				if (objective != null && objective.kind == 0) {
					ObjectiveGroup group = new ObjectiveGroup(objective);
					group.setAchievement(achievement);
					groups.add(group);
				}
			}
		}

		Collections.sort(groups);
		return Collections.unmodifiableList(groups);
	}

	/**
	 * A null gamer means nothing counts as completed. includeCompleted only decides whether the
	 * groups are sorted; when false they keep the order first seen, and completed groups are
	 * returned either way.
	 */
	public static List<ObjectiveGroup> buildObjectiveGroups(Context context, GamificationUser gamer, boolean includeCompleted) {
		GamificationManager manager = GamificationManager.getInstance(context);
		Collection<GamificationObjective> objectives = manager.objectives;

		// Keyed by achievement id and looked up below by each objective's name.
		Map<String, GamificationUser.GamificationAchievement> achievements = Collections.emptyMap();
		if (gamer != null) {
			achievements = new HashMap<>(gamer.achievements.size());
			for (GamificationUser.GamificationAchievement achievement : gamer.achievements) {
				achievements.put(achievement.id, achievement);
			}
		}

		// Keyed by group name so each group is built once, even if an item comes before its group.
		// For example, item b1 with parent B creates group B from getObjective("B"); when B itself
		// arrives, that group is reused and given its achievement.
		Map<String, ObjectiveGroup> groups = new LinkedHashMap<>();

		for (GamificationObjective objective : objectives) {
			switch (objective.kind) {

				// group objective
				case 0: {
					ObjectiveGroup group = groups.get(objective.name);
					if (group == null) {
						group = new ObjectiveGroup(objective);
						groups.put(objective.name, group);
					}

					group.setAchievement(achievements.get(objective.name));

				} break;

				// item objective, belongs to the group named by its parent
				case 1: {
					GamificationObjective parent = manager.getObjective(objective.parent);
					// Items with an unknown parent are dropped; continue moves on to the next
					// objective.
					if (parent == null) continue;

					ObjectiveGroup group = groups.get(objective.parent);
					if (group == null) {
						group = new ObjectiveGroup(parent);
						groups.put(objective.parent, group);
					}

					ObjectiveItem item = new ObjectiveItem(objective);
					group.items.add(item);
					item.setAchievement(achievements.get(objective.name));

				} break;
			}
		}

		List<ObjectiveGroup> objectiveGroups;

		Collection<ObjectiveGroup> allGroups = groups.values();
		// An empty result is the shared immutable empty list.
		if (groups.values().isEmpty()) {
			objectiveGroups = Collections.emptyList();
		} else {
			// Sorting puts completed groups first, ordered by their achievements.
			if (includeCompleted) {
				objectiveGroups = new ArrayList<>(allGroups);
				Collections.sort(objectiveGroups);
				objectiveGroups = Collections.unmodifiableList(objectiveGroups);
			} else {
				objectiveGroups = Collections.unmodifiableList(new ArrayList<>(allGroups));
			}
		}

		return objectiveGroups;
	}

	/**
	 * Ordering is completed before incomplete, two completed entries compare by their
	 * achievements, and two incomplete entries are equal. Because Collections.sort is stable,
	 * [none, A, none] becomes [A, none, none] with the incomplete entries in their original order.
	 */
	public abstract static class BaseObjectiveItem implements Comparable {
		public final GamificationObjective objective;
		protected GamificationUser.GamificationAchievement achievement;

		protected BaseObjectiveItem(GamificationObjective objective) {
			this.objective = objective;
		}

		/**
		 * Only a completed achievement is kept, so a non-null achievement always means completed.
		 */
		protected final void setAchievement(GamificationUser.GamificationAchievement achievement) {
			this.achievement = achievement != null && achievement.completed ? achievement : null;
		}

		public final boolean isCompleted() {
			return achievement != null && achievement.completed;
		}

		@Override
		public int compareTo(Object another) {
			BaseObjectiveItem that = (BaseObjectiveItem) another;
			if (achievement != null) {
				return that.achievement != null ? achievement.compareTo(that.achievement) : -1;
			} else {
				return that.achievement != null ? 1 : 0;
			}
		}

		@Override
		public String toString() {
			return objective.toString();
		}
	}

	public static final class ObjectiveItem extends BaseObjectiveItem {
		protected ObjectiveItem(GamificationObjective objective) {
			super(objective);
		}
	}

	public static final class ObjectiveGroup extends BaseObjectiveItem {
		public final Set<ObjectiveItem> items = new LinkedHashSet<>();
		private float progress = -1;
		private List<ObjectiveItem> sortedItems;

		protected ObjectiveGroup(GamificationObjective objective) {
			super(objective);
		}

		/**
		 * Computed once and cached, starting from −1, so items must be complete before the first
		 * call. For example, 2 completed out of 5 gives 0.4; a group with no items gives 0.
		 */
		public float getProgress() {
			if (progress < 0) {
				int itemCount = getSortedItems().size();
				if (itemCount > 0) {
					int completed = 0;
					for (ObjectiveItem item : getSortedItems()) {
						// Sorted order puts completed items first, so counting until the first
						// incomplete one counts them all.
						if (!item.isCompleted()) break;
						completed++;
					}
					progress = (float) completed / (float) itemCount;
				} else {
					progress = 0f;
				}
			}
			return progress;
		}

		/**
		 * A fresh copy in insertion order.
		 */
		public List<ObjectiveItem> getItems() {
			return new ArrayList<>(items);
		}

		/**
		 * Sorted on the first call and cached; later calls return the same list.
		 */
		public List<ObjectiveItem> getSortedItems() {
			if (sortedItems == null) {
				sortedItems = new ArrayList<>(items);
				Collections.sort(sortedItems);
			}

			return sortedItems;
		}
	}

	/**
	 * Returns null for a null drawable. Otherwise it returns a new drawable tinted by theme and
	 * disabled state, scaled to a square sizePixels when given a bitmap.
	 */
	public static Drawable tintDrawable(Context context, Drawable drawable, boolean disabled, int sizePixels, boolean lightTheme) {
		if (drawable == null) return null;
		drawable.mutate();
		Drawable mutate = drawable;

		// When sizePixels is 0 or less, or the drawable is not a bitmap, the original size is
		// kept.
		if (sizePixels > 0 && mutate instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) mutate).getBitmap();
			bitmap = Bitmap.createScaledBitmap(bitmap, sizePixels, sizePixels, true);
			mutate = new BitmapDrawable(context.getResources(), bitmap);
		}

		// Light themes use the black-based colors and dark themes the white-based ones; disabled
		// picks the disabled text color, otherwise the divider color.
		int colorId = lightTheme
				? disabled ? R.color.wm_text_black_primary_disabled : R.color.wm_divider_black
				: disabled ? R.color.wm_text_white_primary_disabled : R.color.wm_divider_white;


		mutate = mutate.getConstantState().newDrawable(context.getResources());
		// MULTIPLY darkens by the color: white pixels take the color, and transparent and black
		// pixels stay as they are.
		mutate.setColorFilter(ContextCompat.getColor(context, colorId), PorterDuff.Mode.MULTIPLY);
		return mutate;
	}

	/**
	 * Redraws the image into a new ARGB_8888 bitmap with saturation 0 (grayscale) and the given
	 * paint alpha, 0–255.
	 */
	public static final class DesaturateTransformation implements Transformation {
		private final int alpha;

		public DesaturateTransformation(int alpha) {
			this.alpha = alpha;
		}

		@Override
		public Bitmap transform(Bitmap source) {
			Bitmap copy = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(copy);
			Paint paint = new Paint();
			paint.setFilterBitmap(false);

			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);
			ColorMatrixColorFilter cmCF = new ColorMatrixColorFilter(matrix);

			paint.setColorFilter(cmCF);
			paint.setAlpha(alpha);
			canvas.drawBitmap(source, 0, 0, paint);
			// Picasso expects the source recycled when a different bitmap is returned.
			if (source != copy) source.recycle();
			return copy;
		}

		@Override
		public String key() {
			// The alpha is part of the cache key, so alpha 128 gives "desaturate_alpha128" and
			// differs from other alphas.
			return "desaturate_alpha" + alpha;
		}
	}
}
