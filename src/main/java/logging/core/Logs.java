package logging.core;

public final class Logs {
    private Logs() {
    }

    /**
     * Does nothing here; the throwable and message are dropped.
     */
    public static void e( Throwable t, String message ) {
        // output is configured elsewhere; kept as a no-op here
    }
}
