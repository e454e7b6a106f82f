package me.dorrera.androidApp.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.requests.data.WimapRating;
import me.dorrera.stubs.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ApiWimapRatingCheckTest {

    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
        System.setProperty("dorrera.server.url", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("dorrera.server.url");
        server.stop();
    }

    @Test
    public void ratingsComeFromTheLocalServerThroughTheRequestsOwnParser() {
        // https://api.hotspots.example/v1/rating/ arrives at the local server as this path
        server.seed("/api.hotspots.example/v1/rating/",
                "{\"status\":200,\"message\":\"ok\",\"response\":[{\"mac\":\"00-11-22-33-44-55\",\"rating\":4}]}");

        ApiResult result = new ApiWimapRatingCheck("user-1", "00-11-22-33-44-55").parseResponse();

        assertTrue(result.success);
        @SuppressWarnings("unchecked")
        List<WimapRating> ratings = (List<WimapRating>) result.getData();
        assertEquals(1, ratings.size());
        assertEquals("00-11-22-33-44-55", ratings.get(0).mac);
        assertEquals(4, ratings.get(0).rating);
    }
}
