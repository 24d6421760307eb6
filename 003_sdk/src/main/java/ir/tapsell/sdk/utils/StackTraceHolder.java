package ir.tapsell.sdk.utils;

/**
 * Holds a formatted stack trace, one frame per line. It is handed out by
 * getEnabledStackTrace only when the SDK configuration enables stack traces.
 * */
public class StackTraceHolder {

    private static StackTraceHolder instance;
    private String stackTrace = "";

    /**
     * Created lazily on first use; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized StackTraceHolder getInstance() {
        if (instance == null) {
            instance = new StackTraceHolder();
        }
        return instance;
    }

    private String formatStackTrace(StackTraceElement[] stackTraceElements) {
        StringBuilder sb = new StringBuilder();
        // Every frame, including the last, ends with "\n". An empty array gives "".
        for (StackTraceElement element : stackTraceElements) {
            sb.append(element.toString()).append("\n");
        }
        return sb.toString();
    }

    public String getStackTrace() {
        return stackTrace == null ? "" : stackTrace;
    }

    public String getEnabledStackTrace() {
        if (SdkUtils.getConfigModel() != null) {
            return SdkUtils.getConfigModel().isStackTraceEnabled() ? getStackTrace() : "";
        }
        return "";

    }

    /**
     * Replaces any earlier trace. A null array fails inside formatStackTrace.
     */
    public void setStackTrace(StackTraceElement[] stackTraceElement) {
        stackTrace = formatStackTrace(stackTraceElement);
    }
}
