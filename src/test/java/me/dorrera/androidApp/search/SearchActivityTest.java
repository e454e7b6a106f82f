package me.dorrera.androidApp.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.shared.core.data.MapState;

import me.dorrera.androidApp.R;
import me.dorrera.androidApp.components.RowItem;
import me.dorrera.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * M8: a typed city is geocoded (Mapbox geocoding answered by the local server), picking a result
 * selects its map, keeps it in Room's recent searches, and the next search lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private static final String BARCELONA = "{\"type\":\"FeatureCollection\",\"query\":[\"barcelona\"],\"features\":[{"
            + "\"id\":\"place.1\",\"type\":\"Feature\",\"place_type\":[\"place\"],\"text\":\"Barcelona\","
            + "\"place_name\":\"Barcelona, Spain\",\"bbox\":[2.05,41.31,2.23,41.47],\"center\":[2.17,41.38],"
            + "\"geometry\":{\"type\":\"Point\",\"coordinates\":[2.17,41.38]},\"properties\":{}}],\"attribution\":\"\"}";

    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
        server.seed("/api.mapbox.com/geocoding/v5/mapbox.places/Barcelona.json", BARCELONA);
        System.setProperty("dorrera.server.url", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    @Test
    public void pickedCityIsSelectedAndListedAsRecent() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_input)).setText("Barcelona");

        RecyclerView results = search.findViewById(R.id.search_results_rv);
        waitUntil(() -> results.getAdapter().getItemCount() == 1 && results.findViewHolderForAdapterPosition(0) != null);
        RowItem result = (RowItem) results.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Barcelona, Spain", result.secondaryTV.getText().toString());
        result.performClick();

        assertTrue(search.isFinishing());
        assertEquals("place.1", ((MapState.Source.MapDownloaded) MapState.INSTANCE.getState().getValue()).getMap().getId());

        SearchActivity next = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView recent = next.findViewById(R.id.search_recent_rv);
        waitUntil(() -> recent.getAdapter().getItemCount() == 1 && recent.findViewHolderForAdapterPosition(0) != null);
        TextView recentName = ((RowItem) recent.findViewHolderForAdapterPosition(0).itemView).primaryTV;
        assertEquals("Barcelona", recentName.getText().toString());
    }

    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
