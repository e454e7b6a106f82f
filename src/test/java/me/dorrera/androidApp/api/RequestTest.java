package me.dorrera.androidApp.api;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.dorrera.stubs.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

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

    /** Posts its params as a form, the way the request classes do with setParams. */
    static final class FormPost extends Request {
        final Bundle params = new Bundle();

        @Override
        public ApiResult parseResponse() {
            try {
                return new ApiResult(post().setParams(params).execute("https://forms.example/feedback").readString(), true);
            } catch (IOException e) {
                return new ApiResult(null, false);
            }
        }
    }

    @Test
    public void postedFormReachesTheServerWithTheValuesAsTyped() throws Exception {
        FormPost request = new FormPost();
        request.params.putString("channel", "#feedback");
        request.params.putString("text", "Fish & chips = 5 €, 100% good");

        request.parseResponse();

        // read the body as a server reads an application/x-www-form-urlencoded form
        List<String> bodies = server.posted("/forms.example/feedback");
        assertEquals(1, bodies.size());
        Map<String, String> form = new HashMap<>();
        for (String pair : bodies.get(0).split("&")) {
            String[] parts = pair.split("=", 2);
            form.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
        }
        assertEquals("#feedback", form.get("channel"));
        assertEquals("Fish & chips = 5 €, 100% good", form.get("text"));
        assertEquals(2, form.size());
    }
}
