package wa;

/**
 * Told whether the start message reached the handheld.
 */
public interface MessageSendListener {
    void onStartMessageSent(boolean success);
}
