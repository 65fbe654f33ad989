/*
 * Maps a 0–100 seek bar position onto the camera's exposure compensation index range, applies it
 * to the camera and records the value on the activity.
 */
package com.melretra.ccd.ui.activitys

import android.widget.SeekBar

import androidx.camera.core.Camera

class ExposureSeekBarListener (
    private val min: Int,
    private val max: Int,
    private val cam: Camera,
    private val activity: MainActivity
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Progress is read as a percentage, and toInt truncates toward zero, so min -12, max 12
        // and progress 30 give -4.8, which becomes -4.
        val compensation = (min + (max - min) * (progress / 100f)).toInt()
        cam.cameraControl.setExposureCompensationIndex(compensation)
        activity.exposureCompensation = compensation
    }
    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }
    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }
}
