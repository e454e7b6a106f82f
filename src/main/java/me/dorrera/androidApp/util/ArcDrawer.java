/*
 * Draws a circular arc on a Canvas as a Path made of cubic Bezier curves. drawArc converts degrees
 * to radians and handles three cases: a zero sweep draws a single point, a sweep of up to 45
 * degrees becomes one Bezier segment, and a larger sweep is split into equal segments that are
 * chained end to end. addBezierSegment computes each segment's control points from its endpoints,
 * and pointOnCircle maps an angle to coordinates. Because canvas y grows downward, positive angles
 * turn clockwise on screen.
 */
package me.dorrera.androidApp.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

/**
 * Utility class for drawing arcs on Canvas
 */
public final class ArcDrawer {

    /**
     * 2π, used to normalise start angles and as the source of the 45-degree segment limit.
     */
    private static final double FULL_CIRCLE_RADIANS = Math.toRadians(360);

    /**
     * Alpha is in radians from the positive x axis; the result is center plus radius times (cos,
     * sin).
     */
    private static PointF pointOnCircle(PointF center, float radius, double alpha) {
        return new PointF((float) (center.x + radius * Math.cos(alpha)),
                (float) (center.y + radius * Math.sin(alpha)));
    }

    /**
     * Draws a section of a circle around `center` with `radius` between angles (in degrees)
     * `start` and `start+sweep` .
     */
    public static void drawArc(Canvas canvas, PointF center, float radius, float startAngle, float sweep, Paint paint) {
        if (sweep == 0) {
            // Just draw point if no arc should be drawn
            PointF point = pointOnCircle(center, radius, Math.toRadians(startAngle));
            canvas.drawPoint(point.x, point.y, paint);
            return;
        }

        final double startRadians = Math.toRadians(startAngle);
        final double sweepRadians = Math.toRadians(sweep);
        final Path path = new Path();

        if (sweepRadians != 0.0) {
            // 2π/8 = π/4, that is 45 degrees, the widest sweep drawn as a single segment.
            double maxArc = FULL_CIRCLE_RADIANS / 8;

            if (Math.abs(sweepRadians) > maxArc) {
                // Java's % keeps the sign of the dividend, so a start of -90° gives -π/2 here,
                // which the next step turns into 3π/2.
                double sub = startRadians % FULL_CIRCLE_RADIANS;
                if (sub < 0) {
                    sub = FULL_CIRCLE_RADIANS + sub;
                }
                if (sub == FULL_CIRCLE_RADIANS) {
                    sub = 0;
                }
                PointF prev = pointOnCircle(center, radius, sub);

                path.moveTo(prev.x, prev.y);
                // Sweep is larger than 45 degrees, split into segments
                double subSweep = sweepRadians;
                // The segment count is rounded up; for example, a sweep of 100° gives ceil(100/45)
                // = 3 segments of about 33.3° each.
                int numBoxes = Math.abs((int) Math.ceil(subSweep / maxArc));
                // The per-segment step keeps the sign of the sweep, so negative sweeps step
                // counterclockwise from the start.
                double maxPerBox = subSweep / numBoxes;

                for (int i = 0; i < numBoxes; i++) {
                    sub = sub + maxPerBox;
                    PointF x = pointOnCircle(center, radius, sub);
                    // The path's current point is already prev, set first by moveTo and then by
                    // the previous cubicTo's end, so no move is needed.
                    addBezierSegment(path, center, prev, x, false);
                    prev = x;
                }
            } else {
                PointF start = pointOnCircle(center, radius, startRadians);
                PointF end = pointOnCircle(center, radius, startRadians + sweepRadians);
                // A short sweep is a single segment that begins with a move to its start point.
                addBezierSegment(path, center, start, end, true);
            }
        }

        canvas.drawPath(path, paint);
    }

    /**
     * Appends one cubic Bezier from start to end that approximates the arc around center. When
     * moveToStart is false, the path's current point must already be start, and equal endpoints
     * add nothing to the path.
     */
    private static void addBezierSegment(Path path, PointF center, PointF start, PointF end, boolean moveToStart) {
        if (moveToStart) {
            // Start point of the arc segment
            path.moveTo(start.x, start.y);
        }

        if (!start.equals(end)) {
            // Approximate the arc between start and end with a cubic bezier curve
            double x1 = start.x-center.x;
            double y1 = start.y-center.y;

            double x2 = end.x-center.x;
            double y2 = end.y-center.y;
            // q1 is the squared radius; r is q1 plus the dot product of the start and end vectors
            // taken relative to center.
            double q1 = x1*x1+y1*y1;
            double r = x1*x2 + q1 + y1*y2;

            // t scales the tangent offsets, and its sign follows the cross product in the
            // denominator, so it follows the direction of the sweep. For a unit quarter circle
            // from (1,0) to (0,1): q1 = 1 and r = 1, so t = (√2 − 1)·4/3 / 1 ≈ 0.552.
            double t = (Math.sqrt(q1 * 2.0 * r) - r) * (4.0 / 3.0) / (x1 * y2 - y1 * x2);

            // The first control point is start plus t times the start vector rotated 90 degrees
            // (−y1, x1), so it lies on the tangent at start.
            double cx1 = center.x + x1 - t * y1;
            double cy1 = x1 * t + (y1 + center.y);

            // The second control point is end plus t times (y2, −x2), so it lies on the tangent at
            // end and points back toward start.
            double cx2 = center.x + x2 + t * y2;
            double cy2 = center.y + y2 - x2 * t;

            // Characterized by two control points
            path.cubicTo((float) cx1, (float) cy1, (float) cx2, (float) cy2, end.x, end.y);
        }
    }

}
