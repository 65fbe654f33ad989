// Stand-in for FFmpegKit (com.arthenica:ffmpeg-kit): one ffmpeg run, its logs and its result.
package com.arthenica.ffmpegkit;

public class FFmpegSession {
    private final String[] arguments;
    private final StringBuffer logs = new StringBuffer();
    private volatile ReturnCode returnCode;
    private volatile String failStackTrace;

    FFmpegSession(String[] arguments) {
        this.arguments = arguments;
    }

    String[] arguments() {
        return arguments;
    }

    /** Null until the run has ended. */
    public ReturnCode getReturnCode() {
        return returnCode;
    }

    /** The stack trace of the exception that stopped the run, or null. */
    public String getFailStackTrace() {
        return failStackTrace;
    }

    public String getAllLogsAsString() {
        return logs.toString();
    }

    void appendLog(String line) {
        logs.append(line).append('\n');
    }

    void complete(ReturnCode code, String stackTrace) {
        failStackTrace = stackTrace;
        returnCode = code;
    }
}
