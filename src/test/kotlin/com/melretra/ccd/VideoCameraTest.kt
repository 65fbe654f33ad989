/*
 * Drives the five video camera screens under Robolectric and checks what each one records, saves
 * and shows. Before each test, ShadowVideoProfiles, addVideoEncoder and replaceSurfaceProcessor
 * let CameraX bind VideoCapture, and holdRecorderSetup makes a shutter press leave its recording
 * pending inside the Recorder. TakenRecording then pulls that pending record out and sends its
 * Start and Finalize events by reflection, writing the clip into MediaStore itself. A test presses
 * the shutter and hands over a clip made by the ffmpeg program. It then waits for the screen's
 * toast and inspects the stored row, the thumbnail's Glide model and the saved file's frames.
 * setUp keeps the functions that undo its patches, and tearDown calls them.
 */
package com.melretra.ccd

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.media.CamcorderProfile
import android.media.EncoderProfiles
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.util.Range
import android.util.Size
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.camera.core.CameraSelector
import androidx.camera.core.SurfaceOutput
import androidx.camera.core.SurfaceRequest
import androidx.camera.core.impl.utils.executor.CameraXExecutors
import androidx.camera.core.processing.DefaultSurfaceProcessor
import androidx.camera.core.processing.SurfaceProcessorInternal
import androidx.camera.core.TorchState
import androidx.camera.video.Quality
import androidx.core.view.children

import androidx.camera.core.Camera
import androidx.camera.video.AudioStats
import androidx.camera.video.MediaStoreOutputOptions
import androidx.camera.video.OutputResults
import androidx.camera.video.Recorder
import androidx.camera.video.RecordingStats
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent

import com.bumptech.glide.request.SingleRequest
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.utils.DoubleUtils
import com.melretra.ccd.ui.activitys.DcimActivity
import com.melretra.ccd.ui.activitys.DcrActivity
import com.melretra.ccd.ui.activitys.KinoActivity
import com.melretra.ccd.ui.activitys.OriginalVActivity
import com.melretra.ccd.ui.activitys.RemoteControlActivity
import com.melretra.ccd.ui.activitys.SettingActivity
import com.melretra.ccd.ui.activitys.VClassicActivity
import com.melretra.ccd.ui.activitys.VFunSActivity
import com.melretra.ccd.view.DcrWatermarkView

import org.bytedeco.javacpp.Loader

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowCamcorderProfile
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

import java.io.File

/*
 * Video cameras under Robolectric. CameraX binds VideoCapture once the cameras have video sizes and
 * frame-rate ranges (addCameras(video = true)), the device has encoder profiles (ShadowVideoProfiles), an AVC
 * encoder is listed (addVideoEncoder) and ViewPort crops need no OpenGL (replaceSurfaceProcessor).
 * Its Recorder cannot start an encoder on the shadows, so holdRecorderSetup keeps it waiting for one
 * and TakenRecording plays its part: it takes the recording the shutter asked for and sends the
 * screen its Start and Finalize events, the clip going into MediaStore under the screen's own output
 * options. The screens' thumbnails query MediaStore's "file" list (FakeMediaStore). Clips are
 * made and read with the ffmpeg program of org.bytedeco:ffmpeg.
 */

/** CamcorderProfile and EncoderProfiles for 480p, 720p, 1080p and 2160p on every camera. */
@Implements(CamcorderProfile::class)
class ShadowVideoProfiles {
    companion object {
        /**
         * The keys are CamcorderProfile quality constants. Any quality without an entry makes size
         * return null, which every method below treats as having no profile.
         */
        private val sizes = mapOf(CamcorderProfile.QUALITY_480P to Size(720, 480), CamcorderProfile.QUALITY_720P to Size(1280, 720),
            CamcorderProfile.QUALITY_1080P to Size(1920, 1080), CamcorderProfile.QUALITY_2160P to Size(3840, 2160))
        /**
         * HIGH is resolved to 2160P and LOW to 480P before the lookup, so QUALITY_HIGH gives
         * Size(3840, 2160). Every other constant is looked up as it is, so QUALITY_CIF, for
         * example, finds no entry and gives null.
         */
        private fun size(quality: Int) = sizes[when (quality) {
            CamcorderProfile.QUALITY_HIGH -> CamcorderProfile.QUALITY_2160P
            CamcorderProfile.QUALITY_LOW -> CamcorderProfile.QUALITY_480P
            else -> quality
        }]
        /**
         * Each value is wrapped as a primitive int ClassParameter, so ReflectionHelpers looks for
         * constructors declared with int parameters rather than Integer.
         */
        private fun ints(vararg v: Int) = v.map { ClassParameter.from(Int::class.javaPrimitiveType, it) }.toTypedArray()

        /**
         * This returns true for exactly the qualities that size resolves: 480P, 720P, 1080P,
         * 2160P, HIGH and LOW.
         */
        @JvmStatic @Implementation
        protected fun hasProfile(cameraId: Int, quality: Int) = size(quality) != null

        @JvmStatic @Implementation
        protected fun get(cameraId: Int, quality: Int): CamcorderProfile? = size(quality)?.let {
            // Only the width and height depend on the quality; every other figure passed to
            // createProfile is the same for all four sizes.
            ShadowCamcorderProfile.createProfile(60, quality, 2, 2, 8_000_000, 30, it.width, it.height, 3, 128_000, 48_000, 2)
        }

        /**
         * This answers the EncoderProfiles query, which takes the camera id as a String. Its
         * result holds one video profile, sized by the quality, and one audio profile.
         */
        @JvmStatic @Implementation
        protected fun getAll(cameraId: String, quality: Int): EncoderProfiles? = size(quality)?.let {
            // EncoderProfiles and its nested profiles are built through non-public constructors.
            // The ints must follow the declared parameter order exactly, or callConstructor finds
            // no matching constructor and throws.
            val video = ReflectionHelpers.callConstructor(EncoderProfiles.VideoProfile::class.java, *ints(2, it.width, it.height, 30, 8_000_000, 8))
            val audio = ReflectionHelpers.callConstructor(EncoderProfiles.AudioProfile::class.java, *ints(3, 2, 48_000, 128_000, 1))
            // The two leading ints come first, and the video and audio arrays go last, matching
            // the order of the constructor's parameters.
            ReflectionHelpers.callConstructor(EncoderProfiles::class.java, *ints(60, 2),
                ClassParameter.from(Array<EncoderProfiles.VideoProfile>::class.java, arrayOf(video)),
                ClassParameter.from(Array<EncoderProfiles.AudioProfile>::class.java, arrayOf(audio)))
        }
    }
}

/** An AVC encoder in MediaCodecList, which VideoCapture asks about when it binds. */
private fun addVideoEncoder() = ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.encoder").setIsEncoder(true)
    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 3840, 2160))
        .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)).build()).build())

/**
 * The Recorder's encoder cannot take the shadows' surface; it retries after a delay and gives up
 * after a few tries. A day's delay keeps it configuring, so a recording it is asked for stays
 * pending. Returns what puts the delay back.
 */
private fun holdRecorderSetup(): () -> Unit = Recorder::class.java.getDeclaredField("sRetrySetupVideoDelayMs").run {
    // sRetrySetupVideoDelayMs is a private static field, so it is made accessible and read and
    // written with a null receiver.
    isAccessible = true
    // The old delay is kept so that the returned function can put it back. Without this, later
    // tests in the same JVM would keep the one-day delay.
    val old = getLong(null)
    // 86_400_000 ms is 24 hours, far longer than any test, so the scheduled retry never runs while
    // a test is going.
    setLong(null, 86_400_000L)
    // The closure captures the old value. setUp stores it in restore, and tearDown calls it.
    return { setLong(null, old) }
}

/**
 * VideoCapture crops to a ViewPort through CameraX's OpenGL surface processor, which has no EGL
 * under Robolectric. This one takes the camera's frames on a SurfaceTexture and draws nothing.
 * Returns what puts CameraX's own back.
 */
private fun replaceSurfaceProcessor(): () -> Unit {
    // sSupplier is a private static field of the factory. It is read by reflection only so that
    // the current supplier can be saved and restored later.
    val supplier = DefaultSurfaceProcessor.Factory::class.java.getDeclaredField("sSupplier").apply { isAccessible = true }
    val old = supplier.get(null)
    // From here on, every processor the factory hands out is the object below. Any VideoCapture
    // bound after this call uses it for its ViewPort crop.
    DefaultSurfaceProcessor.Factory.setSupplier {
        object : SurfaceProcessorInternal {
            /**
             * The camera's input request is answered at once on the direct executor, with a
             * Surface backed by texture name 0, so binding completes without EGL. The empty
             * listener ignores how the surface is released.
             */
            override fun onInputSurface(request: SurfaceRequest) =
                request.provideSurface(Surface(SurfaceTexture(0)), CameraXExecutors.directExecutor()) {}
            /**
             * Output surfaces are accepted but nothing is ever drawn to them.
             */
            override fun onOutputSurface(output: SurfaceOutput) {}
            override fun release() {}
        }
    }
    // supplier.set writes the saved value back unchanged, even if it was null.
    return { supplier.set(null, old) }
}

/** The recording a screen's shutter asked its Recorder for, taken from it as a recorder with frames would. */
private class TakenRecording(private val record: Any) {
    /**
     * RecordingRecord is a non-public nested class of Recorder, so every accessor in this class is
     * reached through reflection on it.
     */
    private val type = Class.forName("androidx.camera.video.Recorder\$RecordingRecord")
    /**
     * Calls a no-argument declared method of the record by name and returns what it gives back.
     */
    private fun call(name: String) = type.getDeclaredMethod(name).apply { isAccessible = true }.invoke(record)
    /**
     * The cast requires the screen to record to MediaStoreOutputOptions, because finish needs its
     * content resolver, collection uri and content values.
     */
    val options = call("getOutputOptions") as MediaStoreOutputOptions
    /**
     * This is the record's own audio flag. Tests read it to see whether the screen turned sound on
     * for this take.
     */
    val audio = call("hasAudioEnabled") as Boolean
    /**
     * Built once per recording: RecordingStats.of with one second of recorded time and 1000 bytes.
     * The audio state is ACTIVE when the record has audio and DISABLED otherwise, so the stats
     * agree with the flag above.
     */
    private val stats = RecordingStats::class.java.getDeclaredMethod("of", Long::class.java, Long::class.java, AudioStats::class.java)
        .apply { isAccessible = true }.invoke(null, 1_000_000_000L, 1000L, AudioStats::class.java.getDeclaredMethod("of",
            Int::class.java, Throwable::class.java, Double::class.java, Long::class.java).apply { isAccessible = true }
            .invoke(null, if (audio) AudioStats.AUDIO_STATE_ACTIVE else AudioStats.AUDIO_STATE_DISABLED, null, 0.0, 0L))

    /**
     * Finds a static VideoRecordEvent factory by name and by the Class halves of the pairs, then
     * calls it with their value halves. The pairs must follow the factory's declared parameter
     * order.
     */
    private fun event(name: String, vararg args: Pair<Class<*>, Any?>) = VideoRecordEvent::class.java
        .getDeclaredMethod(name, *args.map { it.first }.toTypedArray()).apply { isAccessible = true }
        .invoke(null, *args.map { it.second }.toTypedArray()) as VideoRecordEvent

    fun send(event: VideoRecordEvent) {
        // updateVideoRecordEvent hands the event to the listener that the screen registered when
        // it started the recording.
        type.getDeclaredMethod("updateVideoRecordEvent", VideoRecordEvent::class.java).apply { isAccessible = true }.invoke(record, event)
        // Idling the main looper runs any listener work posted there before send returns, so the
        // caller sees the screen's reaction at once.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Sends the Start event with the same options and stats used later by Finalize. record calls
     * this as soon as it has taken the record.
     */
    fun start() = send(event("start", OutputOptionsClass to options, RecordingStats::class.java to stats))

    /** The clip [bytes] as the new MediaStore item the output options name, then Finalize with its uri. */
    fun finish(bytes: ByteArray): Uri {
        // This is the screen's own resolver, taken from its options, so the insert reaches
        // whatever MediaStore provider the test installed.
        val resolver = options.contentResolver
        // The screen's content values, such as its display name and relative path, are copied, and
        // the item is added as pending.
        val values = ContentValues(options.contentValues).apply { put(MediaStore.Video.Media.IS_PENDING, 1) }
        // A null uri from insert fails the test at this line.
        val uri = resolver.insert(options.collectionUri, values)!!
        resolver.openOutputStream(uri)!!.use { it.write(bytes) }
        // The file is finalized before the event is sent, so the screen's Finalize handler already
        // finds a finished item.
        finalizeFile(uri)
        // The Finalize event carries OutputResults holding the new uri. That uri is what the tests
        // later expect as the thumbnail's model.
        send(event("finalize", OutputOptionsClass to options, RecordingStats::class.java to stats, OutputResults::class.java to outputResults(uri)))
        return uri
    }

    /** Finalize with an encoding error and no output. */
    fun fail(cause: Throwable) = finalizeFile(Uri.EMPTY).also { send(event("finalizeWithError", OutputOptionsClass to options, RecordingStats::class.java to stats,
        OutputResults::class.java to outputResults(Uri.EMPTY), Int::class.java to VideoRecordEvent.Finalize.ERROR_ENCODING_FAILED,
        Throwable::class.java to cause)) }

    /** What the Recorder does with the file before it reports: MediaStore's item stops being pending. */
    private fun finalizeFile(uri: Uri) = type.getDeclaredMethod("finalizeRecording", Uri::class.java).apply { isAccessible = true }.invoke(record, uri)

    /**
     * OutputResults.of is reached by reflection. fail passes Uri.EMPTY through it, so a failed
     * recording reports no output.
     */
    private fun outputResults(uri: Uri) = OutputResults::class.java.getDeclaredMethod("of", Uri::class.java)
        .apply { isAccessible = true }.invoke(null, uri)

    companion object {
        // The event factories declare their parameter as OutputOptions, and getDeclaredMethod
        // needs that exact type. Passing MediaStoreOutputOptions, the class of options, would find
        // no method.
        private val OutputOptionsClass = Class.forName("androidx.camera.video.OutputOptions")

        /** Presses the screen's shutter, takes the recording it started from its Recorder and sends Start. */
        fun record(screen: Activity): TakenRecording {
            // With the Recorder held in setup, the recording that the click starts stays parked as
            // mPendingRecordingRecord instead of running.
            screen.findViewById<View>(R.id.btnShutter).performClick()
            // The screen's videoCapture field gives its VideoCapture, whose output is the Recorder
            // to take the pending record from.
            val recorder = screen.field<VideoCapture<Recorder>>("videoCapture").output
            // Returns a private field of Recorder made accessible, looked up again on each call.
            val field = { name: String -> Recorder::class.java.getDeclaredField(name).apply { isAccessible = true } }
            // The swap runs while holding the Recorder's own lock object, so its other threads
            // cannot read or change the pending record halfway through.
            val record = synchronized(field("mLock").get(recorder)) {
                // A null here means the shutter press started no recording, and the test fails
                // with that message.
                val pending = field("mPendingRecordingRecord").get(recorder) ?: error("the shutter started no recording")
                // Clearing the field and restoring the non-pending state leaves the Recorder free
                // to accept another start. The tests rely on this when they record again on the
                // same screen.
                field("mPendingRecordingRecord").set(recorder, null)
                Recorder::class.java.getDeclaredMethod("restoreNonPendingState").apply { isAccessible = true }.invoke(recorder)
                pending
            }
            // Start is sent before returning, so the screen is already in its recording state when
            // the test goes on.
            return TakenRecording(record).also { it.start() }
        }
    }
}

/**
 * NATIVE graphics gives real pixels to Canvas drawing, which the stamp check of the Dcr test
 * counts. The Config attaches ShadowVideoProfiles to every test in the class.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [ShadowVideoProfiles::class])
class VideoCameraTest {
    /**
     * The folder holds the ffmpeg clips, temporary files and log for one test and is deleted after
     * it.
     */
    @get:Rule val tmp = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set anew by setUp for each test, then used to read the saved rows and to add items.
     */
    private lateinit var store: FakeMediaStore
    /**
     * Holds the undo functions in the order setUp made the patches; tearDown calls each of them.
     */
    private lateinit var restore: List<() -> Unit>

    @Before
    fun setUp() {
        // The cameras and the encoder are registered before any screen starts, because
        // VideoCapture queries them when it binds.
        addCameras(video = true)
        addVideoEncoder()
        // Both patches are in place before a screen binds, so every VideoCapture in the test uses
        // the inert processor and the held Recorder.
        restore = listOf(holdRecorderSetup(), replaceSurfaceProcessor())
        store = FakeMediaStore.install()
        // RECORD_AUDIO is granted up front, so screens that use sound can record it. The test
        // about the microphone permission denies it again.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_IMAGES)
    }

    @After
    fun tearDown() {
        // The screens are torn down while the Recorder and processor patches are still in place.
        // Only after that are the patches undone.
        tearDownCameraScreens()
        restore.forEach { it() }
    }

    /**
     * These are the five video screens that the shared-behaviour tests loop over.
     */
    private val screens = listOf(VClassicActivity::class.java, OriginalVActivity::class.java, VFunSActivity::class.java,
        KinoActivity::class.java, DcrActivity::class.java)
    /**
     * An ffmpeg lavfi source of flat grey 320x240 at 24 fps. Cut to one second by clip, it gives
     * the 24 frames that probe is expected to report.
     */
    private val grey = "color=c=gray:size=320x240:rate=24"

    /**
     * Clicks a view of the screen through its listener, with no touch events involved.
     */
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * The screen's private videoCapture field.
     */
    private fun Activity.capture() = field<VideoCapture<Recorder>>("videoCapture")
    /** Width over height of the part of the sensor's frame the recording keeps (the ViewPort crop). */
    private fun Activity.cropRatio() = capture().resolutionInfo!!.cropRect.let { it.width().toFloat() / it.height() }
    /**
     * Width over height of the layout params. For example, OriginalV's default container gives 4/5
     * while its crop gives 5/4, the same frame turned upright.
     */
    private fun Activity.containerRatio() = findViewById<View>(R.id.previewContainer).layoutParams.let { it.width.toFloat() / it.height }
    /**
     * Reads the saved item back through the application's resolver, so it sees the store installed
     * in setUp.
     */
    private fun bytesOf(uri: Uri) = app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** What Glide was last asked to show in the screen's thumbnail. */
    private fun Activity.thumbModel(): Any? = (findViewById<View>(R.id.thumbPreview)
        .getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) as? SingleRequest<*>)?.let { ReflectionHelpers.getField(it, "model") }

    /** Stops the recording with the shutter, hands the screen the clip and waits for the screen to report. */
    private fun Activity.stopWith(rec: TakenRecording, clip: ByteArray): Uri {
        // The second shutter press asks the screen to stop; the Recorder sends nothing until
        // finish sends Finalize.
        click(R.id.btnShutter)
        // The saving overlay must already be up before Finalize arrives, and it is checked at this
        // point.
        assertTrue("saving shown", shown(R.id.savingOverlay))
        // The count is taken before finishing, so a toast shown earlier in the test cannot end the
        // wait.
        val toasts = ShadowToast.shownToastCount()
        // The wait allows 60 s because the screen may process the clip before it shows its toast.
        // The Finalize uri is returned.
        return rec.finish(clip).also { waitUntil(60_000) { ShadowToast.shownToastCount() > toasts } }
    }

    /** The chip labelled [label] in one of the chip rows of a settings sheet. */
    private fun Dialog.chip(row: Int, label: String): View = findViewById<ViewGroup>(row).children
        .first { it.findViewById<TextView>(R.id.chipLabel).text == label }.findViewById(R.id.chipRoot)
    /**
     * Labels of every chip in the row, in the order they appear on screen.
     */
    private fun Dialog.labels(row: Int) = findViewById<ViewGroup>(row).children.map { it.findViewById<TextView>(R.id.chipLabel).text.toString() }.toList()
    /**
     * Labels of only the chips whose badge is visible, that is, the chips currently chosen.
     */
    private fun Dialog.badged(row: Int) = findViewById<ViewGroup>(row).children
        .filter { it.findViewById<View>(R.id.chipBadge).visibility == View.VISIBLE }.map { it.findViewById<TextView>(R.id.chipLabel).text.toString() }.toList()

    /**
     * Loader.load extracts the bundled ffmpeg executable and returns its path. Being lazy, this
     * happens only in tests that run ffmpeg.
     */
    private val ffmpeg by lazy { Loader.load(org.bytedeco.ffmpeg.ffmpeg::class.java) }
    private fun ffmpeg(vararg args: String): ByteArray {
        val log = File(tmp.root, "ffmpeg.log")
        // -nostdin stops ffmpeg from reading input. Its stderr replaces ffmpeg.log, which probe
        // parses after the call.
        val p = ProcessBuilder(listOf(ffmpeg, "-nostdin", "-hide_banner") + args).redirectError(log).start()
        // stdout is read to the end before waitFor, so a large rawvideo output cannot fill the
        // pipe and stall the process.
        val out = p.inputStream.readBytes()
        // A non-zero exit fails the test, with ffmpeg's log as the message.
        check(p.waitFor() == 0) { log.readText() }
        return out
    }
    /**
     * ffmpeg reads its input from a file, so the bytes are written to a new temporary file inside
     * the test's folder.
     */
    private fun fileOf(bytes: ByteArray) = File.createTempFile("clip", ".mp4", tmp.root).apply { writeBytes(bytes) }

    /** A one-second 24 fps MPEG-4 clip from an ffmpeg lavfi source. */
    private fun clip(source: String): ByteArray = File.createTempFile("src", ".mp4", tmp.root).let {
        // The clip is cut to one second and encoded as mpeg4 at quality 2 in yuv420p. That keeps
        // pixel values close to the source, leaving the pixel checks their margins. The output
        // goes to the temporary file, not to stdout.
        ffmpeg("-y", "-f", "lavfi", "-i", source, "-t", "1", "-c:v", "mpeg4", "-q:v", "2", "-pix_fmt", "yuv420p", it.path)
        it.readBytes()
    }

    /** Width, height, frame rate and frame count of a clip's video, as the ffmpeg program reads them. */
    private fun probe(clip: ByteArray): List<Number> {
        // Decoding the video to the null muxer makes ffmpeg write the stream line and its frame
        // counter to the log.
        ffmpeg("-i", fileOf(clip).path, "-map", "0:v", "-f", "null", "-")
        // Each ffmpeg call replaces ffmpeg.log, so this reads the log of the decode just above.
        val log = File(tmp.root, "ffmpeg.log").readText()
        // Takes the first stream's size and rate, for example the 320, 240 and 24 in a line such
        // as "Stream #0:0 ... Video: mpeg4 ..., 320x240, ... 24 fps".
        val video = Regex("Stream #0:0.*Video: .*?(\\d{2,})x(\\d{2,}).*?([\\d.]+) fps").find(log)!!.groupValues
        // The last frame= progress line carries the final count, such as 24 for a one-second clip
        // at 24 fps.
        return listOf(video[1].toInt(), video[2].toInt(), video[3].toDouble(), Regex("frame=\\s*(\\d+)").findAll(log).last().groupValues[1].toInt())
    }

    /** Each frame of a clip as packed pixels of [format] (rgb24, gray). */
    private fun frames(clip: ByteArray, format: String, frameBytes: Int) =
        ffmpeg("-i", fileOf(clip).path, "-f", "rawvideo", "-pix_fmt", format, "-").let { raw ->
            (0 until raw.size / frameBytes).map { raw.copyOfRange(it * frameBytes, (it + 1) * frameBytes) }
        }
    /**
     * Pixel (x, y) starts at byte (y * width + x) * 3, and the channel is added to that. For
     * example, x = 44, y = 120 at width 320 gives 115332 for red. The mask turns the signed byte
     * into 0..255.
     */
    private fun ByteArray.rgb(width: Int, x: Int, y: Int) = IntArray(3) { this[(y * width + x) * 3 + it].toInt() and 0xff }
    /**
     * Integer mean of each channel over the rect, truncated. right and bottom are exclusive, so
     * Rect(0, 0, 20, 20) averages 400 pixels.
     */
    private fun ByteArray.mean(width: Int, r: Rect) = IntArray(3) { c ->
        var sum = 0
        for (y in r.top until r.bottom) for (x in r.left until r.right) sum += rgb(width, x, y)[c]
        sum / (r.width() * r.height())
    }

    @Test
    fun vClassicRecordsHdWithoutSoundAtTheChosenRateAndLetterboxesTheClipToTheFraming() {
        val screen = startCameraScreen(VClassicActivity::class.java)
        // Opens this screen's settings sheet, which ShadowDialog returns as the latest dialog.
        screen.click(R.id.setClick)
        val sheet = ShadowDialog.getLatestDialog()
        // modeCell4 is the mode that, as asserted below, selects Quality.HD and frames the picture
        // inside black bars.
        sheet.findViewById<View>(R.id.modeCell4).performClick()
        sheet.findViewById<View>(R.id.fpsCell18).performClick()
        // Only the chosen mode shows its badge; the other three are hidden.
        assertEquals(listOf(View.GONE, View.GONE, View.GONE, View.VISIBLE),
            listOf(R.id.modeBadge1, R.id.modeBadge2, R.id.modeBadge3, R.id.modeBadge4).map { sheet.findViewById<View>(it).visibility })
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.fpsBadge18).visibility)
        // The sheet is dismissed before the capture's quality and rate are read.
        sheet.dismiss()
        assertEquals(Quality.HD, screen.capture().selectedQuality)
        assertEquals(Range(18, 18), screen.capture().targetFrameRate)

        val rec = TakenRecording.record(screen)
        // This screen records without sound even though RECORD_AUDIO was granted in setUp.
        assertFalse(rec.audio)
        val uri = screen.stopWith(rec, clip(grey))
        assertEquals("视频已保存", toast())
        assertFalse(screen.shown(R.id.savingOverlay))
        assertTrue(screen.findViewById<View>(R.id.btnShutter).isEnabled)
        // single() requires exactly one video row, so the screen's work leaves no second item in
        // the store.
        val row = store.rows("video").single()
        // The display name must be ccd_, eight digits, an underscore, six digits and .mp4.
        assertTrue(row["_display_name"].toString(), Regex("ccd_\\d{8}_\\d{6}\\.mp4").matches(row["_display_name"].toString()))
        assertEquals("DCIM/CCD-R", row["relative_path"])
        // The thumbnail is given the Finalize uri itself.
        assertEquals(uri, screen.thumbModel())
        // Small takes 30% of the width and of the height away, half on each side: black bars of
        // 48 px left and right and 36 px top and bottom around the unchanged grey picture.
        val out = bytesOf(uri)
        // The saved file keeps the source's 320x240 size, 24 fps rate and 24 frames.
        assertEquals(listOf(320, 240, 24.0, 24), probe(out))
        val frame = frames(out, "rgb24", 320 * 240 * 3).last()
        // Each point lies inside a bar: 44 < 48, 276 ≥ 320 − 48 = 272, 32 < 36 and 208 ≥ 240 − 36
        // = 204. Every channel must be below 24, close to black.
        for ((x, y) in listOf(44 to 120, 276 to 120, 160 to 32, 160 to 208)) assertTrue("bar at $x,$y", frame.rgb(320, x, y).all { it < 24 })
        // Each point lies just inside the picture, such as 54 > 48 and 198 < 204, or at its
        // centre. Every channel must stay within 128 ± 16, the grey of the source.
        for ((x, y) in listOf(54 to 120, 266 to 120, 160 to 42, 160 to 198, 160 to 120)) assertTrue("picture at $x,$y", frame.rgb(320, x, y).all { it in 112..144 })
    }

    @Test
    fun originalVRecordsTheChosenAspectQualityRateAndSound() {
        val screen = startCameraScreen(OriginalVActivity::class.java)
        // With no choice made yet, OriginalV binds for UHD, with a 4:5 container and a 5:4 crop.
        assertEquals(Quality.UHD, screen.capture().selectedQuality)
        assertEquals(4f / 5, screen.containerRatio(), 0.01f)
        assertEquals(5f / 4, screen.cropRatio(), 0.01f)
        screen.click(R.id.setClick)
        val sheet = ShadowDialog.getLatestDialog()
        // The chip orders of the three rows are part of what is checked, not only which chips
        // exist.
        assertEquals(listOf("1:1", "5:4", "4:3", "7:5", "3:2"), sheet.labels(R.id.ratioRow))
        assertEquals(listOf("4K", "HD", "720P"), sheet.labels(R.id.resolutionRow))
        assertEquals(listOf("120", "60", "50", "48", "30", "25"), sheet.labels(R.id.fpsRow))
        sheet.chip(R.id.ratioRow, "7:5").performClick()
        sheet.chip(R.id.resolutionRow, "720P").performClick()
        sheet.chip(R.id.fpsRow, "30").performClick()
        // Each row shows exactly one badge, on the chip just clicked.
        assertEquals(listOf("7:5", "720P", "30"), listOf(R.id.ratioRow, R.id.resolutionRow, R.id.fpsRow).flatMap { sheet.badged(it) })
        sheet.dismiss()
        // The 720P chip selects Quality.HD, and 7:5 turns the container to 5/7 and the crop to
        // 7/5.
        assertEquals(Quality.HD, screen.capture().selectedQuality)
        assertEquals(Range(30, 30), screen.capture().targetFrameRate)
        assertEquals(5f / 7, screen.containerRatio(), 0.01f)
        assertEquals(7f / 5, screen.cropRatio(), 0.01f)

        val rec = TakenRecording.record(screen)
        // This screen records with sound while RECORD_AUDIO is granted.
        assertTrue(rec.audio)
        val clip = clip(grey)
        val uri = screen.stopWith(rec, clip)
        assertEquals("视频已保存", toast())
        assertFalse(screen.shown(R.id.savingOverlay))
        // The saved bytes equal the clip exactly, so this screen keeps the recording as it is.
        assertTrue(bytesOf(uri).contentEquals(clip))
        assertEquals("DCIM/CCD-R", store.rows("video").single()["relative_path"])
        assertEquals(uri, screen.thumbModel())
    }

    @Test
    fun originalVOffers120FpsOnlyBelow4K() {
        val screen = startCameraScreen(OriginalVActivity::class.java)
        screen.click(R.id.setClick)
        val sheet = ShadowDialog.getLatestDialog()
        // 120 is refused at 4K: the badge stays on 60 and the target rate stays at 60.
        sheet.chip(R.id.fpsRow, "120").performClick()
        assertEquals(listOf("60"), sheet.badged(R.id.fpsRow))
        assertEquals(Range(60, 60), screen.capture().targetFrameRate)

        // The HD chip selects Quality.FHD, as asserted below, and 120 fps is then accepted.
        sheet.chip(R.id.resolutionRow, "HD").performClick()
        sheet.chip(R.id.fpsRow, "120").performClick()
        assertEquals(Quality.FHD, screen.capture().selectedQuality)
        assertEquals(Range(120, 120), screen.capture().targetFrameRate)

        // Going back to 4K drops the rate from 120 to 60 again.
        sheet.chip(R.id.resolutionRow, "4K").performClick()
        assertEquals(listOf("60"), sheet.badged(R.id.fpsRow))
        assertEquals(Quality.UHD, screen.capture().selectedQuality)
        assertEquals(Range(60, 60), screen.capture().targetFrameRate)
    }

    @Test
    fun originalVRecordsSoundOnlyWithTheMicrophonePermission() {
        // The microphone is denied before the screen starts, so the screen asks for it.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        grantCamera()
        // The screen is built directly here, so the test can answer its permission request itself.
        val screen = Robolectric.buildActivity(OriginalVActivity::class.java).setup().get()
        val ask = shadowOf(screen).lastRequestedPermission
        // The camera and the microphone are asked for in one request, in this order.
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), ask.requestedPermissions.toList())
        // The camera is granted and the microphone denied, so the camera binds but the first
        // recording has no sound.
        screen.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        // Binding completes asynchronously, so the test waits until the screen holds a camera
        // before recording.
        waitUntil { screen.field<Camera?>("camera") != null }
        val silent = TakenRecording.record(screen)
        assertFalse(silent.audio)
        screen.stopWith(silent, clip(grey))

        screen.click(R.id.setClick)
        val sheet = ShadowDialog.getLatestDialog()
        // Mute and then On are clicked, and each shows its own badge.
        sheet.findViewById<View>(R.id.audioCellMute).performClick()
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.audioBadgeMute).visibility)
        sheet.findViewById<View>(R.id.audioCellOn).performClick()
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.audioBadgeOn).visibility)
        // Choosing On while the microphone is denied asks for RECORD_AUDIO alone.
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), shadowOf(screen).lastRequestedPermission.requestedPermissions.toList())
        // The permission is granted in the shadow without answering the request. The next
        // recording then has sound.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        assertTrue(TakenRecording.record(screen).also { screen.stopWith(it, clip(grey)) }.audio)

        sheet.findViewById<View>(R.id.audioCellMute).performClick()
        // Switching back to Mute gives a silent recording even with the permission granted. This
        // take is never stopped.
        assertFalse(TakenRecording.record(screen).audio)
    }

    @Test
    fun vFunSRecords9by16AtTheChosenRateAndGivesTheClipItsWarmFadedLook() {
        val screen = startCameraScreen(VFunSActivity::class.java)
        // The 9:16 frame appears as a 16:9 crop of the sensor, and the default rate is 24.
        assertEquals(16f / 9, screen.cropRatio(), 0.01f)
        assertEquals(Range(24, 24), screen.capture().targetFrameRate)
        screen.click(R.id.setClick)
        ShadowDialog.getLatestDialog().apply { findViewById<View>(R.id.fpsCell18).performClick(); dismiss() }
        assertEquals(Range(18, 18), screen.capture().targetFrameRate)

        val rec = TakenRecording.record(screen)
        assertFalse(rec.audio)
        val uri = screen.stopWith(rec, clip(grey))
        assertEquals("视频已保存", toast())
        assertEquals(uri, screen.thumbModel())
        val out = bytesOf(uri)
        // The file keeps the given clip's size, rate and frame count, even though 18 fps was
        // chosen.
        assertEquals(listOf(320, 240, 24.0, 24), probe(out))
        val all = frames(out, "rgb24", 320 * 240 * 3)
        // Frame 12 sits in the middle of the 24 frames.
        val frame = all[12]
        val mid = frame.mean(320, Rect(140, 100, 180, 140))
        // In the centre, red must exceed blue by more than 12, with green between blue and red.
        assertTrue("warm ${mid.toList()}", mid[0] - mid[2] > 12 && mid[1] in mid[2]..mid[0])
        // The top-left 20x20 corner must sum more than 30 below the centre, a darkening at the
        // edge.
        assertTrue("vignette", frame.mean(320, Rect(0, 0, 20, 20)).sum() < mid.sum() - 30)
        // The grain moves: successive frames of the flat grey clip differ in the saved file.
        val change = frame.indices.sumOf { Math.abs((frame[it].toInt() and 0xff) - (all[13][it].toInt() and 0xff)) }.toDouble() / frame.size
        assertTrue("grain $change", change > 1)
    }

    @Test
    fun kinoRecords5by16At24FpsAndExportsWithTheStutter() {
        val screen = startCameraScreen(KinoActivity::class.java)
        // Kino's 5:16 frame appears as a 16:5 crop, and its rate is fixed at 24.
        assertEquals(16f / 5, screen.cropRatio(), 0.01f)
        assertEquals(Range(24, 24), screen.capture().targetFrameRate)

        val rec = TakenRecording.record(screen)
        assertFalse(rec.audio)
        // Frame n of the clip has brightness 10n, so each frame of the export tells which it shows.
        val ramp = clip("color=c=black:size=64x64:rate=24,geq=lum='10*N':cb=128:cr=128")
        val uri = screen.stopWith(rec, ramp)
        assertEquals("视频已保存", toast())
        assertEquals(uri, screen.thumbModel())
        val out = bytesOf(uri)
        assertEquals(listOf(64, 64, 24.0, 24), probe(out))
        // The mean grey level of every frame, source and export alike, using integer division.
        val shown = frames(ramp, "gray", 64 * 64).map { f -> f.sumOf { it.toInt() and 0xff } / f.size }
        val exported = frames(out, "gray", 64 * 64).map { f -> f.sumOf { it.toInt() and 0xff } / f.size }
        // One frame in four (KINO_EXPORT_STUTTER_DECIMATE) is kept and held over the next three.
        for (k in 0 until 24) assertEquals("frame $k of $exported", shown[k - k % 4].toFloat(), exported[k].toFloat(), 4f)
    }

    @Test
    fun dcrRecordsTheChosenRatioAndShowsTheTimeStampWhenOn() {
        val screen = startCameraScreen(DcrActivity::class.java)
        // With the default settings, the time-stamp overlay is visible as soon as the screen
        // starts.
        val stamp = screen.findViewById<DcrWatermarkView>(R.id.dcrWatermarkOverlay)
        assertEquals(View.VISIBLE, stamp.visibility)
        // The overlay is drawn at its laid-out size into a bitmap, which NATIVE graphics fills
        // with real pixels.
        val drawn = Bitmap.createBitmap(stamp.width, stamp.height, Bitmap.Config.ARGB_8888).also { stamp.draw(Canvas(it)) }
        // More than 30 pure white pixels must appear in the bottom quarter of the overlay's right
        // half.
        assertTrue("stamp", countPixels(drawn, Rect(stamp.width / 2, stamp.height * 3 / 4, stamp.width, stamp.height)) { it == Color.WHITE } > 30)
        // The default 4:3 gives a 3/4 container and a 4/3 crop.
        assertEquals(3f / 4, screen.containerRatio(), 0.01f)
        assertEquals(4f / 3, screen.cropRatio(), 0.01f)

        screen.click(R.id.setClick)
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals(listOf("4:3", "16:9", "1:1"), sheet.labels(R.id.ratioRow))
        sheet.chip(R.id.ratioRow, "16:9").performClick()
        sheet.findViewById<View>(R.id.watermarkCellOff).performClick()
        assertEquals(listOf("16:9"), sheet.badged(R.id.ratioRow))
        assertEquals(View.VISIBLE, sheet.findViewById<View>(R.id.watermarkBadgeOff).visibility)
        // Turning the stamp off hides the overlay at once, before the sheet is dismissed.
        assertEquals(View.GONE, stamp.visibility)
        // 16:9 turns the container to 9/16 and the crop to 16/9.
        assertEquals(9f / 16, screen.containerRatio(), 0.01f)
        assertEquals(16f / 9, screen.cropRatio(), 0.01f)
        sheet.findViewById<View>(R.id.watermarkCellOn).performClick()
        assertEquals(View.VISIBLE, stamp.visibility)
        sheet.dismiss()

        // The stamp is on again when this take starts.
        val rec = TakenRecording.record(screen)
        assertFalse(rec.audio)
        val uri = screen.stopWith(rec, clip(grey))
        assertEquals("视频已保存", toast())
        assertFalse(screen.shown(R.id.savingOverlay))
        val row = store.rows("video").single()
        assertTrue(Regex("ccd_\\d{8}_\\d{6}\\.mp4").matches(row["_display_name"].toString()))
        assertEquals("DCIM/CCD-R", row["relative_path"])
        assertEquals(uri, screen.thumbModel())
    }

    @Test
    fun eachVideoScreenAsksForTheCameraAndADenialFinishesIt() {
        for (type in screens) {
            // The toast is reset for each screen, so toast() reads only this screen's message.
            ShadowToast.reset()
            // The screen is built without granting the camera, so it must ask for it.
            val screen = Robolectric.buildActivity(type).setup().get()
            val ask = shadowOf(screen).lastRequestedPermission
            assertTrue(type.simpleName, Manifest.permission.CAMERA in ask.requestedPermissions)
            // Every permission in the request is denied, whatever the screen asked for.
            screen.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(ask.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
            // A denial must finish the screen and show the message checked below.
            assertTrue(type.simpleName, screen.isFinishing)
            assertEquals("需要相机权限才能使用此功能", toast())
        }
    }

    @Test
    fun eachVideoScreenSharesTheCameraControls() {
        // The jpeg has dateAdded 1000 and sits in DCIM/CCD-R.
        store.add("ccd_20240101_080000.jpg", jpeg(60, 60, Color.RED), "DCIM/CCD-R", dateAdded = 1000)
        // The video has dateAdded 2000, in the same folder, and is added under the video
        // collection uri.
        val newest = store.add("ccd_20240102_080000.mp4", clip(grey), "DCIM/CCD-R", dateAdded = 2000, kind = MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        // The jpeg has the latest dateAdded, 3000, but is added without DCIM/CCD-R. The thumbnail
        // must still show the video.
        store.add("IMG_20240103_080000.jpg", jpeg(60, 60, Color.GREEN), dateAdded = 3000)
        for (type in screens) {
            val screen = startCameraScreen(type)
            // The test waits because the thumbnail query completes only after the main looper
            // runs.
            waitUntil { screen.thumbModel() == newest }
            screen.click(R.id.thumbPreview)
            // Tapping the thumbnail opens DcimActivity.
            assertEquals(DcimActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
            // PictureSelector ignores a second open within 600 ms of the clock, which stands still here.
            DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, -60_000L)
            screen.click(R.id.btnGallery)
            assertEquals(PictureSelectorSupporterActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
            // The gallery button opens PictureSelector limited to videos.
            assertEquals(SelectMimeType.ofVideo(), SelectorProviders.getInstance().selectorConfig.chooseMode)
            screen.click(R.id.btnTopMore)
            // The more button opens a popup whose settings item starts SettingActivity.
            shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.btnMenuSettings).performClick()
            assertEquals(SettingActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
            screen.click(R.id.tvTitle)
            val remote = shadowOf(screen).nextStartedActivity
            assertEquals(type.simpleName, RemoteControlActivity::class.java.name, remote.component!!.className)
            // Every video screen passes TYPE 2 to the remote control screen.
            assertEquals(2, remote.getIntExtra("TYPE", 0))

            // The flash button shows the flash_on icon and turns the camera's torch on.
            screen.click(R.id.btnFlash)
            assertEquals(R.drawable.flash_on, shadowOf(screen.findViewById<ImageView>(R.id.btnFlash).drawable).createdFromResId)
            waitUntil { screen.field<Camera>("camera").cameraInfo.torchState.value == TorchState.ON }
            screen.click(R.id.btnSwitchCamera)
            waitUntil { screen.field<Camera>("camera").cameraInfo.lensFacing == CameraSelector.LENS_FACING_FRONT }
            // After switching to the front camera, the flash icon is back to flash_off.
            assertEquals(R.drawable.flash_off, shadowOf(screen.findViewById<ImageView>(R.id.btnFlash).drawable).createdFromResId)

            screen.click(R.id.lightClick)
            assertTrue(screen.shown(R.id.exposureControlRow))
            val seek = screen.findViewById<SeekBar>(R.id.exposureSeekBar)
            // Moving the bar to its maximum sets the exposure index to 6 and the label to "+6".
            shadowOf(seek).onSeekBarChangeListener.onProgressChanged(seek, seek.max, true)
            waitUntil { screen.field<Camera>("camera").cameraInfo.exposureState.exposureCompensationIndex == 6 }
            assertEquals("+6", screen.findViewById<TextView>(R.id.tvLightValue).text.toString())
        }
    }

    @Test
    fun aFailedRecordingOrPostProcessingIsReportedAndTheRecordingKept() {
        for (type in screens) {
            ShadowToast.reset()
            val screen = startCameraScreen(type)
            val rec = TakenRecording.record(screen)
            // The shutter is pressed again to stop the take before the failure arrives.
            screen.click(R.id.btnShutter)
            // The recording fails with an encoding error and no output file.
            rec.fail(IllegalStateException("encoder gone"))
            // The toast ends with the cause's own message.
            assertEquals(type.simpleName, "录像失败: encoder gone", toast())
            assertFalse(screen.shown(R.id.savingOverlay))
            assertTrue(screen.findViewById<View>(R.id.btnShutter).isEnabled)
            // After a failure, the same screen must start a new recording, or record fails with
            // its error.
            TakenRecording.record(screen)
        }
        // These three screens process their recordings before saving them.
        for (type in listOf(VClassicActivity::class.java, VFunSActivity::class.java, KinoActivity::class.java)) {
            val screen = startCameraScreen(type)
            if (type == VClassicActivity::class.java) {
                screen.click(R.id.setClick)
                // VClassic is moved to modeCell2 so that its take is processed, as the failure
                // message asserted below requires.
                ShadowDialog.getLatestDialog().apply { findViewById<View>(R.id.modeCell2).performClick(); dismiss() }
            }
            // The bytes are not a video, so the screen's processing of the clip fails.
            val broken = "not a video".toByteArray()
            val uri = screen.stopWith(TakenRecording.record(screen), broken)
            assertEquals(type.simpleName, "视频后处理失败，已保留原视频", toast())
            // The original bytes stay under the Finalize uri, unchanged.
            assertTrue(bytesOf(uri).contentEquals(broken))
            assertFalse(screen.shown(R.id.savingOverlay))
            assertTrue(screen.findViewById<View>(R.id.btnShutter).isEnabled)
            // The thumbnail still shows the kept original.
            assertEquals(uri, screen.thumbModel())
        }
    }

    @Test
    fun settingsThatRebindTheCameraWaitWhileRecording() {
        val vClassic = startCameraScreen(VClassicActivity::class.java)
        // The take stays running for the rest of the test.
        TakenRecording.record(vClassic)
        vClassic.click(R.id.setClick)
        ShadowDialog.getLatestDialog().apply {
            findViewById<View>(R.id.modeCell4).performClick()
            findViewById<View>(R.id.fpsCell18).performClick()
            // The clicks while recording do not move the badges, which stay on mode 1 and 24 fps.
            assertEquals(View.VISIBLE, findViewById<View>(R.id.modeBadge1).visibility)
            assertEquals(View.VISIBLE, findViewById<View>(R.id.fpsBadge24).visibility)
        }
        // The target rate stays at the 24 fps bound before recording.
        assertEquals(Range(24, 24), vClassic.capture().targetFrameRate)

        val vFunS = startCameraScreen(VFunSActivity::class.java)
        TakenRecording.record(vFunS)
        vFunS.click(R.id.setClick)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.fpsCell18).performClick()
        // VFunS likewise keeps 24 fps while recording.
        assertEquals(Range(24, 24), vFunS.capture().targetFrameRate)

        // Changing the ratio is refused with a toast, and each screen keeps its default crop: 5/4
        // for OriginalV and 4/3 for Dcr.
        for ((type, ratio) in listOf(OriginalVActivity::class.java to 5f / 4, DcrActivity::class.java to 4f / 3)) {
            ShadowToast.reset()
            val screen = startCameraScreen(type)
            TakenRecording.record(screen)
            screen.click(R.id.setClick)
            ShadowDialog.getLatestDialog().chip(R.id.ratioRow, "1:1").performClick()
            assertEquals(type.simpleName, "录制中无法修改", toast())
            assertEquals(ratio, screen.cropRatio(), 0.01f)
        }
    }
}
