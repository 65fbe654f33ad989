/*
 * Turns taps on a camera preview container into CameraX focus and exposure requests and shows an
 * animated ring at the tapped point. bind adds one indicator view and a touch listener that passes
 * every event to both the pinch detector and a tap detector. Each single tap restarts the ring
 * animation, then meters the camera supplied at that moment at the same view coordinates.
 */
package com.melretra.ccd.tools

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.camera.core.Camera
import androidx.camera.core.FocusMeteringAction
import androidx.camera.view.PreviewView
import com.melretra.ccd.R
import java.util.concurrent.TimeUnit

/**
 * 预览上的点击对焦 + 对焦指示器动画
 */
object TapFocusHelper {

    /**
     * 给 [container] 安装点击对焦监听器 + 对焦指示器动画。
     *
     * @param container                接收触摸事件的容器，indicator 直接添加到它上面
     * @param previewView              用于创建测光点的 PreviewView
     * @param scaleGestureDetector     同一容器上的捏合手势，触摸事件也会分发给它
     * @param cameraProvider           提供当前用于对焦的 CameraX Camera 实例，可能为 null
     */
    fun bind(
        container: ViewGroup,
        previewView: PreviewView,
        scaleGestureDetector: ScaleGestureDetector,
        cameraProvider: () -> Camera?
    ) {
        val ctx = container.context
        // 72 dp in pixels; at density 3.0 this is 216 px. It sets both the ring's size and its
        // centering offset.
        val focusSizePx = (72 * ctx.resources.displayMetrics.density).toInt()
        val indicator = ImageView(ctx).apply {
            setImageResource(R.drawable.focus_circle)
            visibility = View.GONE
            isClickable = false
            isFocusable = false
            layoutParams = ViewGroup.LayoutParams(focusSizePx, focusSizePx)
        }
        container.addView(indicator)

        val gesture = GestureDetector(
            ctx,
            object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    showIndicator(indicator, e.x, e.y, focusSizePx)
                    // The provider is called on each tap, so a camera bound after bind is picked
                    // up; null skips the focus request but still shows the ring.
                    triggerFocus(previewView, cameraProvider(), e.x, e.y)
                    return true
                }
            }
        )

        // Returning true consumes every event, starting with ACTION_DOWN, so both detectors keep
        // receiving the whole gesture.
        container.setOnTouchListener { _, event ->
            scaleGestureDetector.onTouchEvent(event)
            gesture.onTouchEvent(event)
            return@setOnTouchListener true
        }
    }

    private fun showIndicator(view: View, x: Float, y: Float, size: Int) {
        view.animate().cancel()
        // Shifting by half the size puts the tap at the ring's center. A tap at (500, 800) with
        // 216 px gives a translation of (392, 692).
        view.translationX = x - size / 2f
        view.translationY = y - size / 2f
        view.scaleX = 1.4f
        view.scaleY = 1.4f
        view.alpha = 0f
        view.visibility = View.VISIBLE
        // The ring grows in from 1.4x while fading in over 220 ms. The nested animation then holds
        // for 1200 ms, fades out over 400 ms and hides the view.
        view.animate()
            .alpha(1f)
            .scaleX(1f)
            .scaleY(1f)
            .setStartDelay(0L)
            .setDuration(220L)
            .withEndAction {
                view.animate()
                    .alpha(0f)
                    .setStartDelay(1200L)
                    .setDuration(400L)
                    .withEndAction { view.visibility = View.GONE }
                    .start()
            }
            .start()
    }

    private fun triggerFocus(previewView: PreviewView, camera: Camera?, x: Float, y: Float) {
        val cam = camera ?: return
        // The factory maps preview-view coordinates to a camera metering point and accounts for
        // how the preview is scaled.
        val pt = previewView.meteringPointFactory.createPoint(x, y)
        val action = FocusMeteringAction.Builder(
            pt,
            FocusMeteringAction.FLAG_AF or FocusMeteringAction.FLAG_AE
        )
            .setAutoCancelDuration(3, TimeUnit.SECONDS)
            .build()
        // Any exception thrown while issuing the request is caught and discarded.
        runCatching { cam.cameraControl.startFocusAndMetering(action) }
    }
}
