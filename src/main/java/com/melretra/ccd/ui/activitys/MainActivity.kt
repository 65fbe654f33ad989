/*
 * Runs the main camera screen: it binds a CameraX preview and still-capture pair to this activity,
 * routes the live preview through glCameraView with an optional FilterConfig, and turns
 * rotation-vector sensor readings into smoothed tilt angles for the level overlay. A shot takes
 * one of two paths. When the active preset uses an effect that only the GL pipeline applies, the
 * filtered GL frame is exported. Otherwise the ImageCapture frame is converted, mirrored for the
 * front lens, colour-filtered on the CPU, stamped with the visible watermark page and saved to
 * MediaStore as JPEG. Heavy bitmap work runs on the single cameraExecutor thread, and toasts are
 * posted back to the main thread. Lens, ratio, zoom, torch and filter are kept in fields so that
 * each rebind in startCamera restores them.
 */
package com.melretra.ccd.ui.activitys

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Paint
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.SeekBar

import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.base.lib_base.LibBaseActivity
import com.base.lib_base.LibBaseFragment
import com.base.lib_base.utils.SPUtil
import com.bumptech.glide.Glide
import com.melretra.ccd.R
import com.melretra.ccd.beans.FilterBean
import com.melretra.ccd.beans.FilterConfig
import com.melretra.ccd.beans.ImageBean
import com.melretra.ccd.beans.OrderVipBean
import com.melretra.ccd.databinding.ActMainLayoutBinding
import com.melretra.ccd.net.ObserverResult
import com.melretra.ccd.net.RequestClient
import com.melretra.ccd.tools.ActivityManager
import com.melretra.ccd.tools.Constants
import com.melretra.ccd.tools.FileUtils
import com.melretra.ccd.tools.JudgeUtils
import com.melretra.ccd.tools.MathUtils
import com.melretra.ccd.tools.PermissionUtils
import com.melretra.ccd.tools.RecyUtils
import com.melretra.ccd.tools.baserecycler.RecyclerAdapter
import com.melretra.ccd.tools.baserecycler.RecyclerViewHolder
import com.melretra.ccd.ui.fragments.BillFragment
import com.melretra.ccd.ui.fragments.CalendarFragment
import com.melretra.ccd.ui.fragments.EasyFragment
import com.melretra.ccd.ui.fragments.ElevationFragment
import com.melretra.ccd.ui.fragments.FareFragment
import com.melretra.ccd.ui.fragments.ImageFragment
import com.melretra.ccd.ui.fragments.JournalismFragment
import com.melretra.ccd.ui.fragments.LatitudeFragment
import com.melretra.ccd.ui.fragments.LovelinessFragment
import com.melretra.ccd.ui.fragments.MagazineFragment
import com.melretra.ccd.ui.fragments.MoodFragment
import com.melretra.ccd.ui.fragments.PlaceFragment
import com.melretra.ccd.ui.fragments.StampFragment
import com.melretra.ccd.ui.fragments.SynopsisFragment
import com.melretra.ccd.ui.fragments.TextFragment
import com.melretra.ccd.ui.fragments.TimeFragment
import com.melretra.ccd.ui.fragments.TodayMoodFragment
import com.melretra.ccd.ui.fragments.WeatherFragment
import com.melretra.ccd.ui.fragments.WhatDayFragment
import com.zyao89.view.zloading.ZLoadingDialog
import com.zyao89.view.zloading.Z_TYPE

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.Executors
import java.util.concurrent.ExecutorService

import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import pub.devrel.easypermissions.EasyPermissions

/**
 * Lifecycle order matters: onBaseCreate builds the adapters and only starts the camera when
 * permission is already held. startCamera looks up the sensor, and onResume and onPause then
 * register and unregister the listener around it.
 */
class MainActivity : LibBaseActivity() {

    /**
     * Receives rotation-vector events at game rate and feeds levelOverlayView. It only runs after
     * startCamera has registered it, or after onResume re-registers the sensor that startCamera
     * found.
     */
    private val sensorListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent?) {
            if (event == null) {
                return
            }
            // Other sensor types are ignored, so the same listener could be registered for several
            // sensors without corrupting the angles.
            if (event.sensor.type != Sensor.TYPE_ROTATION_VECTOR) {
                return
            }

            // A 3x3 rotation matrix is enough for getOrientation; the values are azimuth, pitch
            // and roll in radians.
            val rotationMatrix = FloatArray(9)
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)

            // pitch：前后俯仰（正负）；roll：左右倾斜（大小）
            val orientation = FloatArray(3)
            SensorManager.getOrientation(rotationMatrix, orientation)

            // Only pitch (index 1) and roll (index 2) are used; azimuth at index 0 is discarded
            // because the level line only needs tilt.
            val pitch = Math.toDegrees(orientation[1].toDouble()).toFloat()
            val roll = Math.toDegrees(orientation[2].toDouble()).toFloat()
            // In portrait the device axes are turned relative to the screen, so pitch becomes the
            // on-screen roll and negated roll becomes the on-screen pitch. In landscape both pass
            // through unchanged.
            val (rollDeg, pitchDeg) = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                pitch to -roll
            } else {
                roll to pitch
            }

            // 低通平滑，避免线条抖动
            val alpha = 0.25f
            // Exponential smoothing with alpha 0.25: from smoothedRoll 0, a steady reading of 8
            // degrees gives 2, then 3.5, then about 4.6, so the line eases toward the new angle
            // instead of jumping.
            smoothedRoll = alpha * rollDeg + (1f - alpha) * smoothedRoll
            smoothedPitch = alpha * pitchDeg + (1f - alpha) * smoothedPitch

            // Angles are passed in degrees, already smoothed.
            viewBinding.levelOverlayView.updateAngles(smoothedRoll, smoothedPitch)
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

        }
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }

    /**
     * Records which button asked for camera permission: 0 is the permission prompt, which starts
     * the camera once granted, and 1 is the remote button, which opens RemoteControlActivity.
     * onRequestPermissionsResult reads it.
     */
    private var functionStatus = 0
    private lateinit var viewBinding: ActMainLayoutBinding
    private lateinit var yuvToRgbConverter: YuvToRgbConverter
    private lateinit var cameraExecutor: ExecutorService
    private var imageCapture: ImageCapture? = null
    private var camera: Camera? = null

    /**
     * Chosen lens; flipButton toggles it and startCamera binds whatever it holds.
     */
    private var lensFacing = CameraSelector.DEFAULT_BACK_CAMERA
    /**
     * Mirrors lensFacing as a boolean read on the executor thread to decide whether the captured
     * bitmap is flipped horizontally; it is updated together with lensFacing.
     */
    private var isFront = lensFacing == CameraSelector.DEFAULT_FRONT_CAMERA
    /**
     * Used for both Preview and ImageCapture so the saved photo matches the framed preview; it
     * toggles between 4:3 and 16:9 only.
     */
    private var currentAspectRatio = AspectRatio.RATIO_4_3
    /**
     * Torch state and zoom survive rebinding because startCamera re-applies them after each
     * bindToLifecycle.
     */
    private var torchOn = false
    private var currentZoom = 1f
    var exposureCompensation = 0
    /**
     * Null means no filter: the GL view shows the raw preview and the capture path skips
     * applyFilterCpu.
     */
    private var currentFilterConfig: FilterConfig? = null 

    /**
     * Backing lists for the two horizontal recyclers; they are filled once in setAdapterData after
     * the adapters exist.
     */
    private val filterList = ArrayList<FilterBean>()
    private val markList = ArrayList<ImageBean>()
    private lateinit var filterAdapter: RecyclerAdapter<FilterBean>
    private lateinit var markAdapter: RecyclerAdapter<ImageBean>
    /**
     * Index of the watermark page shown in viewPager2, kept in step by both the page callback and
     * mark-list clicks.
     */
    private var selPosition = 0 //选中的角标

    override fun getLayoutId(): View {
        viewBinding = ActMainLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    var loadDialog: ZLoadingDialog? = null

    /**
     * The hint text is the label shown while a photo is being saved; takePicture shows this
     * dialog.
     */
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        setStatusBar()

        loadDialog = ZLoadingDialog(mContext)
// 加载动画
        loadDialog!!.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)//设置类型
            .setLoadingColor(ContextCompat.getColor(mContext, R.color.transparent))//颜色
            .setHintText("保存中")
            .setHintTextColor(Color.WHITE)  // 设置
        loadDialog!!.setCanceledOnTouchOutside(false)

        // One thread only, so captures are processed and saved one at a time in the order taken.
        cameraExecutor = Executors.newSingleThreadExecutor()
        yuvToRgbConverter = YuvToRgbConverter(this)
        // generalMark runs before initAdapter so tabArray already holds the watermark fragments
        // when the pager adapter is created.
        generalMark()
        initAdapter()
        setListeners()
        setAdapterData()

        // Pay status is refreshed in the background on each creation and does not block camera
        // start.
        queryVIP()
        // Without permission the camera is not started here; permissionClick or
        // onRequestPermissionsResult starts it later. The gallery thumbnail also waits, because
        // reading the latest image needs the same permission.
        if (EasyPermissions.hasPermissions(this, *Constants.cameraPermissions)) {
            startCamera()
            val latestImageUri = FileUtils.getLatestImageUri(mContext)
            latestImageUri?.let {
                Glide.with(mContext).load(latestImageUri).into(viewBinding.dcimImage)
            }
        }
    }

    /**
     * Looks up the stored uuid, falling back to MathUtils.getBlueId when it is missing or blank,
     * and sends it with a fixed first argument to queryVip on the io scheduler, handling the reply
     * on the main thread.
     */
    private fun queryVIP() {
        var uuid = SPUtil.getString(mContext,"uuid","uuid_key")
        if(uuid.isNullOrBlank()){
            uuid = MathUtils.getBlueId(mContext)
        }
        RequestClient.getApiInstance().queryVip("202601291730",uuid).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : ObserverResult<OrderVipBean>(){
                override fun onResult(result: OrderVipBean) {
                    // && short-circuits, so data is only read when code is 1. Only a true result
                    // is written to pay_status; a false reply or a network error leaves any stored
                    // value untouched.
                    if(result.code==1 && result.data!!){
                        SPUtil.save(mContext,"pay_status","pay_status_key",result.data)
                    }
                }

                override fun onError(e: Throwable) {

                }
            })
    }

    /**
     * Hides the permission panel if the user granted access in system settings while away.
     */
    override fun onResume() {
        super.onResume()
        val result = EasyPermissions.hasPermissions(this, *Constants.cameraPermissions)
        if (result) {
            viewBinding.permissionLayout.visibility = View.GONE
        }
        // rotationVectorSensor is still null until startCamera has run at least once, so on the
        // first resume nothing is registered here.
        rotationVectorSensor?.let {
            sensorManager?.registerListener(sensorListener, it, SensorManager.SENSOR_DELAY_GAME)
        }
        // Re-pushes the current filter so the GL view shows the right preset after returning from
        // another screen.
        viewBinding.glCameraView.setFilterConfig(currentFilterConfig)
    }

    override fun onPause() {
        super.onPause()
        sensorManager?.unregisterListener(sensorListener)
    }

    /**
     * The executor is shut down, not cancelled, so a save already queued can still finish.
     */
    override fun onDestroy() {
        super.onDestroy()
        sensorManager?.unregisterListener(sensorListener)
        cameraExecutor.shutdown()
    }

    /**
     * Wires the watermark pager, the filter list and the mark list. A click on either list changes
     * what the next capture will contain.
     */
    private fun initAdapter() {
        viewPagerAdapter = TabPagerAdapter(this)//这里存储要翻页的fragment
        viewBinding.viewPager2.adapter = viewPagerAdapter
        // Swiping the pager also moves selPosition, so it always names the page on screen.
        viewBinding.viewPager2.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                selPosition = position
            }
        })

        // Each filter card shows the title, description and background colour taken from the same
        // index in the Constants arrays.
        filterAdapter = object : RecyclerAdapter<FilterBean>(filterList) {
            override fun getLayoutIdType(viewType: Int) = R.layout.adapter_filter_layout

            override fun bindData(
                holder: RecyclerViewHolder,
                item: FilterBean,
                position: Int
            ) {
                holder.setText(R.id.adapterTitle, item.title)
                holder.setText(R.id.adapterContent, item.content)
                val itemView = holder.findViewById<CardView>(R.id.superLayout)
                // item.color holds a colour resource id, resolved here to an ARGB int.
                itemView.setCardBackgroundColor(ContextCompat.getColor(mContext, item.color!!))
            }
        }
        RecyUtils.setRyLayoutManagerHor(viewBinding.recyclerView, mContext)
        viewBinding.recyclerView.adapter = filterAdapter
        // Positions 0 and 1 are applied directly; higher positions are applied only when
        // JudgeUtils.judge returns true, otherwise the click does nothing. position indexes
        // filterPresets, so position 0 clears the filter.
        filterAdapter.setOnItemClickListener { view, position ->
            if(position<=1){
                applyFilterPreset(position)
            }else{
                if(JudgeUtils.judge(mContext)){
                    applyFilterPreset(position)
                }
            }
        }


        markAdapter = ImageAdapter(markList)
        RecyUtils.setRyLayoutManagerHor(viewBinding.markRecyclerView, mContext)
        viewBinding.markRecyclerView.adapter = markAdapter

        // Selecting a mark shows the pager, which also switches the watermark on (see
        // isWatermarkEnabled). It jumps without animation to the page whose index equals the list
        // position, so markList and tabArray are expected to share order.
        markAdapter.setOnItemClickListener { view, position ->
            viewBinding.viewPager2.visibility = View.VISIBLE
            selPosition = position
            viewBinding.viewPager2.setCurrentItem(selPosition, false)
        }
    }

    /**
     * Fills the filter list from three parallel arrays indexed by filterTitle. filterContent and
     * filterColor need at least as many entries, or the loop throws IndexOutOfBoundsException.
     */
    private fun setAdapterData() {
        for (i in Constants.filterTitle.indices) {
            val bean = FilterBean()
            bean.title = Constants.filterTitle[i]
            bean.content = Constants.filterContent[i]
            bean.color = Constants.filterColor[i]
            filterList.add(bean)
        }
        filterAdapter.notifyDataSetChanged()

        // Each mark thumbnail wraps one entry of Constants.markList.
        for (i in Constants.markList.indices) {
            val bean = ImageBean(Constants.markList[i])
            markList.add(bean)
        }
        markAdapter.notifyDataSetChanged()
    }

    /**
     * Binds every control on the screen. Most handlers only toggle panel visibility, while flip,
     * ratio and permission handlers rebind the camera through startCamera.
     */
    private fun setListeners() {
        viewBinding.dcimClick.setOnClickListener {
            DcimActivity.startActivity(mContext)
        }
        viewBinding.mineClick.setOnClickListener {
            SettingActivity.startActivity(mContext)
        }
        viewBinding.suofangClick.setOnClickListener {
            if (viewBinding.zoomLayout.visibility == View.VISIBLE) {
                viewBinding.zoomLayout.visibility = View.GONE
            } else {
                viewBinding.zoomLayout.visibility = View.VISIBLE
            }
        }
        // When permission is already held the camera starts at once; otherwise the system prompt
        // is shown and onRequestPermissionsResult continues, using functionStatus 0.
        viewBinding.permissionClick.setOnClickListener {
            functionStatus = 0
            val hasPermissions =
                PermissionUtils.checkAndRequestPermissions(this, Constants.cameraPermissions, true)
            if (hasPermissions) {
                viewBinding.permissionLayout.visibility = View.GONE
                startCamera()
            }
        }
        // Same camera permission check, but success opens RemoteControlActivity with argument 2
        // instead of starting the local camera.
        viewBinding.remoteLayout.setOnClickListener {
            functionStatus = 1
            val hasPermissions =
                PermissionUtils.checkAndRequestPermissions(this, Constants.cameraPermissions, true)
            if (hasPermissions) {
                viewBinding.permissionLayout.visibility = View.GONE
                RemoteControlActivity.startActivity(mContext,2)
            }
        }

        // Clearing also nulls currentFilterConfig, so the next capture takes the unfiltered
        // ImageCapture path.
        viewBinding.filterClearClick.setOnClickListener {
            currentFilterConfig = null
            viewBinding.glCameraView.setFilterConfig(null)
        }

        viewBinding.markClearClick.setOnClickListener {
            viewBinding.viewPager2.visibility = View.GONE
        }

        viewBinding.filterHideClick.setOnClickListener {
            viewBinding.filterLayout.visibility = View.GONE
        }
        viewBinding.markHideClick.setOnClickListener {
            viewBinding.locationLayout.visibility = View.GONE
        }
        // Opening the mark panel closes the filter panel, and filterClick does the reverse, so at
        // most one of the two is shown through these buttons.
        viewBinding.markClick.setOnClickListener {
            viewBinding.locationLayout.visibility = View.VISIBLE
            viewBinding.filterLayout.visibility = View.GONE
        }
        // Flipping needs a full rebind because the camera selector is fixed at bindToLifecycle
        // time.
        viewBinding.flipButton.setOnClickListener {
            lensFacing = if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA)
                CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA

            isFront = lensFacing == CameraSelector.DEFAULT_FRONT_CAMERA

            viewBinding.glCameraView.setFrontFacing(false)//预览不镜像，前置拍照时再对成片镜像

            startCamera()
        }
        // The view's ConstraintLayout dimensionRatio is set to the same text, so the on-screen
        // frame reshapes to the ratio the camera is rebound with.
        viewBinding.biliClick.setOnClickListener {
            currentAspectRatio =
                if (currentAspectRatio == AspectRatio.RATIO_4_3) AspectRatio.RATIO_16_9 else AspectRatio.RATIO_4_3

            val ratioText = if (currentAspectRatio == AspectRatio.RATIO_4_3) "4:3" else "16:9"
            viewBinding.biliClick.text = ratioText
            val params = viewBinding.glCameraView.layoutParams as ConstraintLayout.LayoutParams
            params.dimensionRatio = ratioText
            viewBinding.glCameraView.layoutParams = params
            startCamera()
        }

        // Progress maps linearly to zoom: 0 gives 1.0x and 50 gives 1.5x. The ratio is stored even
        // before a camera is bound, so startCamera applies it later.
        viewBinding.zoomSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val zoomRatio = 1f + progress / 100f
                camera?.cameraControl?.setZoomRatio(zoomRatio)
                currentZoom = zoomRatio
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}
            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
        // torchOn also sets the still flash mode in takePicture, so the torch switch controls
        // both.
        viewBinding.flashSwitch.setOnCheckedChangeListener { _, isChecked ->
            torchOn = isChecked
            camera?.cameraControl?.enableTorch(isChecked)
        }

        viewBinding.lightClick.setOnClickListener {
            viewBinding.baoguangLayout.visibility =
                if (viewBinding.baoguangLayout.visibility == View.GONE)
                    View.VISIBLE
                else View.GONE
        }
        viewBinding.filterClick.setOnClickListener {
            viewBinding.locationLayout.visibility = View.GONE
            viewBinding.filterLayout.visibility =
                if (viewBinding.filterLayout.visibility == View.GONE)
                    View.VISIBLE
                else View.GONE
        }
        viewBinding.takePicTureClick.setOnClickListener {
            takePicture()
        }
    }

    /**
     * Safe to call repeatedly: each call waits for the provider future, builds fresh Preview and
     * ImageCapture use cases with the current ratio, and replaces any previous binding.
     */
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor because it touches views, display rotation and
        // lifecycle binding.
        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get()

            val preview = Preview.Builder()
                .setTargetRotation(display!!.rotation)
                .setTargetAspectRatio(currentAspectRatio)
                .build().apply {
                    setSurfaceProvider(viewBinding.glCameraView.surfaceProvider())
                }

            imageCapture = ImageCapture.Builder()
                .setTargetAspectRatio(currentAspectRatio)
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .build()

            try {
                // unbindAll must come first; binding a second set of use cases for another lens or
                // ratio while the old ones are bound would fail.
                cameraProvider.unbindAll()
                camera = cameraProvider.bindToLifecycle(
                    this,
                    lensFacing,
                    preview,
                    imageCapture
                )
                // A fresh Camera starts at default zoom and torch, so the remembered settings are
                // pushed back after every rebind.
                camera?.cameraControl?.setZoomRatio(currentZoom)
                camera?.cameraControl?.enableTorch(torchOn)
                setupExposure()
                // The sensor is looked up here instead of at creation, so the tilt overlay only
                // starts once a camera is bound.
                sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
                rotationVectorSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
                rotationVectorSensor?.let {
                    sensorManager?.registerListener(sensorListener, it, SensorManager.SENSOR_DELAY_GAME)
                }
                viewBinding.glCameraView.setFilterConfig(currentFilterConfig)
            } catch (exc: Exception) {
                // Binding errors are only logged; camera and imageCapture keep whatever values
                // they had before.
                Log.e("CameraActivity", "Use case binding failed", exc)
            }
        }, ContextCompat.getMainExecutor(this))
    }
    /**
     * 动态设置曝光补偿的最大最小值，滑动到默认值
     */
    private fun setupExposure() {
        // Does nothing until a camera is bound and it reports an exposure state.
        val currentCamera = camera ?: return
        val state = currentCamera.cameraInfo.exposureState ?: return
        val range = state.exposureCompensationRange
        val minEv = range.lower
        val maxEv = range.upper
        // ExposureSeekBarListener gets the EV bounds so it can map seek-bar progress back to an
        // index inside the camera's range.
        viewBinding.exposureSeekBar.setOnSeekBarChangeListener(ExposureSeekBarListener(minEv,maxEv,currentCamera,this))
        // 默认，滚到0曝光
        val progress = ((0 - minEv).toFloat() / (maxEv - minEv) * 100f).toInt().coerceIn(0, 100)
        // Puts the thumb where EV 0 lies: with range -12..12, (0 - -12) / 24 * 100 = 50. When both
        // bounds are 0 the division yields NaN, toInt gives 0, and the thumb goes to the start.
        viewBinding.exposureSeekBar.progress = progress
    }

    /**
     * Shows the saving dialog, then picks a path: the GL frame when the preset needs GL-only
     * effects, otherwise a still from ImageCapture.
     */
    private fun takePicture() {
        loadDialog!!.show()
        // Only effects the CPU path cannot reproduce force the GL export; presets using just
        // saturation, contrast, brightness and warmth use the full-resolution still.
        val shouldExportFromGl = shouldExportFromGl(currentFilterConfig)
        if (shouldExportFromGl) {
            viewBinding.glCameraView.captureFilteredFrame { glFiltered ->

                cameraExecutor.execute {
                    // Watermark merging and JPEG encoding run on cameraExecutor, not on the thread
                    // that delivered the GL frame.
                    try {
                        val exported = exportWithWatermarkIfNeeded(glFiltered)
                        // Each intermediate bitmap is recycled as soon as its successor exists;
                        // the identity check avoids recycling the bitmap that is about to be saved
                        // when no watermark was added.
                        if (exported !== glFiltered) glFiltered.recycle()

                        saveImageToGallery(exported)   // Q 分区 + JPEG

                        exported.recycle()
                        // Toasts need the main thread, so the result is posted through
                        // lifecycleScope, which also drops it if the activity is already
                        // destroyed.
                        lifecycleScope.launch(Dispatchers.Main) {
                            PictureSavedToast(this@MainActivity).show()
                        }
                    } catch (e: Exception) {
                        Log.e("Capture", "保存失败(GL)", e)
                        lifecycleScope.launch(Dispatchers.Main) {
                            PictureSaveFailedToast(this@MainActivity, e).show()
                        }
                    }
                }
            }
            return
        }
        // No bound ImageCapture yet (camera not started or binding failed): the dialog is
        // dismissed and nothing is captured.
        val imageCapture = this.imageCapture ?: run {
            loadDialog!!.cancel()
            return
        }
        // Flash for the still follows the torch switch, either on or off, never auto.
        imageCapture.flashMode =
            if (torchOn) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF
        imageCapture.takePicture(cameraExecutor, object : ImageCapture.OnImageCapturedCallback() {
            override fun onCaptureSuccess(image: ImageProxy) {
                // The callback already runs on cameraExecutor; the work is queued again on the
                // same single thread, behind any save still in progress.
                cameraExecutor.execute {
                    try {
                        var bitmap = imageProxyToBitmap(image)
                        // The preview is not mirrored, so only the saved front-camera shot is
                        // flipped here.
                        if (isFront) {
                            val mirrored = mirrorBitmap(bitmap)
                            bitmap.recycle()
                            bitmap = mirrored
                        }
                        currentFilterConfig?.let { cfg ->
                            val filtered = applyFilterCpu(bitmap, cfg)
                            // Filtering order is mirror, then colour matrix, then watermark; the
                            // source bitmap is recycled before the filtered one replaces it.
                            bitmap.recycle()
                            if (filtered != null) bitmap = filtered
                        }
                        // The watermark is drawn last so it is not tinted by the colour filter.
                        val exported = exportWithWatermarkIfNeeded(bitmap)
                        if (exported !== bitmap) bitmap.recycle()
                        saveImageToGallery(exported)
                        exported.recycle()

                        lifecycleScope.launch(Dispatchers.Main) {
                            PictureSavedToast(this@MainActivity).show()
                        }
                    } catch (e: Exception) {
                        Log.e("Capture", "保存失败(ImageCapture)", e)
                        lifecycleScope.launch(Dispatchers.Main) {
                            PictureSaveFailedToast(this@MainActivity, e).show()
                        }
                    } finally {
                        // The ImageProxy is closed on success and failure alike; an unclosed image
                        // would stall later captures.
                        image.close()
                    }
                }
            }
            // Capture failures are logged and reported with a toast.
            override fun onError(exception: ImageCaptureException) {
                Log.e("CameraActivity", "拍照失败: ${exception.message}", exception)
                lifecycleScope.launch(Dispatchers.Main) {
                    CaptureErrorToast(this@MainActivity, exception).show()
                }
            }
        })
    }

    /**
     * The watermark switch is the pager's visibility: a mark click turns it on, and markClearClick
     * turns it off.
     */
    private fun isWatermarkEnabled(): Boolean {
        return viewBinding.viewPager2.visibility == View.VISIBLE
    }

    /**
     * Returns true when the config uses grain, vignette, fade, sharpen or either tint, which
     * applyFilterCpu does not handle; a null config always returns false.
     */
    private fun shouldExportFromGl(cfg: FilterConfig?): Boolean {
        if (cfg == null) return false
        return cfg.grain > 0f ||
                cfg.vignette > 0f || cfg.fade > 0f || cfg.sharpen > 0f ||
                cfg.shadowsTint != 0.0f || cfg.highlightsTint != 0.0f
    }

    /**
     * Corner that the scaled watermark view is pinned to inside the output frame.
     */
    private enum class WatermarkAlign { LEFT_TOP, RIGHT_BOTTOM }

    /**
     * Returns base itself when the watermark is off, so callers compare by identity before
     * recycling. Otherwise it returns a new bitmap and leaves base to the caller.
     */
    private fun exportWithWatermarkIfNeeded(base: Bitmap): Bitmap {
        if (!isWatermarkEnabled()) return base
        val wm = captureWatermarkBitmapNoStretch(
            view = viewBinding.viewPager2,
            outW = base.width,
            outH = base.height,
            align = WatermarkAlign.RIGHT_BOTTOM
        )
        return mergeWatermark(base, wm)
    }

    /**
     * Draws the view into a transparent outW x outH bitmap using one uniform scale, so the
     * watermark keeps its aspect ratio and the unused area stays transparent.
     */
    private fun captureWatermarkBitmapNoStretch(
        view: View,
        outW: Int,
        outH: Int,
        align: WatermarkAlign = WatermarkAlign.LEFT_TOP
    ): Bitmap {
        // Same size as the photo, so mergeWatermark can overlay it at the origin.
        val bmp = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)

        // max(1, ...) avoids dividing by zero when the view has not been laid out yet.
        val vw = max(1, view.width)
        val vh = max(1, view.height)

        // Fit-inside scale: for a 1080x1920 view and a 3000x4000 photo, min(2.78, 2.08) = 2.08,
        // giving 2250x4000.
        val scale = minOf(outW.toFloat() / vw, outH.toFloat() / vh)
        val drawW = vw * scale
        val drawH = vh * scale

        // RIGHT_BOTTOM pushes the drawing to the far corner: in the example dx = 3000 - 2250 = 750
        // and dy = 0.
        val dx = when (align) {
            WatermarkAlign.LEFT_TOP -> 0f
            WatermarkAlign.RIGHT_BOTTOM -> outW - drawW
        }
        val dy = when (align) {
            WatermarkAlign.LEFT_TOP -> 0f
            WatermarkAlign.RIGHT_BOTTOM -> outH - drawH
        }

        // save and restore keep the translate and scale local to this one draw.
        canvas.save()
        canvas.translate(dx, dy)
        canvas.scale(scale, scale)
        view.draw(canvas)
        canvas.restore()

        return bmp
    }

    /**
     * Converts a captured frame to an upright ARGB bitmap, using the YUV converter or JPEG
     * decoding depending on the format, then rotating by the reported degrees.
     */
    private fun imageProxyToBitmap(image: ImageProxy): Bitmap {
        val rotationDegrees = image.imageInfo.rotationDegrees
        // Only YUV_420_888 and JPEG are handled; any other format throws, and the caller reports
        // it as a failed save.
        val bmp: Bitmap = when (image.format) {
            ImageFormat.YUV_420_888 -> {
                // ✅ YUV_420_888：直接转换为 ARGB
                val out = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
                // The converter fills out, which is allocated at the sensor's unrotated width and
                // height.
                val converter = yuvToRgbConverter
                // A missing underlying Image throws instead of producing a blank bitmap.
                converter.yuvToRgb(image.image ?: throw RuntimeException("ImageProxy.image == null"), out)
                out
            }

            ImageFormat.JPEG -> {
                // ✅ JPEG：用 BitmapFactory 解码
                val byteBuffer = image.planes[0].buffer
                // A JPEG frame carries its whole compressed stream in the first plane.
                val bytes = byteBuffer.toByteArray()
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    ?: throw RuntimeException("JPEG decode failed")
            }

            else -> throw IllegalArgumentException("Unsupported ImageProxy format: ${image.format}")
        }

        // A 0-degree frame is returned as is, with no copy.
        if (rotationDegrees == 0) return bmp
        val matrix = Matrix().apply { postRotate(rotationDegrees.toFloat()) }
        val rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.width, bmp.height, matrix, true)
        // A 90-degree rotation of a 4000x3000 frame gives a new 3000x4000 bitmap, and the original
        // is freed; the identity check guards against recycling the result.
        if (rotated !== bmp) bmp.recycle()
        return rotated
    }

    /**
     * rewind makes the copy start at position 0, even if the buffer was read before, and
     * remaining() then equals the limit.
     */
    private fun ByteBuffer.toByteArray(): ByteArray {
        rewind()
        return ByteArray(remaining()).also { get(it) }
    }

    /**
     * A horizontal flip (x scaled by -1) into a new bitmap of the same size; the caller recycles
     * the source.
     */
    private fun mirrorBitmap(src: Bitmap): Bitmap {
        val matrix = Matrix().apply { preScale(-1f, 1f) }
        return Bitmap.createBitmap(src, 0, 0, src.width, src.height, matrix, true)
    }

    private fun captureWatermarkBitmap(view: View, outW: Int, outH: Int): Bitmap {
        val bmp = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        val scaleX = outW.toFloat() / max(1, view.width)
        val scaleY = outH.toFloat() / max(1, view.height)
        canvas.scale(scaleX, scaleY)
        view.draw(canvas)
        return bmp
    }

    /**
     * Overlays the watermark at the origin. Its transparent pixels leave the photo visible, and
     * the output is a new bitmap so neither input is changed.
     */
    private fun mergeWatermark(base: Bitmap, watermark: Bitmap): Bitmap {
        val result = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(base, 0f, 0f, null)
        canvas.drawBitmap(watermark, 0f, 0f, null)
        return result
    }


    /**
     * 以 JPEG 保存到系统相册，文件名 ccd_时间戳.jpg
     */
    private fun saveImageToGallery(bitmap: Bitmap) {
        // The file name uses milliseconds, while the date columns take seconds, as MediaStore
        // expects.
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "ccd_${System.currentTimeMillis()}.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")

            put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
            put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000)
        }
        // Insert reserves the gallery entry first; a null Uri throws IOException, which the
        // capture callers catch and report.
        val uri = contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            values
        ) ?: throw IOException("创建 URI 失败")

        // A null stream or a failed compress both throw, so the caller shows the failure toast
        // instead of the success toast. use closes the stream in either case.
        contentResolver.openOutputStream(uri)?.use { output ->
            val ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, output)
            if (!ok) throw IOException("JPEG 压缩失败")
            output.flush()
        } ?: throw IOException("打开输出流失败")
    }

    // 滤镜预设，下标与滤镜列表位置对应，0 为无滤镜
    private val filterPresets = listOf<FilterConfig?>(
        null,
        FilterConfig(0.06f, 0.84f, 0.88f, 0.40f, 0.18f, 0.28f, 0.1f, 0.1f, 0.28f, 0f),
        FilterConfig(-0.03f, 1.50f, 0.96f, 0.18f, 0.08f, 0.42f, 0.18f, 0.05f, 0.12f, 0f),
        FilterConfig(0.10f, 0.52f, 0.75f, 0.22f, 0.55f, 0.20f, 0.10f, 0.15f, 0.10f, 0f),
        FilterConfig(-0.01f, 1.22f, 0.78f, -0.72f, 0.03f, 0.05f, 0.06f, -0.15f, -0.25f, 0.15f),
        FilterConfig(0.02f, 1.55f, 0.00f, 0.0f, 0.10f, 0.35f, 0.20f, 0.0f, 0.0f, 0f),
        FilterConfig(0.12f, 0.62f, 0.52f, 0.58f, 0.60f, 0.22f, 0.18f, 0.30f, 0.45f, 0f),
        FilterConfig(0.18f, 0.46f, 0.40f, 0.85f, 0.75f, 0.18f, 0.25f, 0.55f, 0.70f, 0f),
        FilterConfig(0.14f, 1.14f, 1.65f, 0.2f, 0.0f, 0.08f, 0.05f, -0.05f, -0.10f, 0.60f),
        FilterConfig(-0.06f, 0.60f, 0.62f, -0.10f, 0.35f, 0.25f, 0.20f, -0.20f, -0.10f, 0f),
        FilterConfig(0.06f, 0.98f, 1.30f, -0.62f, 0.12f, 0.18f, 0.10f, -0.35f, -0.15f, 0.35f),
        FilterConfig(0.04f, 0.50f, 0.38f, -0.22f, 0.68f, 0.70f, 0.40f, -0.25f, -0.10f, 0f),
        FilterConfig(0.28f, 0.58f, 0.90f, 0.35f, 0.25f, 0.20f, 0.10f, 0.10f, 0.25f, 0f),
        FilterConfig(0.06f, 0.74f, 0.60f, 0.70f, 0.42f, 0.22f, 0.22f, 0.65f, 0.55f, 0f),
    )

    /**
     * getOrNull means any position without a preset, for example beyond the end of filterPresets,
     * clears the filter instead of throwing.
     */
    private fun applyFilterPreset(pos: Int) {
        // Stored for the capture path and also pushed to the live GL preview, so both show the
        // same look.
        currentFilterConfig = filterPresets.getOrNull(pos)
        viewBinding.glCameraView.setFilterConfig(currentFilterConfig)
    }


    /**
     * CPU version of the preset for the ImageCapture path: it builds one combined ColorMatrix and
     * draws the source through it into a new ARGB bitmap of the same size. Grain, vignette, fade,
     * sharpen and tints are not applied here.
     */
    private fun applyFilterCpu(src: Bitmap, cfg: FilterConfig): Bitmap {
        val w = src.width
        val h = src.height
        val out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(out)

        // The matrices are chained with postConcat, so saturation runs first, then contrast and
        // brightness, then warmth.
        val cm = ColorMatrix()

        val satCM = ColorMatrix().apply { setSaturation(cfg.saturation.coerceIn(0f, 2f)) }
        cm.postConcat(satCM)

        // 2) 对比度/亮度
        val c = cfg.contrast.coerceIn(0f, 2f)
        // Brightness in -1..1 becomes an offset of up to ±255 colour levels, for example 0.06
        // gives 15.3.
        val b = cfg.brightness.coerceIn(-1f, 1f) * 255f
        // Each RGB channel becomes c*x + b + (1-c)*128, which keeps mid grey 128 fixed when b is
        // 0. With c 1.2 and b 15.3 the offset is 15.3 - 25.6 = -10.3.
        val conBr = ColorMatrix(
            floatArrayOf(
                c, 0f, 0f, 0f, b + (1 - c) * 128f,
                0f, c, 0f, 0f, b + (1 - c) * 128f,
                0f, 0f, c, 0f, b + (1 - c) * 128f,
                0f, 0f, 0f, 1f, 0f
            )
        )
        // postConcat applies conBr after the saturation matrix.
        cm.postConcat(conBr)

        val warmth = cfg.warmth.coerceIn(-1f, 1f)

        // Warmth moves red up and blue down by up to 20 levels: warmth 0.4 adds 8 to red and takes
        // 8 from blue.
        val warm = ColorMatrix(
            floatArrayOf(
                1f, 0f, 0f, 0f, warmth * 20f,
                0f, 1f, 0f, 0f, 0f,
                0f, 0f, 1f, 0f, -warmth * 20f,
                0f, 0f, 0f, 1f, 0f
            )
        )
        cm.postConcat(warm)

        // Anti-aliasing has no effect on an unscaled drawBitmap; the colour filter does the work.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            colorFilter = ColorMatrixColorFilter(cm)
        }
        canvas.drawBitmap(src, 0f, 0f, paint)
        return out
    }


    /**
     * Smoothed angles in degrees, carried between sensor events; they start at 0, so the overlay
     * eases in from level.
     */
    private var smoothedRoll = 0f
    private var smoothedPitch = 0f
    /**
     * Both stay null until startCamera runs. They are also null when the device has no
     * rotation-vector sensor, and then every register call is skipped.
     */
    private var sensorManager: SensorManager? = null
    private var rotationVectorSensor: Sensor? = null
    private var viewPagerAdapter: FragmentStateAdapter? = null
    /**
     * Internal so code outside this class in the module can read the list of watermark fragments.
     */
    internal val tabArray = ArrayList<LibBaseFragment>()

    /**
     * Builds the 19 watermark fragments in pager order; a mark's index in the list must line up
     * with these positions.
     */
    private fun generalMark() {
        // Clearing first stops a repeat call from appending a second set.
        tabArray.clear()

        tabArray.add(LatitudeFragment())
        tabArray.add(PlaceFragment())
        tabArray.add(CalendarFragment())
        tabArray.add(MoodFragment())
        tabArray.add(WhatDayFragment())
        tabArray.add(ElevationFragment())
        tabArray.add(WeatherFragment())
        tabArray.add(LovelinessFragment())
        tabArray.add(ImageFragment())
        tabArray.add(EasyFragment())
        tabArray.add(BillFragment())
        tabArray.add(StampFragment())
        tabArray.add(SynopsisFragment())
        tabArray.add(FareFragment())
        tabArray.add(TimeFragment())
        tabArray.add(MagazineFragment())
        tabArray.add(JournalismFragment())
        tabArray.add(TodayMoodFragment())
        tabArray.add(TextFragment())
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any hint dialog left open by PermissionUtils is dismissed before acting on the result.
        PermissionUtils.hintDialog?.cancel()
        // Only the permissions named in this result are checked; when any was denied, the panel
        // stays visible and nothing starts.
        val result = EasyPermissions.hasPermissions(this, *permissions)
        if (result) {
            viewBinding.permissionLayout.visibility = View.GONE
            // functionStatus picks what to resume: 0 starts the camera here, any other value opens
            // RemoteControlActivity.
            if (functionStatus == 0) {
                startCamera()
            } else {
                RemoteControlActivity.startActivity(mContext, 2)
            }
        }
    }
}
