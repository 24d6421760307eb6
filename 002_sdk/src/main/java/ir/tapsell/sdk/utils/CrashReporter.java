/*
 * Keeps one process-wide stack trace string. setStackTrace flattens frames into text, and
 * getStackTraceIfEnabled returns that text only when the SDK configuration is available and
 * enables stack traces, otherwise an empty string.
 */
package ir.tapsell.sdk.utils;

public class CrashReporter {
	private String stackTrace = "";
	private static CrashReporter instance;

	private CrashReporter() {
	}

	public synchronized static CrashReporter getInstance() {
		if (instance == null) {
			instance = new CrashReporter();
		}
		return instance;
	}

	/**
	 * Each frame becomes its toString() followed by a newline, so an empty array yields an empty
	 * string.
	 */
	private String buildStackTraceString(StackTraceElement[] e) {
		StringBuilder builder = new StringBuilder();
		for (StackTraceElement temp : e) {
			builder.append(temp.toString());
			builder.append("\n");
		}
		return builder.toString();
	}

	public String getStackTrace() {
		return (stackTrace) == null ? "" : stackTrace;
	}

	public String getStackTraceIfEnabled() {
		return ConfigHelper.getSdkConfiguration() != null ?
				ConfigHelper.getSdkConfiguration().isStackTraceEnabled() ? getStackTrace() : "" : "";
	}

	public void setStackTrace(StackTraceElement[] stackTrace) {
		this.stackTrace = buildStackTraceString(stackTrace);
	}
}
