package me.dorrera.androidApp.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static me.dorrera.androidApp.JobTests.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.shared.core.data.MapState;
import app.shared.core.dialog.MapDetailsDialog;

import me.dorrera.androidApp.JobTests;
import me.dorrera.androidApp.R;
import me.dorrera.androidApp.components.RowItem;
import me.dorrera.androidApp.database.DorreraDatabase;
import me.dorrera.androidApp.models.firestore.Paths;
import me.dorrera.stubs.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A typed city is geocoded (Mapbox geocoding answered by the local server), picking a result
 * selects its map, keeps it in Room's recent searches, and the next search lists it. A signed-in
 * user's maps are listed; the selected one's details download it through DownloadMapWorker.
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

    @Test
    public void ownedMapIsListedSelectedAndDownloadedFromItsDetails() {
        Application app = RuntimeEnvironment.getApplication();
        JobTests.online(app);
        JobTests.startWork(app);
        server.seed("/api.dorrera.example/maps/m1", "{\"places\":[{\"id\":\"p9\",\"name\":\"Bar Duomo\",\"category\":4,"
                + "\"latitude\":45.4642,\"longitude\":9.19}],\"suggestions\":[],\"reactions\":[]}");
        JobTests.signIn(app, "u1");
        Map<String, Object> map = new HashMap<>();
        map.put("id", "m1");
        map.put("text", "Milan");
        map.put("place_name", "Milan, Lombardy, Italy");
        Paths.INSTANCE.getUser("u1").set(Collections.singletonMap("services", Collections.singletonMap("maps", Collections.singletonList(map))));

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView owned = search.findViewById(R.id.search_purchases_rv);
        waitUntil(() -> owned.getAdapter().getItemCount() == 1 && owned.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Milan", ((RowItem) owned.findViewHolderForAdapterPosition(0).itemView).primaryTV.getText().toString());
        owned.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(search.isFinishing());
        assertEquals("m1", ((MapState.Source.MapDownloaded) MapState.INSTANCE.getState().getValue()).getMap().getId());

        SearchActivity next = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView nextOwned = next.findViewById(R.id.search_purchases_rv);
        waitUntil(() -> nextOwned.findViewHolderForAdapterPosition(0) != null);
        nextOwned.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment details = (DialogFragment) next.getSupportFragmentManager().findFragmentByTag(MapDetailsDialog.class.getSimpleName());
        assertEquals("Milan, Lombardy, Italy", ((TextView) details.requireView().findViewById(R.id.map_details_place)).getText().toString());
        details.requireView().findViewById(R.id.map_details_download).performClick();

        waitUntil(() -> DorreraDatabase.Companion.getInstance(app).placeDao().get("p9") != null);
        assertEquals("Bar Duomo", DorreraDatabase.Companion.getInstance(app).placeDao().get("p9").getName());
    }
}
