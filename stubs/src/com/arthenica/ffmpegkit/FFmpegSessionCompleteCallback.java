// Stand-in for FFmpegKit (com.arthenica:ffmpeg-kit): the callback called when a session ends.
package com.arthenica.ffmpegkit;

public interface FFmpegSessionCompleteCallback {
    void apply(FFmpegSession session);
}
