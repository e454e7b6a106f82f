package wa;

/**
 * Told the outcome of a bind sent to the handheld: 0 on success, else the handheld's error code.
 */
public interface BindResultListener {
    void showConfirmation(int error);
}
