/*
 * Item decoration for the venue picker list that draws one 1dp divider under the row at adapter
 * position 0 and sets bottom spacing per item by view type. The line starts at the content margin
 * in left-to-right locales and is mirrored for right-to-left, which is read once from the default
 * locale at construction.
 */
package me.dorrera.androidApp;

import androidx.core.content.ContextCompat;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import androidx.core.text.TextUtilsCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import java.util.Locale;

import me.dorrera.util.ContextUtils;

public final class VenueDividerDecoration extends RecyclerView.ItemDecoration
{
    private float contentMarginLeft;
    private float bottomOffset;
    private int verticalSpacing;

    private Paint dividerPaint;
    private boolean isRtl;

    public VenueDividerDecoration(Context context)
    {
        Resources resources = context.getResources();
        this.verticalSpacing = resources.getDimensionPixelSize(me.dorrera.androidApp.R.dimen.vertical_spacing_large);
        // All three sizes are whole pixels from dimension resources; bottomOffset is how far below
        // the row's bottom edge the line is drawn.
        this.bottomOffset = resources.getDimensionPixelSize(me.dorrera.androidApp.R.dimen.vertical_spacing_small);
        this.contentMarginLeft = resources.getDimensionPixelSize(me.dorrera.androidApp.R.dimen.content_margin_left_with_icon);
        // Layout direction 1 is right-to-left; a locale change after construction is not picked
        // up.
        this.isRtl = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == 1;

        this.dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.dividerPaint.setColor(ContextCompat.getColor(context, me.dorrera.androidApp.R.color.wm_text_black_primary_disabled));
        this.dividerPaint.setStyle(Paint.Style.STROKE);
        this.dividerPaint.setStrokeWidth(ContextUtils.dpToPx(context, 1));
    }

    @Override
    public final void onDraw(Canvas canvas, RecyclerView parent)
    {
        // Draw a single divider below the first child whose value is 0.
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            View child = parent.getChildAt(i);
            // The adapter position, not the view type, is compared with 0, so the line goes under
            // the first adapter item and is not drawn while that row is off screen.
            int viewType = parent.getChildAdapterPosition(child);
            if (viewType == 0)
            {
                float y = child.getBottom() + bottomOffset;
                if (isRtl)
                {
                    // In right-to-left the line runs from the child's left edge to its width minus
                    // the margin, leaving the gap on the right.
                    canvas.drawLine(child.getLeft(), y, child.getWidth() - contentMarginLeft, y, dividerPaint);
                }
                else
                {
                    canvas.drawLine(contentMarginLeft, y, child.getWidth(), y, dividerPaint);
                }

                break;
            }
        }
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        RecyclerView.ViewHolder vh = parent.getChildViewHolder(view);
        int position = vh.getLayoutPosition();
        // During pre-layout the adapter position is used instead of the layout position; -1 means
        // the view has no position and outRect is left as it is.
        if (state.isPreLayout())
        {
            position = parent.getChildAdapterPosition(view);
        }

        if (position == -1)
            return;

        int viewType = vh.getItemViewType();
        if (viewType == 0)
        {
            outRect.set(0, 0, 0, verticalSpacing);
        }
        else
        {
            outRect.set(0, 0, 0, 0);
        }
    }
}
