/*
 * Plays a single video Uri passed in the intent in a full-screen VideoView with a MediaController.
 * Once the player is prepared, it resizes the view to fit the screen at the video's aspect ratio.
 * A missing Uri or a playback error closes the screen. Playback is paused in onPause and stopped
 * in onDestroy, and any exception from those calls is ignored.
 */
package com.melretra.ccd.ui.activitys

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.MediaController
import android.widget.VideoView
import androidx.core.content.IntentCompat
import com.base.lib_base.LibBaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.melretra.ccd.databinding.ActDcimVideoDetailBinding
import com.melretra.ccd.tools.ActivityManager

class DcimVideoDetailActivity : LibBaseActivity() {

    private lateinit var binding: ActDcimVideoDetailBinding

    override fun getLayoutId(): View {
        binding = ActDcimVideoDetailBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).init()
        // This returns null when the extra is absent or is not a Uri, and the screen then closes
        // before any view is wired.
        val videoUri = IntentCompat.getParcelableExtra(intent, EXTRA_VIDEO_URI, Uri::class.java)
        if (videoUri == null) {
            finish()
            return
        }
        binding.videoBackClick.setOnClickListener { finish() }
        binding.detailVideoView.apply {
            val mediaController = MediaController(this@DcimVideoDetailActivity)
            mediaController.setAnchorView(this)
            setMediaController(mediaController)
            setVideoURI(videoUri)
            // Playback starts only after preparation, because the video's width and height are
            // known only at this point. Looping is turned off.
            setOnPreparedListener { mediaPlayer ->
                mediaPlayer.isLooping = false
                adjustVideoAspect(this, mediaPlayer.videoWidth, mediaPlayer.videoHeight)
                start()
            }
            // Returning true marks the error as handled, so the only reaction is closing the
            // screen.
            setOnErrorListener { _, _, _ ->
                finish()
                true
            }
        }
    }

    /**
     * Fits the view inside the screen without distortion. For example, a 1920x1080 video (aspect
     * about 1.78) on a 1080x2340 screen (about 0.46) is wider, so the view becomes 1080 wide and
     * 1080/1.78 ≈ 607 high. A 720x1280 video on a 1080x1920 screen has an equal aspect, so it
     * takes the else branch: 1920 high and 1080 wide.
     */
    private fun adjustVideoAspect(videoView: VideoView, videoWidth: Int, videoHeight: Int) {
        // Zero or negative dimensions leave the layout untouched.
        if (videoWidth <= 0 || videoHeight <= 0) return
        // Resizing happens only when the view sits in a FrameLayout. With any other layout params,
        // the method returns and leaves the view unchanged.
        val params = videoView.layoutParams as? FrameLayout.LayoutParams ?: return
        val screenW = resources.displayMetrics.widthPixels
        val screenH = resources.displayMetrics.heightPixels
        val videoAspect = videoWidth.toFloat() / videoHeight.toFloat()
        val screenAspect = screenW.toFloat() / screenH.toFloat()
        if (videoAspect > screenAspect) {
            params.width = screenW
            params.height = (screenW / videoAspect).toInt()
        } else {
            params.height = screenH
            params.width = (screenH * videoAspect).toInt()
        }
        params.gravity = android.view.Gravity.CENTER
        videoView.layoutParams = params
    }

    override fun onPause() {
        super.onPause()
        try {
            binding.detailVideoView.pause()
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        try {
            binding.detailVideoView.stopPlayback()
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_VIDEO_URI = "extra_video_uri"

        fun start(context: Context, uri: Uri) {
            val intent = Intent(context, DcimVideoDetailActivity::class.java)
            intent.putExtra(EXTRA_VIDEO_URI, uri)
            context.startActivity(intent)
        }
    }
}
