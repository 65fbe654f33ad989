/*
 * Holds app-wide constants: identifiers, public storage paths, runtime permission sets, filter
 * menu data, watermark drawables and a network service descriptor. Values declared with val rather
 * than const are computed once, when the object is first accessed. Because of that, the paths and
 * permission arrays reflect the device at that moment.
 */
package com.melretra.ccd.tools

import android.Manifest
import android.os.Build
import android.os.Environment

import com.melretra.ccd.R

object Constants {

    const val APP_ID = "YOUR_APP_ID"

    const val AD_ID = "YOUR_AD_ID"

    const val WX_ID = "YOUR_WX_APP_ID"

    /**
     * Resolves the public DCIM directory to a path string. The download path below is built the
     * same way from the Downloads directory.
     */
    val outPutPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()

    val downLoadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()

    const val SAVEFILE ="https://files.example/wps/v1/3rd/file/file_rename"

    /**
     * On API 33 (TIRAMISU) and later, media reads use the granular READ_MEDIA_IMAGES permission.
     * Below that, camera use is paired with the legacy external storage read and write
     * permissions.
     */
    val cameraPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.CAMERA,Manifest.permission.READ_MEDIA_IMAGES)  else arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA
    )

    val locationPermissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    val filterDrawable: ArrayList<Int> = arrayListOf(
        R.drawable.ic_switch_camera)

    /**
     * filterTitle, filterContent and filterColor each hold 14 entries. An index from 0 to 13
     * therefore picks a matching title, description and accent color; index 0 is "None" with the
     * no-grading description.
     */
    val filterTitle: ArrayList<String> = arrayListOf(
        "None",
        "富士 Superia 1600",
        "宝丽来即时",
        "Kodak Portra 400",
        "富士 Velvia 50",
        "Leica M6 黑白",
        "Fujifilm Pro 160NS",
        "Polaroid SX-70",
        "CineStill 800T",
        "Kodak Gold 200",
        "富士 Superia 400",
        "Fujifilm Superia 1600",
        "Fujifilm Pro 400H",
        "Kodak Ektar 100"
    )

    val filterContent: ArrayList<String> = arrayListOf(
        "保留真实色彩与光影，不做任何调色处理，适合记录最原始的画面。",

        "高感光彩色胶片风格，色彩略浓但自然，模拟夜拍与街头摄影中常见的复古质感与颗粒记忆",

        "模拟即时成像相机效果，画面偏暖，高光柔和，呈现九十年代随手拍下的真实与不确定美感。",

        "经典人像胶片风格，色调温润克制，肤色自然柔和，呈现九十年代胶片摄影的真实与优雅。",

        "高对比冷调风格，色彩清晰锐利，模拟早期数码与反转片常见的浓烈视觉冲击效果。",

        "经典旁轴黑白摄影风格，对比适中，层次细腻，重现传统纪实摄影中光影与情绪的力量。",

        "低对比暖色胶片风格，画面略微褪色，呈现专业胶片时代安静、克制且真实的影像气质。",

        "九十年代宝丽来风格，明显泛黄与柔化处理，画面充满时间沉淀后的怀旧情绪与记忆感。",

        "千禧年前后廉价数码相机风格，高亮偏艳，模拟闪光灯直拍下真实而粗糙的时代影像。",

        "九十年代家庭胶片效果，对比度较低，色彩温暖平实，仿佛来自旧相册中的生活片段。",

        "早期 CCD 数码风格，色彩略有偏移与不稳定感，真实还原旧数码设备的成像特征。",

        "模拟 VHS 录像带画面效果，对比低且偏冷，呈现老电视与录像机中的模糊影像记忆。",

        "曝光略过的胶片风格，高光泛白，画面柔软，仿佛冲洗失败却充满故事感的旧照片。",

        "棕褐色复古影像风格，色彩压低偏黄，呈现年代久远、充满历史感的老照片气氛。"
        )

    val filterColor: Array<Int>  = arrayOf(
        R.color.blue,
        R.color.red,
        R.color.yellow,
        R.color.origin,
        R.color.purple,
        R.color.green1,
        R.color.pink,
        R.color.yellow,
        R.color.blue,
        R.color.purple,
        R.color.blue,
        R.color.red,
        R.color.origin,
        R.color.green1)

    /**
     * Holds 19 watermark drawables, img_1 through img_19. It is a var, so callers may replace the
     * whole array.
     */
    var markList: Array<Int> = arrayOf(R.drawable.img_1,R.drawable.img_2, R.drawable.img_3, R.drawable.img_4, R.drawable.img_5,
        R.drawable.img_6, R.drawable.img_7, R.drawable.img_8, R.drawable.img_9,
        R.drawable.img_10, R.drawable.img_11, R.drawable.img_12, R.drawable.img_13,
        R.drawable.img_14,R.drawable.img_15,R.drawable.img_16,R.drawable.img_17,R.drawable.img_18,R.drawable.img_19)

    const val MARK_ID = 0

    const val port = 9999
     /**
      * Uses DNS-SD service type form: a service name, then the transport, ending with a dot.
      */
     const val serviceType = "_remotecam._tcp."
}
