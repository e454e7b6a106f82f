package me.dorrera.geometry;

/** Line segment between two points */
public final class Segment {
    // defines the equation "slope*x + intercept"
    float slope = Float.NaN;
    /**
     * Both stay NaN for a vertical segment, so vertical must be checked before they are used.
     */
    float intercept = Float.NaN;

    // false if slope is defined, vertical lines requires special treatment
    boolean vertical = false;

    /**
     * start is package-private because Polygon reads it directly for vertical rays and edges.
     */
    private final Point2 end;
    final Point2 start;

    public Segment(Point2 start, Point2 end) {
        this.start = start;
        this.end = end;

        // Example: (1,2)-(3,6) gives slope 2 and intercept 0. Equal x values, including a
        // zero-length segment, make the segment vertical.
        if (this.end.x - this.start.x != 0.0f) {
            // define equation for this Segment (vertical Lines has undefined slope)
            slope = (end.y - start.y) / (end.x - start.x);
            intercept = start.y - (slope * start.x);
        } else {
            // verify vertical segment
            vertical = true;
        }
    }

    /**
     * Checks whether the point lies within the bounding box of this segment.
     */
    public final boolean contains(Point2 point) {
        // Bounds are inclusive, so endpoints count as contained. For a horizontal or vertical
        // segment the box collapses to a line.
        float maxX = start.x > end.x ? start.x : end.x;
        float minX = start.x < end.x ? start.x : end.x;
        float maxY = start.y > end.y ? start.y : end.y;
        float minY = start.y < end.y ? start.y : end.y;

        boolean insideHorizontalRange = (point.x >= minX && point.x <= maxX);
        boolean insideVerticalRange = (point.y >= minY && point.y <= maxY);

        if(insideHorizontalRange && insideVerticalRange)
            return true;

        return false;
    }

    @Override
    public final String toString() {
        return String.format("%s-%s", start.toString(), end.toString());
    }
}
