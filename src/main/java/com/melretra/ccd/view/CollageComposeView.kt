/*
 * A custom Android view that draws a background bitmap fitted inside the view, with a stack of
 * bitmap layers on top that the user can drag, pinch-scale and rotate, and that can render the
 * result at the background's own pixel size. Layers live in one list whose order is the drawing
 * order, so the last entry is topmost. A touch-down hit-tests from the top and moves the hit layer
 * to the end. Two-finger events record a baseline and then apply changes step by step.
 * backgroundDst is recomputed on resize and on setBackground, and layout, randomize and export all
 * read it. onDraw, hitTest and exportBitmap build the same transform in the same order, so what is
 * drawn, what is hit and what is exported agree.
 */
package com.melretra.ccd.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import kotlin.random.Random

/**
 * 拼图编辑视图：绘制背景 + 若干可移动/缩放/旋转的图层。
 * 支持：
 * - 单指拖动：将触点下（命中）的图层平移
 * - 双指：围绕双指中心同时进行缩放与旋转变换
 * - 命中测试：从上到下查找被点击的图层，并将其提到最前面
 * - 导出：按需要渲染为原始背景尺寸的位图
 */
class CollageComposeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * 表示一个可变换图层的数据结构。
     * @param bitmap 原始位图
     * @param cx 图层中心 X 坐标（相对当前视图坐标系）
     * @param cy 图层中心 Y 坐标
     * @param scale 缩放倍率（相对原始像素尺寸）
     * @param rotation 旋转角度（度）
     */
    data class Layer(
        val bitmap: Bitmap,
        var cx: Float,
        var cy: Float,
        var scale: Float,
        var rotation: Float = 0f
    )

    // 背景位图（可为空）
    private var background: Bitmap? = null
    // 背景在视图中的目标矩形（根据背景比例 fit 到视图）
    private val backgroundDst = RectF()
    // 图层列表：索引越大表示越靠前
    private val layers: MutableList<Layer> = mutableListOf()

    // 通用绘制画笔
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    // 缩放限制
    private val minScale = 0.05f
    /**
     * These bounds are applied only in randomize, in two-finger scaling and in defaultLayout. A
     * single-finger drag never changes scale.
     */
    private val maxScale = 6.0f

    // 触摸状态：当前激活图层索引
    private var activeIndex = -1
    // 双指手势中的初始状态
    private var initialDistance = 0f
    /**
     * Despite the names, handleTwoFingerMove overwrites these after every move. They hold the
     * values from the previous move event, not from the start of the gesture.
     */
    private var initialAngle = 0f
    private var initialScale = 1f
    private var initialRotation = 0f
    private var pivotX = 0f
    private var pivotY = 0f

    // 命中测试/变换矩阵，复用对象避免频繁分配
    private val drawMatrix = Matrix()
    /**
     * Scratch objects that hitTest overwrites for every layer it tests.
     */
    private val hitMatrix = Matrix()
    private val invMatrix = Matrix()
    private val hitPoint = FloatArray(2)

    // 最近一次触点位置，用于计算移动增量
    private var lastX = 0f
    private var lastY = 0f
    // 是否处于双指模式
    private var twoFingerMode = false
    // 前两指之一抬起后，下一次移动需重建双指基准
    private var rebaseTwoFinger = false

    /**
     * 设置背景位图；设置后会立即根据视图尺寸 fit 背景矩形。
     */
    fun setBackground(bitmap: Bitmap?) {
        // Existing layer centers are kept in view coordinates and are not moved to match the new
        // background rectangle.
        background = bitmap
        computeBackgroundRect()
        invalidate()
    }

    /**
     * 设置人像图层列表，并应用默认布局（随后可被 randomize 调用）。
     */
    fun setPortraits(bitmaps: List<Bitmap>) {
        // 先清空，待视图布局后再应用默认分布
        layers.clear()
        // With an empty list nothing is posted; the view redraws with no layers.
        if (bitmaps.isEmpty()) {
            invalidate()
            return
        }
        // The post defers layout until the view's message queue runs, when width, height and
        // backgroundDst are normally set. The inner clear means that if two calls are pending, the
        // last one's layers replace the earlier ones instead of being appended to them.
        post {
            layers.clear()
            layers.addAll(defaultLayout(bitmaps))
            invalidate()
        }
    }

    /** 随机化图层的缩放/旋转/位置。 */
    fun randomize() {
        // Does nothing before layout or with no layers.
        if (layers.isEmpty() || width == 0 || height == 0) return
        val r = Random.Default
        val short = min(width, height).toFloat()
        // Each layer's longest fitting side is aimed at 0.55 of the view's short side. For
        // example, in a 1080x1920 view baseSize is 594. A 1000x500 bitmap gets fit = min(0.594,
        // 1.188) = 0.594, so its scale falls between about 0.327 and 0.594.
        val minSide = short
        // This reads backgroundDst directly when a background exists, otherwise it uses the whole
        // view.
        val targetSide = backgroundDst.takeIf { background != null } ?: RectF(0f, 0f, width.toFloat(), height.toFloat())

        for (layer in layers) {
            val baseSize = minSide * 0.55f
            val fit = min(baseSize / layer.bitmap.width, baseSize / layer.bitmap.height)
            // 仅在接近适配尺寸的区间内调整
            layer.scale = (fit * (0.55f + r.nextFloat() * 0.45f)).coerceIn(minScale, maxScale)
            // The rotation is drawn uniformly from [-30, 30) degrees.
            layer.rotation = -30f + r.nextFloat() * 60f

            val halfW = layer.bitmap.width * layer.scale / 2f
            val halfH = layer.bitmap.height * layer.scale / 2f
            // 在目标区域内随机落点，避免贴边越界
            layer.cx = targetSide.left + halfW + r.nextFloat() * (targetSide.width() - 2 * halfW).coerceAtLeast(0f)
            layer.cy = targetSide.top + halfH + r.nextFloat() * (targetSide.height() - 2 * halfH).coerceAtLeast(0f)
        }
        invalidate()
    }

    /**
     * 将当前拼贴导出为与背景原图尺寸一致的位图。
     * 若无背景，则使用当前视图尺寸。
     */
    fun exportBitmap(): Bitmap? {
        // Returns null before the view has a size.
        if (width == 0 || height == 0) return null
        val bg = background
        val outW: Int
        val outH: Int
        val scaleToSource: Float
        // The fitted rectangle keeps the background's aspect ratio, so one factor converts both
        // axes. For a 4000x3000 background in a 1080x1920 view, the rectangle is 1080x810 at top
        // 555, and scaleToSource is about 3.7037.
        if (bg != null && backgroundDst.width() > 0) {
            outW = bg.width
            outH = bg.height
            scaleToSource = bg.width / backgroundDst.width()
        } else {
            outW = width
            outH = height
            scaleToSource = 1f
        }
        val out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)
        if (bg != null) {
            // A null source rectangle draws the whole bitmap. Since the output has the
            // background's size, it is copied 1:1.
            canvas.drawBitmap(bg, null, RectF(0f, 0f, outW.toFloat(), outH.toFloat()), paint)
        }

        // Without a background, backgroundDst equals the full view, so the offset is 0 and the
        // scale is 1. The export then reproduces the view. Parts of layers outside the output are
        // cropped.
        val dstLeft = backgroundDst.left
        val dstTop = backgroundDst.top
        val m = Matrix()
        for (layer in layers) {
            val w = layer.bitmap.width.toFloat()
            val h = layer.bitmap.height.toFloat()
            // 将图层中心从视图坐标映射到背景原图坐标
            val cxSource = (layer.cx - dstLeft) * scaleToSource
            val cySource = (layer.cy - dstTop) * scaleToSource
            val scaleSource = layer.scale * scaleToSource

            m.reset()
            m.postTranslate(-w / 2f, -h / 2f)
            m.postScale(scaleSource, scaleSource)
            m.postRotate(layer.rotation)
            m.postTranslate(cxSource, cySource)
            canvas.drawBitmap(layer.bitmap, m, paint)
        }
        return out
    }

    /**
     * Only the background rectangle follows the new size; layer centers stay where they were.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        computeBackgroundRect()
    }

    /**
     * The background is drawn first, then the layers in list order, so later entries cover earlier
     * ones.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        background?.let { bg ->
            canvas.drawBitmap(bg, null, backgroundDst, paint)
        }
        for (layer in layers) {
            // post operations apply in call order. The bitmap center is moved to the origin, then
            // scaled, then rotated about that center in degrees, and then placed at (cx, cy).
            drawMatrix.reset()
            val w = layer.bitmap.width.toFloat()
            val h = layer.bitmap.height.toFloat()
            drawMatrix.postTranslate(-w / 2f, -h / 2f)
            drawMatrix.postScale(layer.scale, layer.scale)
            drawMatrix.postRotate(layer.rotation)
            drawMatrix.postTranslate(layer.cx, layer.cy)
            canvas.drawBitmap(layer.bitmap, drawMatrix, paint)
        }
    }

    /**
     * Returning true for these actions keeps the rest of the gesture coming to this view.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
                activeIndex = hitTest(event.x, event.y)
                // Moving the hit layer to the end keeps the order consistent with activeIndex
                // pointing at the top layer.
                if (activeIndex >= 0 && activeIndex != layers.size - 1) {
                    // 将被选中的图层置于最顶层，并更新 activeIndex
                    val a = layers.removeAt(activeIndex)
                    layers.add(a)
                    activeIndex = layers.size - 1
                    invalidate()
                }
                twoFingerMode = false
                return true
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // A second finger starts scaling only if the first finger landed on a layer. The
                // gesture uses pointer indices 0 and 1.
                if (layers.size > 0 && activeIndex in layers.indices && event.pointerCount >= 2) {
                    startTwoFingerGesture(event)
                }
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // With no active layer the event is consumed but nothing moves.
                if (layers.size == 0 || activeIndex !in layers.indices) return true
                if (twoFingerMode && event.pointerCount >= 2) {
                    // After one of the first two fingers lifts while two or more remain, the new
                    // pair becomes the baseline. Without this the distance and angle would jump.
                    if (rebaseTwoFinger) startTwoFingerGesture(event) else handleTwoFingerMove(event)
                } else {
                    // One finger, or no two-finger mode, drags by the movement of pointer index 0.
                    handleSingleFingerDrag(event)
                }
                return true
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // 从双指降为单指时，重置基准
                if (event.pointerCount - 1 < 2) {
                    twoFingerMode = false
                    // 使用剩余的任一指作为基准继续拖动
                    val remainIndex = if (event.actionIndex == 0) 1 else 0
                    if (remainIndex < event.pointerCount) {
                        lastX = event.getX(remainIndex)
                        lastY = event.getY(remainIndex)
                    }
                } else if (twoFingerMode && event.actionIndex < 2) {
                    rebaseTwoFinger = true
                }
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The end of the gesture releases the layer; the next down hit-tests again.
                activeIndex = -1
                twoFingerMode = false
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    /** 单指拖动：按增量移动当前图层中心。*/
    private fun handleSingleFingerDrag(event: MotionEvent) {
        val dx = event.x - lastX
        val dy = event.y - lastY
        val layer = layers[activeIndex]
        // Only the center is clamped, so up to half of a layer can extend past the view.
        clampCenter(layer, layer.cx + dx, layer.cy + dy)
        lastX = event.x
        lastY = event.y
        invalidate()
    }

    /** 进入双指模式：记录初始距离/角度、缩放/旋转与枢轴点。*/
    private fun startTwoFingerGesture(event: MotionEvent) {
        val x0 = event.getX(0)
        val y0 = event.getY(0)
        val x1 = event.getX(1)
        val y1 = event.getY(1)
        val dx = x1 - x0
        val dy = y1 - y0
        // The floor of 1 keeps the later distance ratio from dividing by zero when both fingers
        // coincide.
        initialDistance = hypot(dx.toDouble(), dy.toDouble()).toFloat().coerceAtLeast(1f)
        initialAngle = Math.toDegrees(atan2(dy.toDouble(), dx.toDouble())).toFloat()
        pivotX = (x0 + x1) / 2f
        pivotY = (y0 + y1) / 2f
        val layer = layers[activeIndex]
        initialScale = layer.scale
        initialRotation = layer.rotation
        twoFingerMode = true
        rebaseTwoFinger = false
    }

    /**
     * 双指移动/缩放/旋转：
     * - 计算缩放比例与角度增量并应用到当前缩放与旋转
     * - 绕枢轴点同步变换中心位置
     */
    private fun handleTwoFingerMove(event: MotionEvent) {
        val x0 = event.getX(0)
        val y0 = event.getY(0)
        val x1 = event.getX(1)
        val y1 = event.getY(1)
        val dx = x1 - x0
        val dy = y1 - y0
        val dist = hypot(dx.toDouble(), dy.toDouble()).toFloat().coerceAtLeast(1f)
        val angle = Math.toDegrees(atan2(dy.toDouble(), dx.toDouble())).toFloat()
        val midX = (x0 + x1) / 2f
        val midY = (y0 + y1) / 2f

        val ratio = dist / initialDistance
        // atan2 jumps between about 180 and -180 degrees. Such a jump changes rotation by about
        // 360 degrees, which draws the same orientation.
        val deltaAngle = angle - initialAngle
        val layer = layers[activeIndex]
        val rawScale = (initialScale * ratio).coerceIn(minScale, maxScale)
        // rel is the scale change actually applied after clamping, so the center moves with the
        // size. For example, initialScale 5 and ratio 1.5 give a raw 7.5, clamped to 6, so rel is
        // 1.2.
        val rel = rawScale / initialScale
        layer.scale = rawScale
        layer.rotation = initialRotation + deltaAngle

        val angleRad = Math.toRadians(deltaAngle.toDouble())
        val cos = cos(angleRad).toFloat()
        val sin = sin(angleRad).toFloat()
        // 绕枢轴点旋转缩放后的中心位置
        val rx = layer.cx - pivotX
        val ry = layer.cy - pivotY
        val rotatedX = rx * cos - ry * sin
        val rotatedY = rx * sin + ry * cos
        val newCx = rotatedX * rel + midX
        val newCy = rotatedY * rel + midY
        clampCenter(layer, newCx, newCy)
        // 更新基线，保证多轮手势连贯
        initialDistance = dist
        initialAngle = angle
        initialScale = layer.scale
        initialRotation = layer.rotation
        pivotX = midX
        pivotY = midY
        invalidate()
    }

    /**
     * 命中测试：根据当前缩放与旋转构造逆矩阵，将屏幕坐标映射到位图局部坐标，判断是否落在位图边界内。
     * 从顶层（索引大）到底层（索引小）遍历，返回第一个命中的图层索引。
     */
    private fun hitTest(px: Float, py: Float): Int {
        // The search runs from the top, so overlapping layers resolve to the one drawn last.
        for (i in layers.indices.reversed()) {
            val layer = layers[i]
            // 使用逆矩阵将屏幕坐标映射回原始位图坐标空间
            hitMatrix.reset()
            val w = layer.bitmap.width.toFloat()
            val h = layer.bitmap.height.toFloat()
            hitMatrix.postTranslate(-w / 2f, -h / 2f)
            hitMatrix.postScale(layer.scale, layer.scale)
            hitMatrix.postRotate(layer.rotation)
            hitMatrix.postTranslate(layer.cx, layer.cy)
            // A layer whose matrix cannot be inverted is skipped.
            if (hitMatrix.invert(invMatrix)) {
                val pts = hitPoint
                pts[0] = px
                pts[1] = py
                invMatrix.mapPoints(pts)
                val x = pts[0]
                val y = pts[1]
                // The bounds are inclusive and cover the whole rectangle, so transparent pixels
                // also count as hits.
                if (x in 0f..w && y in 0f..h) return i
            }
        }
        return -1
    }

    /** 约束图层中心在视图范围内（不做碰撞或避让）。*/
    private fun clampCenter(layer: Layer, nx: Float, ny: Float) {
        // The clamp uses the view bounds, not the background rectangle.
        val maxX = width.toFloat()
        val maxY = height.toFloat()
        layer.cx = max(0f, min(maxX, nx))
        layer.cy = max(0f, min(maxY, ny))
    }

    /**
     * 根据背景比例在视图内进行 fit（居中），得出绘制时使用的目标矩形。
     */
    private fun computeBackgroundRect() {
        val bg = background
        // With no background or no size, the rectangle is the whole view, which is empty before
        // layout.
        if (bg == null || width == 0 || height == 0) {
            backgroundDst.set(0f, 0f, width.toFloat(), height.toFloat())
            return
        }
        val viewAspect = width.toFloat() / height
        val bgAspect = bg.width.toFloat() / bg.height
        // A background wider than the view fills the width and is centered vertically. Otherwise
        // it fills the height and is centered horizontally.
        if (bgAspect > viewAspect) {
            val w = width.toFloat()
            val h = w / bgAspect
            val top = (height - h) / 2f
            backgroundDst.set(0f, top, w, top + h)
        } else {
            val h = height.toFloat()
            val w = h * bgAspect
            val left = (width - w) / 2f
            backgroundDst.set(left, 0f, left + w, h)
        }
    }

    /**
     * 默认分布：根据图片数量计算网格列数与行数，平铺在背景区域内。
     */
    private fun defaultLayout(bitmaps: List<Bitmap>): List<Layer> {
        val target = background?.let { backgroundDst } ?: RectF(0f, 0f, width.toFloat(), height.toFloat())
        val n = bitmaps.size
        // 1 image uses 1 column, 2 to 4 use 2, 5 to 9 use 3, and more use 4.
        val cols = when {
            n <= 1 -> 1
            n <= 4 -> 2
            n <= 9 -> 3
            else -> 4
        }
        // This is ceiling division. For example, n = 5 and cols = 3 give 2 rows.
        val rows = (n + cols - 1) / cols
        val cellW = target.width() / cols
        val cellH = target.height() / rows
        // Each bitmap's longest side is fitted to 85% of the smaller cell side. For example, a
        // 1080x810 target with 5 images has 360x405 cells, so base is 306. A 1200x800 bitmap then
        // gets 0.255.
        val base = min(cellW, cellH) * 0.85f
        val result = mutableListOf<Layer>()
        for (i in bitmaps.indices) {
            val row = i / cols
            val col = i % cols
            val bmp = bitmaps[i]
            val fit = base / max(bmp.width, bmp.height).toFloat().coerceAtLeast(1f)
            val scale = fit.coerceIn(minScale, maxScale)
            // Cells fill row by row from the top-left. A short last row stays left-aligned.
            val cx = target.left + col * cellW + cellW / 2f
            val cy = target.top + row * cellH + cellH / 2f
            result.add(Layer(bmp, cx, cy, scale))
        }
        return result
    }
}
