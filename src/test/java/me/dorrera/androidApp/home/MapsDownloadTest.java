package me.dorrera.androidApp.home;

import static org.junit.Assert.assertEquals;
import static me.dorrera.androidApp.JobTests.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;


import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import me.dorrera.androidApp.JobTests;
import me.dorrera.androidApp.MainActivity;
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
 * From the started program (a user signed in through the Auth stand-in): the user's maps
 * download through DownloadMapWorker into the database.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsDownloadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private LocalServer server;

    /**
     * A user signed in through the Auth stand-in (the app's cached user), and the local server.
     */
    @Before
    public void signIn() throws Exception {
        JobTests.signIn(app, "u1");
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
    }

    @After
    public void stop() {
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    /**
     * The signed-in user's map is downloaded when MainActivity starts: its places reach the
     * database from the local server's downloadMap answer.
     */
    @Test
    public void userMapsDownloadIntoTheDatabase() {
        JobTests.online(app);
        JobTests.startWork(app);
        server.seed("/api.dorrera.example/maps/m1", "{\"places\":[{\"id\":\"p9\",\"name\":\"Bar Duomo\",\"category\":4,"
                + "\"latitude\":45.4642,\"longitude\":9.19}],\"suggestions\":[],\"reactions\":[]}");
        Map<String, Object> map = new HashMap<>();
        map.put("id", "m1");
        map.put("text", "Milan");
        map.put("place_name", "Milan, Lombardy, Italy");
        Map<String, Object> services = new HashMap<>();
        services.put("maps", Collections.singletonList(map));
        Paths.INSTANCE.getUser("u1").set(Collections.singletonMap("services", services));

        Robolectric.buildActivity(MainActivity.class).setup();

        waitUntil(() -> DorreraDatabase.Companion.getInstance(app).placeDao().get("p9") != null);
        assertEquals("Bar Duomo", DorreraDatabase.Companion.getInstance(app).placeDao().get("p9").getName());
    }
}
