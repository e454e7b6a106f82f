/*
 * Implements a point quadtree over a Geobounds area, with Geocursor entries kept in leaf lists.
 * insert descends by comparing the point with each node's center, appends it to the leaf it
 * reaches, and splits that leaf into four quadrants once it holds more than 50 entries, unless it
 * is at depth 40. split moves the node's entries into its new children. collectIntersecting skips
 * subtrees whose bounds miss the query, then adds a leaf's entries either all at once or one by
 * one. Serialization recurses through bounds, depth, the cursor list and the child array.
 */
package me.dorrera.androidApp.cache;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoSerializable;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.serializers.CollectionSerializer;
import com.esotericsoftware.kryo.serializers.DefaultArraySerializers;
import com.esotericsoftware.kryo.serializers.DefaultSerializers;

import java.util.ArrayList;
import java.util.List;

public class Geoindex implements KryoSerializable {

    /**
     * A leaf splits on its 51st entry.
     */
    private static final int MAX_ITEMS_PER_NODE = 50;
    /**
     * Leaves at this depth never split and grow without limit.
     */
    private static final int MAX_TREE_DEPTH = 40;
    /**
     * Static and built once, on the first read or write, with that call's Kryo instance, then
     * reused by every later node.
     */
    private static CollectionSerializer collectionSerializer;
    private static DefaultArraySerializers.ObjectArraySerializer arraySerializer;
    private Geoindex[] children;
    Geobounds bounds;
    private List<Geocursor> cursors;
    private int depth;

    // region public

    public static Geoindex create(Geobounds bounds) {

        return createNode(bounds, 0);
    }

    /**
     * Recursive sum that expects every internal node to have all four children non-null, as split
     * guarantees.
     */
    public final int count() {
        int count = 0;

        if (children != null) {

            for (int i = 0; i < 4; i++) {
                count += children[i].count();
            }
        }

        // After a split an internal node's cursors is null, so only leaves add to the count.
        if (cursors != null) count += cursors.size();

        return count;
    }

    private static Geoindex createNode(Geobounds bounds, int depth) {

        Geoindex node = new Geoindex();
        node.bounds = bounds;
        node.depth = depth;
        return node;
    }

    private static void registerSerializers(Kryo kryo) {

        if (collectionSerializer == null) {
            collectionSerializer = new CollectionSerializer(Geocursor.class,
                    new DefaultSerializers.KryoSerializableSerializer());
            arraySerializer = new DefaultArraySerializers.ObjectArraySerializer(kryo, Geoindex[].class);
        }
    }

    // endregion

    // region private

    private void split() {

        final int nextDepth = depth + 1;

        children = new Geoindex[4];

        // Child indexes are 0 SW, 1 SE, 2 NW, 3 NE, matching insert. Example: bounds sw(0,0)
        // ne(10,20) with center (5,10) give child 1 the corners (0,10) and (5,20).
        final Geolocation northWest = Geolocation.of(this.bounds.northeast.latitude, this.bounds.center.longitude);
        final Geolocation northEast = this.bounds.northeast;
        final Geolocation southWest = this.bounds.southwest;
        final Geolocation southEast = Geolocation.of(this.bounds.southwest.latitude, this.bounds.center.longitude);
        final Geolocation westMid = Geolocation.of(this.bounds.center.latitude, this.bounds.southwest.longitude);
        final Geolocation midMid = this.bounds.center;
        final Geolocation eastMid = Geolocation.of(this.bounds.center.latitude, this.bounds.northeast.longitude);

        children[0] = createNode(Geobounds.fromCorners(southWest, midMid), nextDepth);
        children[1] = createNode(Geobounds.fromCorners(southEast, eastMid), nextDepth);
        children[2] = createNode(Geobounds.fromCorners(westMid, northWest), nextDepth);
        children[3] = createNode(Geobounds.fromCorners(midMid, northEast), nextDepth);

        // move items to children
        final List<Geocursor> toSplit = cursors;
        // Clearing the list marks this node as internal for count and collectIntersecting.
        // Reinsertion runs from this node, now with children, so a quadrant that receives all 51
        // entries can split again at the next depth.
        cursors = null;

        for (Geocursor cursor : toSplit) {
            insert(cursor.location, cursor);
        }
    }

    // endregion

    final void collectIntersecting(Geobounds query, List<Geocursor> results) {

        // check for intersection
        final boolean noIntersection =
                bounds.southwest.longitude >= query.northeast.longitude || // beyond east
                        query.southwest.longitude >= bounds.northeast.longitude || // beyond west
                        bounds.southwest.latitude >= query.northeast.latitude || // beyond north
                        query.southwest.latitude >= bounds.northeast.latitude; // beyond south

        // The tests use >=, so boxes that only share an edge count as disjoint and contribute
        // nothing.
        if (noIntersection) return;

        // if children, only those who intersect will return, if any
        if (children != null) {

            for (int i = 0; i < 4; i++) {
                children[i].collectIntersecting(query, results);
            }
        }
        // if cursors, filter intersecting ones or just add all if there was full containment
        else if (cursors != null) {

            // A leaf lying wholly inside the query is added in bulk, with no per-point test.
            if (query.containsBounds(this.bounds)) results.addAll(cursors);
            else {

                for (Geocursor cursor : cursors) {
                    if (query.containsPoint(cursor.location)) results.add(cursor);
                }
            }
        }
    }

    /**
     * The point is not checked against the root bounds. A point outside the root goes to whichever
     * edge quadrant the comparisons pick, and a point exactly on a center line goes north or east.
     */
    final void insert(Geolocation loc, Geocursor cursor) {

        Geoindex node = this;

        // find correct geo-tile
        while (node.children != null) {

            // southern
            if (loc.latitude < node.bounds.center.latitude) {
                node = loc.longitude < node.bounds.center.longitude ? node.children[0] : // west
                        node.children[1];  // east
            }
            // northern
            else {
                node = loc.longitude < node.bounds.center.longitude ? node.children[2] : // west
                        node.children[3];  // east
            }
        }

        // confirm there is a cursor array
        if (node.cursors == null) node.cursors = new ArrayList<>();
        // add to cursors
        node.cursors.add(cursor);

        // check if we should split the node at leaf-level
        if (node.cursors.size() > MAX_ITEMS_PER_NODE && node.depth < MAX_TREE_DEPTH) {
            node.split();
        }
    }

    // region IKryoSerializable

    @Override
    public void read(Kryo kryo, Input input) {

        // The static serializers must exist before the readObjectOrNull calls below use them.
        registerSerializers(kryo);

        // bounds/range
        bounds = kryo.readObject(input, Geobounds.class);
        // depth
        depth = input.readInt(true);

        // cursors
        cursors = kryo.readObjectOrNull(input, ArrayList.class, collectionSerializer);
        // children (only internal nodes have children)
        children = kryo.readObjectOrNull(input, Geoindex[].class, arraySerializer);
    }

    @Override
    public void write(Kryo kryo, Output output) {

        registerSerializers(kryo);

        // bounds/range
        kryo.writeObject(output, bounds);
        // depth
        output.writeInt(depth, true);
        // cursors (only leaf/non-internal nodes store cursors)
        kryo.writeObjectOrNull(output, cursors, collectionSerializer);
        // children (only internal nodes have children)
        kryo.writeObjectOrNull(output, children, arraySerializer);
    }

    // endregion
}
