package me.dorrera.androidApp.requests;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.cache.Geobounds;
import me.dorrera.stubs.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class ApiWimapAreaFindTest {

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
    public void anAreaTheServerHoldsNothingForEndsAsAFailedResult() {
        // The local server answers 404 for a path it holds nothing for.
        ApiResult result = new ApiWimapAreaFind(Geobounds.fromCoordinates(45.46, 9.18, 45.47, 9.20)).parseResponse();

        assertFalse(result.success);
        assertNull(result.getData());
    }
}
