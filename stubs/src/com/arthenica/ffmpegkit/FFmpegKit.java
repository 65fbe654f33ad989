// Stand-in for FFmpegKit (com.arthenica:ffmpeg-kit): runs the ffmpeg program of
// org.bytedeco:ffmpeg in a child process on a background thread.
package com.arthenica.ffmpegkit;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs each command as an ffmpeg child process on its own daemon thread, unlike FFmpegKit, which
 * runs ffmpeg inside the app process; the process's output and error go together into the session
 * log, and any exception ends the session with code 1 and its stack trace.
 */
public class FFmpegKit {
    private FFmpegKit() {}

    /** Starts the command and returns at once; the callback runs on the worker thread when ffmpeg ends. */
    public static FFmpegSession executeAsync(String command, FFmpegSessionCompleteCallback callback) {
        FFmpegSession session = new FFmpegSession(parseArguments(command));
        Thread worker = new Thread(() -> {
            run(session);
            if (callback != null) callback.apply(session);
        }, "ffmpegkit-session");
        worker.setDaemon(true);
        worker.start();
        return session;
    }

    private static void run(FFmpegSession session) {
        try {
            String ffmpeg = org.bytedeco.javacpp.Loader.load(org.bytedeco.ffmpeg.ffmpeg.class);
            List<String> cmd = new ArrayList<>();
            cmd.add(ffmpeg);
            cmd.add("-nostdin");
            for (String a : session.arguments()) cmd.add(a);
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = r.readLine()) != null; ) session.appendLog(line);
            }
            session.complete(new ReturnCode(p.waitFor()), null);
        } catch (Throwable t) {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            session.appendLog(String.valueOf(t));
            session.complete(new ReturnCode(1), sw.toString());
        }
    }

    /** Spaces separate arguments; text inside single or double quotes stays one argument, quotes removed. */
    static String[] parseArguments(String command) {
        List<String> args = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean started = false;
        char quote = 0;
        for (int i = 0; i < command.length(); i++) {
            char c = command.charAt(i);
            boolean escaped = i > 0 && command.charAt(i - 1) == '\\';
            if (quote != 0) {
                if (c == quote && !escaped) quote = 0; else cur.append(c);
            } else if (c == ' ') {
                if (started) args.add(cur.toString());
                cur.setLength(0);
                started = false;
            } else if ((c == '\'' || c == '"') && !escaped) {
                quote = c;
                started = true;
            } else {
                cur.append(c);
                started = true;
            }
        }
        if (started) args.add(cur.toString());
        return args.toArray(new String[0]);
    }
}
