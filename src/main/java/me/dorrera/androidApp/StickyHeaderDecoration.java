/*
 * Offsets list rows section by section and draws a separate header view for each section that
 * provides one. The headers are added to a container and moved to follow their section's row.
 * getItemOffsets() creates the headers and fills the per-section tables on its first call, and
 * onDraw() reads those tables. onDraw() records each child's height and insets by adapter
 * position. It then places every header on its section's row or, when that row is off screen, from
 * the remembered sizes of the rows below it.
 */
package me.dorrera.androidApp;

import android.graphics.Canvas;
import android.graphics.Rect;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import me.dorrera.util.ContextUtils;

public final class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

	/**
	 * Sections in adapter order. Each visible section occupies one adapter position, so the n-th
	 * visible section sits at position n.
	 */
	private final NetworkListAdapter.Section[] sections;

	/**
	 * Arrays indexed like sections. margins holds each section's getOffsets() and decorInsets its
	 * getMargin(); both are filled in getItemOffsets().
	 */
	private final View[] headers;
	private final Rect[] decorInsets;
	private final float[] stickyRatios;
	private final int[] heights;
	private final Rect[] margins;

	private final RecyclerView recyclerView;
	private final LinearLayoutManager layoutManager;
	private final ViewGroup container;
	private final Rect padding;
	private final NetworkListAdapter sectionAdapter;
	private final SwipeTouchListener dragState;

	/**
	 * Last seen height and insets per adapter position, used for sections whose row is off screen
	 * and for children with no adapter position.
	 */
	private final SparseArray<DecorInfo> decorations;
	private boolean initialized;

	public StickyHeaderDecoration(RecyclerView recyclerView, NetworkListAdapter adapter, ViewGroup container, Rect padding, SwipeTouchListener dragState) {
		this.recyclerView = recyclerView;
		this.sectionAdapter = adapter;
		this.layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
		this.sections = adapter.sections;
		this.container = container;
		this.padding = padding;
		this.dragState = dragState;

		final int count = sections.length;
		this.headers = new View[count];
		this.decorInsets = new Rect[count];
		this.stickyRatios = new float[count];
		this.heights = new int[count];
		this.margins = new Rect[count];
		this.decorations = new SparseArray<>(8);
	}

	@Override
	public final void onDraw(Canvas c, RecyclerView parent) {
		for (int i = 0, l = recyclerView.getChildCount(); i < l; i++) {
			final View view = recyclerView.getChildAt(i);
			final int adapterPosition = recyclerView.getChildAdapterPosition(view);
			if (adapterPosition == RecyclerView.NO_POSITION) {
				continue;
			}
			// remember measured height and decoration insets per position
			DecorInfo info = decorations.get(adapterPosition, new DecorInfo());
			info.height = view.getMeasuredHeight();
			layoutManager.calculateItemDecorationsForChild(view, info.insets);
			decorations.put(adapterPosition, info);
		}

		final int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
		final View lastView = layoutManager.findViewByPosition(lastVisibleItem);

		int visibleIndex = 0;
		for (int sectionIndex = 0; sectionIndex < sections.length; sectionIndex++) {
			final NetworkListAdapter.Section section = sections[sectionIndex];
			final View headerView = headers[sectionIndex];
			// A visible section without a header still uses up a position, which keeps
			// visibleIndex aligned with adapter positions.
			if (headerView == null) {
				// no header view for this section
				if (section.visible)
					visibleIndex++;
				continue;
			}

			if (!section.visible) {
				headerView.setTranslationX(0);
				headerView.setVisibility(View.GONE);
				continue;
			}

			final View view = layoutManager.findViewByPosition(visibleIndex);
			final int height;
			final float y;
			if (view != null) {
				height = view.getMeasuredHeight() + decorInsets[sectionIndex].top + decorInsets[sectionIndex].bottom;
				// height changed while the header is above the top: align it to the item's bottom
				if (height != heights[sectionIndex] && headerView.getY() < 0)
					y = view.getY() + view.getMeasuredHeight() + decorInsets[sectionIndex].bottom - heights[sectionIndex];
				else
					y = view.getY() - decorInsets[sectionIndex].top;
			}
			else if (decorInsets[sectionIndex].bottom > margins[sectionIndex].bottom || stickyRatios[sectionIndex] < 1) {
				// Row off screen with a bottom inset larger than its bottom offset, or with a
				// ratio below 1: the header is placed relative to the last visible row.
				float underflow = 0;
				if (visibleIndex < lastVisibleItem) {
					height = heights[sectionIndex];
					// Gives how far above the last visible row the header ends. With that row at y
					// 900, zero decorations, margins and insets, and a height of 100, this is 800
					// before the rows in between are subtracted.
					underflow = lastView.getY() - layoutManager.getTopDecorationHeight(lastView) - margins[sectionIndex].bottom + decorInsets[sectionIndex].bottom - height;
				}
				else {
					height = 0;
				}

				// subtract the heights of the remembered items after this section
				if (visibleIndex < lastVisibleItem - 1) {
					// Walks backwards from the row before the last visible one and stops at the
					// first position with no remembered size, so any rows beyond that gap are
					// ignored.
					for (int i = lastVisibleItem - 1; i > visibleIndex; i--) {
						final DecorInfo info = decorations.get(i);
						if (info == null)
							break;
						underflow -= info.height + info.insets.top + info.insets.bottom;
					}
				}

				y = underflow;
			}
			else {
				height = 0;
				y = 0;
			}

			if (height > 0) {
				// A change of one pixel or less keeps the current layout height.
				if (Math.abs(height - heights[sectionIndex]) > 1) {
					headerView.getLayoutParams().height = height;
					headerView.requestLayout();
				}
				// diff works out to -y, scaled by the ratio. For example, y -40 with ratio 0.5
				// gives diff 20 and a header at -20, while a ratio of exactly 1 leaves y
				// unchanged.
				float diff = (1 - (height + y) / (float) height) * height;
				diff = stickyRatios[sectionIndex] == 1 ? 0 : diff * stickyRatios[sectionIndex];
				headerView.setY(y + diff);
				if (dragState.swipedItem == section)
					headerView.setTranslationX(dragState.translationX);
				else
					headerView.setTranslationX(0);
				headerView.setVisibility(View.VISIBLE);
				heights[sectionIndex] = height;
			}
			else {
				// nothing to show
				headerView.setVisibility(View.GONE);
				headerView.setTranslationX(0);
			}

			visibleIndex++;
		}
	}

	@Override
	public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (!initialized) {
			initialized = true;
			for (int i = 0; i < sectionAdapter.sections.length; i++) {
				final NetworkListAdapter.Section section = sectionAdapter.sections[i];
				margins[i] = section.getOffsets();
				decorInsets[i] = section.getMargin();
				stickyRatios[i] = section.getWidthRatio();
				headers[i] = section.createHeaderView();
				if (headers[i] == null)
					continue;
				headers[i].setVisibility(View.GONE);
				// horizontal space is applied as left margin and reduced width
				final int paddingLeft = padding.left + margins[i].left - decorInsets[i].left;
				final int paddingRight = padding.right + margins[i].right - decorInsets[i].right;
				final DisplayMetrics dm = ContextUtils.getDisplayMetrics(sectionAdapter.context);
				// Header width is the screen width minus both side paddings; a width of 1080 with
				// 32 on each side gives 1016 and a left margin of 32.
				final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dm.widthPixels - paddingLeft - paddingRight, 0);
				lp.setMargins(paddingLeft, 0, 0, 0);
				container.addView(headers[i], lp);
			}
		}

		outRect.setEmpty();
		int itemPosition = parent.getChildAdapterPosition(view);
		if (itemPosition != RecyclerView.NO_POSITION) {
			int visibleIndex = 0;
			// Hidden sections share the index of the next visible one. Only visible sections set
			// offsets, and the last matching section decides the swipe shift and alpha.
			for (int i = 0; i < sections.length; i++) {
				final NetworkListAdapter.Section section = sections[i];
				if (itemPosition == visibleIndex) {
					if (section.visible) {
						outRect.top = margins[i].top;
						outRect.left = padding.left + margins[i].left;
						outRect.right = padding.right + margins[i].right;
						outRect.bottom = margins[i].bottom;
					}
					if (dragState.swipedItem == section) {
						outRect.left += dragState.translationX;
						outRect.right -= dragState.translationX;
						view.setAlpha(dragState.alpha);
					} else {
						view.setAlpha(1);
					}
				}
				if (section.visible)
					visibleIndex++;
			}
			// first item also gets padding.top
			if (itemPosition == 0)
				outRect.top += padding.top;
			// last visible item also gets padding.bottom
			if (itemPosition == visibleIndex - 1)
				outRect.bottom += padding.bottom;
		}
		else {
			// fall back to the insets remembered for the old position
			final int adapterPosition = parent.getChildLayoutPosition(view);
			if (adapterPosition != RecyclerView.NO_POSITION) {
				final DecorInfo info = decorations.get(adapterPosition);
				if (info != null)
					outRect.set(info.insets);
			}
		}
	}

	private final class DecorInfo {

		final Rect insets = new Rect();
		int height;

		@Override
		public String toString() {
			return "h=" + height + " decor=" + insets.toShortString();
		}
	}
}
