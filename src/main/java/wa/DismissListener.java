package wa;

/**
 * Asked to leave the screen with its exit animation.
 */
public interface DismissListener {
    void onDismissRequested();
}
