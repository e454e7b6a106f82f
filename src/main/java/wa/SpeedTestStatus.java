package wa;

/**
 * Steps of a speed test the phone runs for the watch. The phone sends the ordinal, so the order is
 * the one of the phone's SpeedTestService.State.
 */
public enum SpeedTestStatus {
    STARTING,
    DOWNLOAD,
    UPLOAD,
    RESULTS,
    FINISHED,
    INTERRUPTED,
    ERROR_CONNECT,
    ERROR_TEST,
    ERROR_GONE,
    ERROR_RUNNING_ON_PHONE,
    ERROR_PHONE_UNREACHABLE;

    public static boolean isError(SpeedTestStatus status) {
        if (status == null) return false;

        switch (status) {
            case ERROR_CONNECT:
            case ERROR_TEST:
            case ERROR_GONE:
            case ERROR_RUNNING_ON_PHONE:
            case ERROR_PHONE_UNREACHABLE:
                return true;
            default:
                return false;
        }
    }
}
