package me.dorrera.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiResponseTest {

    @Test
    public void serverErrorsAndTheQuotaAreFailedSoInitTriesAgain() {
        assertTrue(ApiResponse.parse(reply(500)).failed);
        assertTrue(ApiResponse.parse(reply(503)).failed);
        assertTrue(ApiResponse.parse(reply(429)).failed);
    }

    @Test
    public void createdAndNoContentAreSuccessesNotFailures() {
        assertFalse(ApiResponse.parse(reply(201)).failed);
        assertFalse(ApiResponse.parse(reply(204)).failed);
        assertFalse(ApiResponse.parse(reply(200)).failed);
    }

    /** The INIT endpoint's reply with the status code and an empty JSON object. */
    private static Response reply(int code) {
        return new Response.Builder()
                .request(new Request.Builder().url("https://config.sdk.example/api/1.0/init/sdk-key-1").build())
                .protocol(Protocol.HTTP_1_1)
                .code(code)
                .message("status " + code)
                .body(ResponseBody.create(null, "{}"))
                .build();
    }
}
