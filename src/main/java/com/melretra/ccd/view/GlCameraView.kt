package com.melretra.ccd.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.util.Log
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceRequest
import androidx.core.content.ContextCompat
import com.melretra.ccd.beans.FilterConfig
import kotlin.math.hypot
import kotlin.math.max
import kotlin.random.Random

/**
 * 带滤镜的相机预览：CameraX 的预览画面输出到 TextureView 的 SurfaceTexture，按 FilterConfig 实时调色。
 * - 亮度/对比度/饱和度/色温/褪色/暗部与亮部色调合成一个颜色矩阵，作为 TextureView 图层画笔的 ColorFilter；
 * - 暗角与颗粒由盖在上面的一层视图绘制（颗粒会动）；
 * - 锐化只作用于 captureFilteredFrame 抓取的成片。
 * 画面按 FILL_CENTER 铺满视图；setFrontFacing(true) 时预览与抓帧都左右镜像。
 */
class GlCameraView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val textureView = TextureView(context)
    private val effectsView = EffectsView(context)
    private val mainExecutor = ContextCompat.getMainExecutor(context)
    private var config: FilterConfig? = null
    private var frontFacing = false
    private var pendingRequest: SurfaceRequest? = null
    private var bufferWidth = 0
    private var bufferHeight = 0
    private var rotationDegrees = 0
    private var targetRotation = Surface.ROTATION_0
    private var cameraTransform = true
    private val vignettePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val grainTile = Bitmap.createBitmap(GRAIN_TILE, GRAIN_TILE, Bitmap.Config.ARGB_8888)
    private val grainPixels = IntArray(GRAIN_TILE * GRAIN_TILE)
    private val grainMatrix = Matrix()
    private val grainPaint = Paint().apply {
        shader = BitmapShader(grainTile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
    }

    init {
        addView(textureView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(effectsView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                pendingRequest?.let { provide(it, surface) }
                updateTransform()
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                updateTransform()
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = true

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
        }
    }

    /** For Preview.setSurfaceProvider: each request gets a Surface on the TextureView's SurfaceTexture. */
    fun surfaceProvider(): Preview.SurfaceProvider = Preview.SurfaceProvider { request ->
        pendingRequest?.willNotProvideSurface()
        pendingRequest = null
        val texture = textureView.surfaceTexture
        // Before the TextureView is attached there is no SurfaceTexture; the request waits for it.
        if (texture == null) pendingRequest = request else provide(request, texture)
    }

    /** null shows the camera image unfiltered. */
    fun setFilterConfig(cfg: FilterConfig?) {
        config = cfg
        // A new Paint each time: TextureView only picks up a layer paint that is a different object.
        val paint = cfg?.let { Paint().apply { colorFilter = ColorMatrixColorFilter(colorMatrix(it)) } }
        textureView.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
        effectsView.invalidate()
    }

    fun setFrontFacing(front: Boolean) {
        frontFacing = front
        updateTransform()
    }

    /**
     * Hands the frame now on screen, filtered like the preview and then sharpened, to [callback] on
     * the main thread. Nothing is called back while no camera frame has been shown.
     */
    fun captureFilteredFrame(callback: (Bitmap) -> Unit) {
        val frame = textureView.bitmap
        if (frame == null) {
            Log.w(TAG, "captureFilteredFrame: no preview frame yet")
            return
        }
        val cfg = config
        val out = Bitmap.createBitmap(frame.width, frame.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        val paint = Paint(Paint.FILTER_BITMAP_FLAG)
        if (cfg != null) paint.colorFilter = ColorMatrixColorFilter(colorMatrix(cfg))
        canvas.drawBitmap(frame, 0f, 0f, paint)
        frame.recycle()
        if (cfg != null) {
            drawEffects(canvas, out.width.toFloat(), out.height.toFloat(), cfg, max(1f, out.width / max(1f, width.toFloat())))
            if (cfg.sharpen > 0f) sharpen(out, cfg.sharpen.coerceAtMost(1f))
        }
        callback(out)
    }

    private fun provide(request: SurfaceRequest, texture: SurfaceTexture) {
        pendingRequest = null
        bufferWidth = request.resolution.width
        bufferHeight = request.resolution.height
        texture.setDefaultBufferSize(bufferWidth, bufferHeight)
        val surface = Surface(texture)
        request.setTransformationInfoListener(mainExecutor) { info ->
            rotationDegrees = info.rotationDegrees
            targetRotation = info.targetRotation
            cameraTransform = info.hasCameraTransform()
            updateTransform()
        }
        request.provideSurface(surface, mainExecutor) { surface.release() }
        updateTransform()
    }

    /**
     * Maps the camera image onto the view, FILL_CENTER. With the camera transform the SurfaceTexture
     * already shows the image upright for the device's natural orientation, so only the display
     * rotation is undone; otherwise the buffer is turned by the full rotationDegrees.
     */
    private fun updateTransform() {
        val vw = textureView.width.toFloat()
        val vh = textureView.height.toFloat()
        if (vw == 0f || vh == 0f || bufferWidth == 0 || bufferHeight == 0) return
        val displayDegrees = when (targetRotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        val bw = bufferWidth.toFloat()
        val bh = bufferHeight.toFloat()
        val natural = cameraTransform && (rotationDegrees + displayDegrees) % 180 == 90
        val nw = if (natural) bh else bw
        val nh = if (natural) bw else bh
        val shown = rotationDegrees % 180 == 90
        val scale = max(vw / (if (shown) bh else bw), vh / (if (shown) bw else bh))
        val m = Matrix()
        // TextureView stretches the image over the view; undo that, turn it, then fill and centre.
        m.postScale(nw / vw, nh / vh)
        m.postTranslate(-nw / 2f, -nh / 2f)
        m.postRotate(if (cameraTransform) -displayDegrees.toFloat() else rotationDegrees.toFloat())
        m.postScale(if (frontFacing) -scale else scale, scale)
        m.postTranslate(vw / 2f, vh / 2f)
        textureView.setTransform(m)
    }

    /** Draws the vignette and the grain of [cfg]; [grainScale] sizes the grain for a bigger bitmap. */
    private fun drawEffects(canvas: Canvas, w: Float, h: Float, cfg: FilterConfig, grainScale: Float) {
        val vignette = cfg.vignette.coerceIn(0f, 1f)
        if (vignette > 0f) {
            val edge = Color.argb((vignette * 220).toInt(), 0, 0, 0)
            vignettePaint.shader = RadialGradient(
                w / 2f, h / 2f, hypot(w, h) / 2f,
                intArrayOf(Color.TRANSPARENT, Color.TRANSPARENT, edge), floatArrayOf(0f, 0.5f, 1f), Shader.TileMode.CLAMP
            )
            canvas.drawRect(0f, 0f, w, h, vignettePaint)
        }
        val grain = cfg.grain.coerceIn(0f, 1f)
        if (grain > 0f) {
            val r = Random.Default
            val maxAlpha = (grain * 90).toInt() + 1
            for (i in grainPixels.indices) {
                val v = r.nextInt(256)
                grainPixels[i] = (r.nextInt(maxAlpha) shl 24) or (v shl 16) or (v shl 8) or v
            }
            grainTile.setPixels(grainPixels, 0, GRAIN_TILE, 0, 0, GRAIN_TILE, GRAIN_TILE)
            grainMatrix.setScale(grainScale, grainScale)
            grainMatrix.postTranslate(r.nextFloat() * GRAIN_TILE, r.nextFloat() * GRAIN_TILE)
            grainPaint.shader.setLocalMatrix(grainMatrix)
            canvas.drawRect(0f, 0f, w, h, grainPaint)
        }
    }

    /** The live layer over the preview: vignette and moving grain (about 24 frames a second). */
    private inner class EffectsView(context: Context) : View(context) {
        override fun onDraw(canvas: Canvas) {
            val cfg = config ?: return
            drawEffects(canvas, width.toFloat(), height.toFloat(), cfg, 1f)
            if (cfg.grain > 0f) postInvalidateDelayed(42L)
        }
    }

    private companion object {
        const val TAG = "GlCameraView"
        const val GRAIN_TILE = 128

        /**
         * Saturation, then contrast and brightness, then warmth, as MainActivity's CPU filter does;
         * then fade (lifts the blacks towards grey), the shadows tint (an offset, warm when positive,
         * cool when negative) and the highlights tint (a gain, same sense).
         */
        fun colorMatrix(cfg: FilterConfig): ColorMatrix {
            val cm = ColorMatrix().apply { setSaturation(cfg.saturation.coerceIn(0f, 2f)) }
            val c = cfg.contrast.coerceIn(0f, 2f)
            val b = cfg.brightness.coerceIn(-1f, 1f) * 255f + (1 - c) * 128f
            cm.postConcat(ColorMatrix(floatArrayOf(c, 0f, 0f, 0f, b, 0f, c, 0f, 0f, b, 0f, 0f, c, 0f, b, 0f, 0f, 0f, 1f, 0f)))
            val warm = cfg.warmth.coerceIn(-1f, 1f) * 20f
            cm.postConcat(ColorMatrix(floatArrayOf(1f, 0f, 0f, 0f, warm, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, -warm, 0f, 0f, 0f, 1f, 0f)))
            val fade = cfg.fade.coerceIn(0f, 1f) * 0.3f
            val lift = fade * 128f
            cm.postConcat(ColorMatrix(floatArrayOf(1 - fade, 0f, 0f, 0f, lift, 0f, 1 - fade, 0f, 0f, lift, 0f, 0f, 1 - fade, 0f, lift, 0f, 0f, 0f, 1f, 0f)))
            val st = cfg.shadowsTint.coerceIn(-1f, 1f) * 18f
            val ht = cfg.highlightsTint.coerceIn(-1f, 1f) * 0.08f
            cm.postConcat(ColorMatrix(floatArrayOf(1 + ht, 0f, 0f, 0f, st, 0f, 1f, 0f, 0f, st * 0.3f, 0f, 0f, 1 - ht, 0f, -st, 0f, 0f, 0f, 1f, 0f)))
            return cm
        }

        /** Unsharp 3x3 kernel in place: each channel gains amount x (4 x centre - its 4 neighbours). */
        fun sharpen(bmp: Bitmap, amount: Float) {
            val w = bmp.width
            val h = bmp.height
            if (w < 3 || h < 3) return
            val src = IntArray(w * h)
            bmp.getPixels(src, 0, w, 0, 0, w, h)
            val dst = src.copyOf()
            for (y in 1 until h - 1) {
                for (x in 1 until w - 1) {
                    val i = y * w + x
                    val r = sharpened(src, i, w, 16, amount)
                    val g = sharpened(src, i, w, 8, amount)
                    val b = sharpened(src, i, w, 0, amount)
                    dst[i] = (src[i] and 0xFF000000.toInt()) or (r shl 16) or (g shl 8) or b
                }
            }
            bmp.setPixels(dst, 0, w, 0, 0, w, h)
        }

        private fun sharpened(px: IntArray, i: Int, w: Int, shift: Int, amount: Float): Int {
            val c = (px[i] shr shift) and 0xFF
            val n = ((px[i - 1] shr shift) and 0xFF) + ((px[i + 1] shr shift) and 0xFF) +
                ((px[i - w] shr shift) and 0xFF) + ((px[i + w] shr shift) and 0xFF)
            return (c + amount * (4 * c - n)).toInt().coerceIn(0, 255)
        }
    }
}
