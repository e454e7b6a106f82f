package me.dorrera.geometry;

import java.util.ArrayList;

import me.dorrera.settings.SdkSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CountryChecker {

    /**
     * Load the country polygons from the given JSON object.
     */
    public static void loadCountries(JSONObject mainObj) {
        try {
            // The old list is replaced before parsing. A JSONException part-way through sets the
            // list back to null.
            SdkSettings.networkGroups = new ArrayList<ArrayList<Point2>>();

            // Expected shape: "Country" holds arrays of "a,b" strings, and each inner array is one
            // polygon.
            JSONArray country = mainObj.getJSONArray("Country");
            for (int i = 0; i < country.length(); i++) {
                JSONArray single = country.getJSONArray(i);

                ArrayList<Point2> coord = new ArrayList<Point2>();
                for (int j = 0; j < single.length(); j++) {
                    String s = single.getString(j);
                    // The first number becomes x and the second y. A string without a comma throws
                    // ArrayIndexOutOfBoundsException, and a non-number throws
                    // NumberFormatException. Neither is caught here.
                    float e = Float.parseFloat(s.split(",")[0]);
                    float w = Float.parseFloat(s.split(",")[1]);

                    Point2 point = new Point2(e, w);
                    coord.add(point);
                }
                SdkSettings.networkGroups.add(coord);
            }
        } catch (JSONException e) {
            SdkSettings.networkGroups = null;
            e.printStackTrace();
        }
    }

    /**
     * Check if the user is inside a region where the SDK is enabled or not.
     * When the countries still have to be loaded, they are loaded and false is returned.
     * @return true if it is inside the Country, false otherwise.
     */
    public static boolean isInsideCountry(Point2 point) {
        boolean result = false;
        // With no loaded groups and no filter there is no restriction, so every point passes.
        if (SdkSettings.networkGroups == null && SdkSettings.getCountryFilter() == null) {
            return true;
        } else if (SdkSettings.networkGroups == null && SdkSettings.getCountryFilter() != null) {
            try {
                // The first call that has a filter only loads the groups and returns false; later
                // calls test the point. If the filter is not valid JSON or its groups cannot be
                // read, this returns true, groups stay null and the next call tries again.
                JSONObject mainObj = new JSONObject(SdkSettings.getCountryFilter());
                loadCountries(mainObj);
                if (SdkSettings.networkGroups == null) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return true;
            }
            return result;
        }

        // An empty group list gives false. Groups are tested in order, and the first one
        // containing the point ends the loop.
        for (int groupCnt = 0; groupCnt < SdkSettings.networkGroups.size(); groupCnt++) {
            // A fresh builder per group, so first and bounds restart for each polygon.
            Polygon.PolygonBuilder builder = new Polygon.PolygonBuilder();
            ArrayList<Point2> pointsTmp = SdkSettings.networkGroups.get(groupCnt);
            int i = 0;
            while (i < pointsTmp.size()) {
                Point2 point2 = pointsTmp.get(i);
                if (builder.closed) {
                    builder.points = new ArrayList<>();
                    builder.closed = false;
                }

                if (builder.first) {
                    builder.first = false;
                    builder.bounds = new Polygon.Bounds();
                    builder.bounds.minX = point2.x;
                    builder.bounds.maxX = point2.x;
                    builder.bounds.minY = point2.y;
                    builder.bounds.maxY = point2.y;
                } else {
                    // else-if is enough: once the bounds hold a point, a value above maxX cannot
                    // also be below minX.
                    if (point2.x > builder.bounds.maxX)
                        builder.bounds.maxX = point2.x;
                    else if (point2.x < builder.bounds.minX)
                        builder.bounds.minX = point2.x;

                    if (point2.y > builder.bounds.maxY)
                        builder.bounds.maxY = point2.y;
                    else if (point2.y < builder.bounds.minY)
                        builder.bounds.minY = point2.y;
                }

                builder.points.add(point2);

                // Every point after the first adds the edge from the previous point.
                if (1 < builder.points.size()) {
                    Segment segment = new Segment(builder.points.get(builder.points.size() - 2), point2);
                    builder.edges.add(segment);
                }
                i++;
            }

            // A group with fewer than 3 points throws a RuntimeException out of isInsideCountry.
            builder.validate();
            // Closing edge from the last point back to the first, as Polygon expects.
            builder.edges.add(new Segment(
                    builder.points.get(builder.points.size() - 1),
                    builder.points.get(0)));

            // Marked closed because the closing edge was just added, so the check below adds no
            // second one.
            builder.closed = true;

            builder.validate();

            /* if not closed closes connecting last point to first */
            if (!builder.closed)
                builder.edges.add(new Segment(
                        builder.points.get(builder.points.size() - 1),
                        builder.points.get(0)));

            // The polygon keeps the builder's edges list itself.
            Polygon poly = new Polygon(builder.edges, builder.bounds);
            if (poly.contains(point)) {
                result = true;
                break;
            }
        }
        return result;
    }
}
