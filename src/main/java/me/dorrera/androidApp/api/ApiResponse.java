package me.dorrera.androidApp.api;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Response;
import com.google.gson.stream.JsonReader;

import me.dorrera.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import timber.log.Timber;

/**
 * Holds information about a server response, including HTTP status, HTTP headers and request data
 */
public final class ApiResponse {
    private Response connection;
    private String charset;

    public InputStream stream;

    /**
     * Creates a response object with the given HTTP data
     *
     * @param connection the received response
     * @param requireData true if the data stream should be available
     */
    ApiResponse(Response connection, String charset, boolean requireData) throws IOException {
        this.charset = charset;
        this.connection = connection;

        // Without requireData the body is closed at once and stream stays null, so readString and
        // asJsonReader then return null.
        if (requireData) {
            stream = connection.body().byteStream();
        }
        else {
            closeSilently();
        }
    }

    /**
     * Reads all data from the stream into a string and closes the connection.
     *
     * @return the data, or null if the stream is not available
     */
    public final String readString() throws IOException {
        // The connection is closed even when there is no stream; afterwards the stream can no
        // longer be read.
        try {
            return stream != null ? StringUtils.readStream(stream) : null;
        }
        finally {
            closeSilently();
        }
    }

    /**
     * Gets the request data as a JSON data reader
     *
     * @return the JSON reader, or null if not available
     */
    public final JsonReader asJsonReader(){
        if (stream != null) {
            try {
                // Closing the returned reader also closes the connection, so callers must close it
                // when done.
                return new ResponseJsonReader(this, new InputStreamReader(stream, charset));
            }
            catch (UnsupportedEncodingException e) {
                // An unsupported charset is logged and yields null instead of throwing.
                Timber.e(e, "response: unsupported encoding %s", charset);
            }
        }
        return null;
    }

    /**
     * Gets the HTTP status code that was received from this request
     */
    public final int getStatusCode() {
        // 0 stands for "no response", not for an HTTP status.
        return connection == null ? 0 : connection.code();
    }

    /**
     * Gets the HTTP headers, or null if there is no response
     */
    public final Headers getHeaders() {
        return connection == null ? null : connection.headers();
    }

    /**
     * Ensures that the api connection is closed properly
     */
    public final void closeSilently() {
        // Any exception while closing is only logged, never thrown. Repeated calls close stream
        // and body again.
        try {
            if (stream != null) {
                stream.close();
            }

            if (connection != null && connection.body() != null) {
                connection.body().close();
            }
        }
        catch (Exception e) {
            Timber.e(e, "error closing api stream");
        }
    }

    /**
     * Ties the reader's close to the owning response, so finishing the JSON also releases the
     * connection.
     */
    public final class ResponseJsonReader extends JsonReader {
        private ApiResponse owner;

        ResponseJsonReader(ApiResponse owner, Reader reader) {
            super(reader);
            this.owner = owner;
        }

        @Override
        public final void close() throws IOException {
            super.close();
            owner.closeSilently();
        }
    }
}
