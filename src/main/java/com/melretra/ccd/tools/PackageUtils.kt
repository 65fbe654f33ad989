package com.melretra.ccd.tools

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.pm.PackageInfoCompat

object PackageUtils {
    fun getVersionName(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName

    fun getVersionCode(context: Context): Long =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))

    fun getPackName(context: Context): String = context.packageName

    fun getAppName(context: Context): String? =
        context.applicationInfo.loadLabel(context.packageManager).toString()

    /** Opens the store page of pkg, in the store app marketPkg when that is not empty. */
    fun startPackageName(context: Context, pkg: String, marketPkg: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (marketPkg.isNotEmpty()) intent.setPackage(marketPkg)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastUtil.showShort(context, "未找到应用市场")
        }
    }
}
