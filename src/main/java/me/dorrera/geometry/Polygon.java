package me.dorrera.geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * Definition of a Polygon in 2-dimensional space.
 *
 * Specification: last Point2 connects to first Point2
 */
public final class Polygon {

    private final Bounds bounds;
    private final List<Segment> segments;

    /**
     * The segment list is stored as given, not copied.
     */
    Polygon(List<Segment> segments, Bounds bounds) {
        this.segments = segments;
        this.bounds = bounds;
    }

    /**
     * Apply the ray casting algorithm to define if a point is within or externally to the Polygon
     */
    public final boolean contains(Point2 point) {
        // check if point is contained within mbb
        boolean insideMbb =
                !(point.x < bounds.minX || point.x > bounds.maxX || point.y < bounds.minY || point.y > bounds.maxY);

        // A point outside the bounding box cannot be inside, so the ray test is skipped. Points on
        // the box edges go on to the ray test.
        if (!insideMbb) {
            return false;
        }

        // Example: x from 10 to 20 gives range 0.1 and a ray start of (9.9, minY), just left of
        // the box and so outside the polygon. If all x values are equal, range is 0 and the start
        // sits on minX.
        float range = (bounds.maxX - bounds.minX) / 100.0f;

        // project outside polygon point
        Point2 extPoint = new Point2(bounds.minX - range, bounds.minY);

        // create ray curve
        Segment ray = new Segment(extPoint, point);

        // verify if an intersection happen between rayCurve and each Segment
        int intersectionCount = 0;
        // Every edge the ray crosses adds one. The parity of the total decides the result.
        for (Segment segment : segments) {
            // verify intersection
            boolean segmentContainsRay;
            // Four cases, because slope and intercept are NaN for vertical lines.
            if (!ray.vertical && !segment.vertical) {
                // no vertical line (handle division by zero cases)
                if (ray.slope - segment.slope == 0f) {
                    // Parallel lines, including collinear overlapping ones, count as no crossing.
                    segmentContainsRay = false;
                } else {
                    // calculate the intersection point
                    float intersectionX = (segment.intercept - ray.intercept) / (ray.slope - segment.slope);
                    // x comes from solving slope_r*x + b_r = slope_s*x + b_s. y is then taken from
                    // the edge's line, and the crossing must lie in both bounding boxes.
                    float tmpY = (intersectionX * segment.slope);
                    float intersectionY = tmpY + segment.intercept;
                    Point2 intersectionPoint = new Point2(intersectionX, intersectionY);

                    // verify if intersection point is inside the segment
                    segmentContainsRay = (segment.contains(intersectionPoint) && ray.contains(intersectionPoint));
                }
            } else if (ray.vertical && !segment.vertical) {
                // ray is vertical
                float intersectionX = ray.start.x;
                // The ray is vertical only when range is 0 and point.x equals minX.
                float tmpY = (intersectionX * segment.slope);
                float intersectionY = tmpY + segment.intercept;
                Point2 intersectionPoint = new Point2(intersectionX, intersectionY);

                // verify if intersection point is inside the segment
                segmentContainsRay = (segment.contains(intersectionPoint) && ray.contains(intersectionPoint));
            } else if (!ray.vertical && segment.vertical) {
                // segment is vertical
                float intersectionX = segment.start.x;
                // For a vertical edge, y is read from the ray's line at the edge's x.
                float tmpY = (intersectionX * ray.slope);
                float intersectionY = tmpY + ray.intercept;
                Point2 intersectionPoint = new Point2(intersectionX, intersectionY);

                // verify if intersection point is inside the segment
                segmentContainsRay = (segment.contains(intersectionPoint) && ray.contains(intersectionPoint));
            } else {
                // both vertical
                segmentContainsRay = false;
            }

            if (segmentContainsRay) {
                intersectionCount++;
            }
        }

        // Example: 1 or 3 crossings mean inside, 0 or 2 mean outside.
        boolean insidePolygon = ((intersectionCount % 2) == 1);

        return insidePolygon;
    }

    static final class Bounds {
        /**
         * Placeholders only. The first point added through the builder overwrites all four.
         */
        public float minX = Float.NEGATIVE_INFINITY;
        public float maxX = Float.NEGATIVE_INFINITY;
        public float minY = Float.NEGATIVE_INFINITY;
        public float maxY = Float.NEGATIVE_INFINITY;
    }

    /**
     * Mutable state filled in by CountryChecker. points and edges follow the same order.
     */
    public static final class PolygonBuilder {

        List<Point2> points = new ArrayList<>();
        List<Segment> edges = new ArrayList<>();
        Polygon.Bounds bounds = null;
        boolean first = true;
        boolean closed = false;

        final void validate() {
            // Fewer than 3 points throws a RuntimeException.
            if (points.size() < 3)
                throw new RuntimeException("Polygon must have at least 3 points");
        }
    }
}
