/*
 * Shows either the privacy policy or the user agreement on one screen, chosen by an integer extra
 * passed through startActivity. After the view binding is inflated, onBaseCreate sets the title
 * and shows one of the two text views. It then builds both texts from string resources. Listed
 * phrases in each text are made bold, and the privacy text's web addresses are turned into
 * tappable links.
 */
package com.melretra.ccd.ui.activitys

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.view.View
import com.base.lib_base.LibBaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.melretra.ccd.R
import com.melretra.ccd.databinding.ActPrivacyLayoutBinding
import com.melretra.ccd.tools.ActivityManager

class PrivacyActivity: LibBaseActivity() {

    /**
     * @param id  0 为用户隐私政策  非零为用户协议
     */
    companion object{
        /**
         * Puts the id under the key "id", which onBaseCreate reads back. For example, 0 opens the
         * privacy policy and 1 opens the agreement.
         */
        fun startActivity(context: Context,id:Int){
            val intent = Intent(context,PrivacyActivity::class.java)
            intent.putExtra("id",id)
            context.startActivity(intent)
        }
    }

    /**
     * Set only in getLayoutId. Any access before that throws, because the property is lateinit.
     */
    private lateinit var viewBinding:ActPrivacyLayoutBinding

    // 隐私内超链接
    private val privacyList = arrayOf(
        "https://partner.toutiao.com/privacy",
        "https://opendocs.alipay.com/open/54/01g6qm",
        "https://payapp.weixin.qq.com/summeract/gdpr/home",
        "https://terms.aliyun.com/legal-agreement/terms/suit_bu1_ali_cloud/suit_bu1_ali_cloud201902141711_54837.html",
        "https://lbs.amap.com/pages/privacy"
    )

    // 下面的是隐私内需要加粗的内容
    private val privacyPermissionList = arrayOf(
        "在监护人的陪同下", "手机相册，媒体库，摄像头", "电话设备信息，读取设备状态识别码", "用户手机信息电话号码", "相机权限、麦克风权限",
    "创建删除sdcard文件权限", "用户手机信息AndroidID", "当前位置信息权限", "屏幕录制权限",
        "android.permission.INTERNET/网络权限", "android.permission.WRITE_EXTERNAL_STORAGE/SD卡写入权限"
        , "android.permission.READ_EXTERNAL_STORAGE/SD卡读取权限", "android.permission.ACCESS_NETWORK_STATE/访问网络状态权限",
        "android.permission.CAMERA/相机权限", "android.permission.ACCESS_FINE_LOCATION/ACCESS_COARSE_LOCATION/定位权限", "android.permission.MEDIA_PROJECTION_SERVICE/屏幕录制权限",
    "IMEI、IMSI、MAC 地址、硬件序列号、SIM卡序列号、ICCID；Android ID、OAID、SSID、BSSID；系统设置、系统属性、设备型号、设备品牌、操作系统；IP 地址、网络类型、运营商信息、Wi-Fi 状态、Wi-Fi 参数、Wi-Fi 列表；软件安装列表",
        "设备标识符 （IMEI、OAID、IMSI、BSSID、SSID、ICCID、GAID（仅GMS服务）、MEID、设备序列号build_serial），位置信息（GPS位置以及WLAN接入点、蓝牙和基站等 ）、软件列表、MAC地址，ANDROID ID个人信息，SN个人信息，传感器（加速度传感器、陀螺仪传感器、线性加速度传感器、磁场传感器、旋转矢量传感器），无线网SSID名称、WiFi路由器MAC地址（BSSID），IP地址、运营商信息、Wi-Fi状态、网络信号强度",
    "设备型号、操作系统、唯一设备标识符 （IMEI、OAID、IMSI、BSSID、SSID、ICCID、GAID（仅GMS服务）、MEID、设备序列号build_serial）、登录IP地址、微信软件版本号、接入网络的方式、类型和状态、网络质量数据、设备加速器。操作日志、服务日志信息。设备安装的应用信息、正在运行的进程信息或设备内存中寄存的数据",
    "设备型号、操作系统、唯一设备标识符 （IMEI、OAID、IMSI、BSSID、SSID、ICCID、GAID（仅GMS服务）、MEID、设备序列号build_serial）",
    "硬件型号、操作系统版本号、国际移动设备识别码（IMEI）、ANDROID ID 、网络设备硬件地址（MAC）、IP地址、软件版本号、网络接入方式及类型、操作日志",
    "手机号码", "网络日志", "Cookie 或匿名标识符", "Example Vendor Company", "contact@vendor.example")

    // 协议内超链接
    private val agreementList = arrayOf("https://www.vendor.example/")

    // 协议内需要加粗内容
    private val agreementPermissionList = arrayOf("电话设备信息，读取设备状态识别码"
        , "用户手机信息电话号码", "相机权限、麦克风权限"
        , "创建删除sdcard文件权限", "当前位置信息权限", "屏幕录制权限")

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        // 设置状态栏颜色
        ImmersionBar.with(this).init()
        setStatusBar()

        viewBinding.backClick.setOnClickListener {
            finish()
        }
        // A missing extra defaults to -1, which is non-zero, so the agreement is shown. Only an id
        // of exactly 0 selects the privacy policy.
        if (intent.getIntExtra("id",-1) == 0){
            viewBinding.titleTv.text = resources.getString(R.string.privacy_Policy)
            viewBinding.privacyText.visibility = View.VISIBLE
            viewBinding.agreementText.visibility = View.GONE
        }else{
            viewBinding.titleTv.text = resources.getString(R.string.user_agreement)
            viewBinding.privacyText.visibility = View.GONE
            viewBinding.agreementText.visibility = View.VISIBLE
        }
        // 协议的话单独处理
        val mSpannableString = SpannableString(resources.getString(R.string.yonghuxieyi))
        for (i in agreementPermissionList){
            // Only the first occurrence of each phrase is bolded. Each phrase must appear in the
            // resource text, because indexOf returns -1 otherwise. The end index is exclusive: a
            // phrase found at 10 with length 4 styles characters 10 to 13.
            mSpannableString.setSpan(StyleSpan(Typeface.BOLD),mSpannableString.indexOf(i),mSpannableString.indexOf(i)+i.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        viewBinding.agreementText.text = mSpannableString
        viewBinding.agreementText.movementMethod = LinkMovementMethod.getInstance()

        val mSpannableString2 = SpannableString(resources.getString(R.string.yinsizhengce))
        for (i in privacyPermissionList){
            mSpannableString2.setSpan(StyleSpan(Typeface.BOLD),mSpannableString2.indexOf(i),mSpannableString2.indexOf(i)+i.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Each address gets a URLSpan over its first occurrence. Tapping the span opens the
        // address with a view intent.
        for (i in privacyList){
            mSpannableString2.setSpan(URLSpan(i),mSpannableString2.indexOf(i),mSpannableString2.indexOf(i)+i.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        viewBinding.privacyText.text = mSpannableString2
        // LinkMovementMethod is what makes the URLSpans respond to taps. Without it, the links
        // would render but do nothing.
        viewBinding.privacyText.movementMethod = LinkMovementMethod.getInstance()

    }

    /**
     * Inflates the binding and returns its root as the screen content. onBaseCreate relies on this
     * having run first, since it reads viewBinding.
     */
    override fun getLayoutId(): View {
        viewBinding = ActPrivacyLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }
}
