package com.melretra.ccd.ui.activitys

import android.content.Context
import android.net.Uri
import android.util.Log
import com.arthenica.ffmpegkit.FFmpegKit
import java.io.File
import java.util.Locale
import java.util.concurrent.CountDownLatch

/*
 * After-recording passes of the video models. Each copies the MediaStore item to the cache, runs
 * ffmpeg on it and writes the result back over the same item. They block, so callers run them on
 * the IO dispatcher; false means the original was left as it was.
 */

private const val TAG = "VideoPostProcess"

/** Kino keeps one frame in four and holds it, as KinoActivity.KINO_EXPORT_STUTTER_DECIMATE says. */
private const val KINO_STUTTER_DECIMATE = 4

/**
 * V Classic framing: blacks out everything outside the chosen frame. Each value is the share of
 * the width (first) or height (second) taken away, half on each side, so the size stays the
 * same. FULL gives 0 to 0 and leaves the file untouched.
 */
fun postProcessVideo(context: Context, uri: Uri, cropInset: Pair<Float, Float>): Boolean {
    val (insetX, insetY) = cropInset
    if (insetX <= 0f && insetY <= 0f) return true
    val side = "iw*${decimal(insetX / 2f)}"
    val band = "ih*${decimal(insetY / 2f)}"
    val fill = "color=black:t=fill"
    return reencodeInPlace(
        context, uri,
        "drawbox=x=0:y=0:w=$side:h=ih:$fill,drawbox=x=iw-$side:y=0:w=$side:h=ih:$fill," +
            "drawbox=x=0:y=0:w=iw:h=$band:$fill,drawbox=x=0:y=ih-$band:w=iw:h=$band:$fill"
    )
}

/**
 * V FunS, the 16 mm card: warm faded colour (lifted blacks, softer highlights, a little less
 * blue), moving film grain and a soft vignette, the look its preview overlays stand for.
 */
fun Context.postProcessVideo(uri: Uri): Boolean = reencodeInPlace(
    this, uri,
    "curves=r='0/0.06 0.5/0.54 1/0.97':g='0/0.05 0.5/0.5 1/0.94':b='0/0.08 0.5/0.45 1/0.88'," +
        "noise=alls=20:allf=t+u,vignette=angle=PI/7"
)

/**
 * Kino stutter: keeps every [KINO_STUTTER_DECIMATE]th frame and repeats it in place of the
 * dropped ones, so the frame rate and the duration stay those of the recording.
 */
fun postProcessRecording(context: Context, uri: Uri): Boolean = reencodeInPlace(
    context, uri, "select=not(mod(n\\,$KINO_STUTTER_DECIMATE)),fps=source_fps"
)

private fun decimal(value: Float): String = String.format(Locale.US, "%.4f", value)

private fun reencodeInPlace(context: Context, uri: Uri, filter: String): Boolean {
    val resolver = context.contentResolver
    var source: File? = null
    var result: File? = null
    try {
        val src = File.createTempFile("post_src_", ".mp4", context.cacheDir).also { source = it }
        val out = File.createTempFile("post_out_", ".mp4", context.cacheDir).also { result = it }
        val input = resolver.openInputStream(uri) ?: return false
        input.use { inStream -> src.outputStream().use { inStream.copyTo(it) } }
        // H.264 through OpenH264 first; MPEG-4 Part 2 when that encoder is missing. Audio, if
        // any, is copied as it is.
        val encoded = listOf("-c:v libopenh264 -b:v 8M", "-c:v mpeg4 -q:v 3").any { codec ->
            runFfmpeg(
                "-y -i \"${src.absolutePath}\" -vf \"$filter\" $codec -pix_fmt yuv420p -c:a copy " +
                    "-movflags +faststart \"${out.absolutePath}\""
            ) && out.length() > 0
        }
        if (!encoded) return false
        val output = resolver.openOutputStream(uri, "wt") ?: return false
        output.use { outStream -> out.inputStream().use { it.copyTo(outStream) } }
        return true
    } catch (e: Exception) {
        Log.e(TAG, "post-processing $uri failed", e)
        return false
    } finally {
        source?.delete()
        result?.delete()
    }
}

/** Runs one ffmpeg command and waits for it to end; true when it exited with 0. */
private fun runFfmpeg(command: String): Boolean {
    val done = CountDownLatch(1)
    var success = false
    FFmpegKit.executeAsync(command) { session ->
        success = session.returnCode?.isValueSuccess == true
        if (!success) Log.e(TAG, "ffmpeg ${session.returnCode}: ${session.failStackTrace ?: session.allLogsAsString}")
        done.countDown()
    }
    done.await()
    return success
}
