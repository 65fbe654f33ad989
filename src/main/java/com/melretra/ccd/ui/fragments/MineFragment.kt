/*
 * Shows the signed-in user's profile screen and a set of rows that clear the cache, collect
 * feedback, copy the user ID, open other screens or log out. getLayoutId fills the lateinit
 * binding, which initView and both network callbacks rely on, so it has to run before viewCreated.
 * Each resume calls initData, which sends the stored token as a Bearer header and, on success,
 * fills the name, signature, ID and avatar and records the server uuid in shownOneId. The copy row
 * reads shownOneId, and logOut sends the same token and clears it on success before starting
 * MainActivity.
 */
package com.melretra.ccd.ui.fragments

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.apkfuns.logutils.LogUtils
import com.base.lib_base.LibBaseFragment
import com.base.lib_base.utils.CacheUtils
import com.base.lib_base.utils.SPUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.gyf.immersionbar.ImmersionBar
import com.melretra.ccd.R
import com.melretra.ccd.beans.BaseBean
import com.melretra.ccd.beans.InfoBean
import com.melretra.ccd.databinding.FrgMineLayoutBinding
import com.melretra.ccd.net.ObserverResult
import com.melretra.ccd.net.RequestClient
import com.melretra.ccd.tools.ActivityManager
import com.melretra.ccd.tools.MathUtils
import com.melretra.ccd.tools.PackageUtils
import com.melretra.ccd.tools.ToastUtil
import com.melretra.ccd.tools.dialog.PopUpDialog
import com.melretra.ccd.ui.activitys.EditMineDataActivity
import com.melretra.ccd.ui.activitys.MainActivity
import com.melretra.ccd.ui.activitys.PrivacyActivity
import com.melretra.ccd.ui.activitys.SettingActivity
import com.melretra.ccd.ui.activitys.VersionActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MineFragment : LibBaseFragment() {
    private lateinit var viewBinding: FrgMineLayoutBinding
    /**
     * Null until the first getInfo response with code 1 arrives. After that it holds the server
     * uuid as text, so the copied ID matches the ID label.
     */
    private var shownOneId: String? = null
    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
    }

    @SuppressLint("SetTextI18n")
    private fun initView(){
        ImmersionBar.with(this).init()
        setStatusBar()
        // This locally derived ID stays on screen until initData replaces it with the server uuid.
        viewBinding.oneId.text = "ID:${MathUtils.getBlueId(mContext)}"
        viewBinding.clearClick.setOnClickListener{
            CacheUtils.cleanInternalCache(mContext)
            ToastUtil.showShort(mContext,mContext.resources.getString(R.string.qinglichenggong))
        }
        viewBinding.feedBackClick.setOnClickListener{
            // A new dialog is built on every tap, so the listeners below belong to that dialog
            // alone.
            val dialog = PopUpDialog.btmMatchLog(mContext,R.layout.popup_feedback, Gravity.BOTTOM)
            dialog.show()
            val text = dialog.findViewById<EditText>(R.id.contentEt)
            val affClick = dialog.findViewById<Button>(R.id.affClick)
            affClick.setOnClickListener {
                val string = text.text.toString()
                // Empty input keeps the dialog open and shows a prompt. Any non-empty text closes
                // the dialog.
                if (string.isEmpty()){
                    ToastUtil.showShort(mContext,"请输入内容")
                    return@setOnClickListener
                }else{
                    dialog.dismiss()
                }
            }
            val cancelClick = dialog.findViewById<Button>(R.id.cancelClick)
            cancelClick.setOnClickListener {
                dialog.dismiss()
            }
        }
        viewBinding.editClick.setOnClickListener{
            EditMineDataActivity.startActivity(mContext)
        }
        viewBinding.privacyClick.setOnClickListener{
            PrivacyActivity.startActivity(mContext,0)
        }
        viewBinding.agreementClick.setOnClickListener{
            PrivacyActivity.startActivity(mContext,1)
        }
        viewBinding.aboutUsClick.setOnClickListener{
            VersionActivity.startActivity(mContext)
        }
        viewBinding.settingClick.setOnClickListener{
            SettingActivity.startActivity(mContext)
        }
        viewBinding.copyOneIdClick.setOnClickListener{
            // Falls back to the local ID when the profile has not loaded yet.
            copyText(shownOneId ?: MathUtils.getBlueId(mContext))
        }
        viewBinding.goodClick.setOnClickListener{
            // Passes this app's own package name with an empty third argument.
            PackageUtils.startPackageName(mContext,PackageUtils.getPackName(mContext),"")
        }
        viewBinding.outClick.setOnClickListener {
            logOut()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun logOut(){
        // Same header format as initData: "Bearer " followed by the token saved under
        // apptoken/apptoken_key.
        var tokens = "Bearer ${SPUtil.getString(mContext,"apptoken","apptoken_key")}"
        RequestClient.getApiInstance()
            .logOut(tokens)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ObserverResult<BaseBean>(){
                override fun onResult(result: BaseBean) {
                    // Only code 1 counts as success. Any other code leaves the token and the
                    // screen unchanged.
                    if (result.code == 1) {
                        // Saving null under the token key clears it before the app is restarted at
                        // MainActivity.
                        SPUtil.save(mContext, "apptoken", "apptoken_key", null)
                        ActivityManager.exit()
                        MainActivity.startActivity(mContext)
                    }
                }

                override fun onError(e: Throwable) {
                    // A failed logout only logs the error and shows a toast. The token stays
                    // stored.
                    LogUtils.e("message===={${e.message}}")
                    ToastUtil.showShort(mContext,"个人信息获取失败.")
                }
            })
    }

    /**
     * Uses requireActivity, so it throws if the fragment is not attached when the row is tapped.
     */
    private fun copyText(text:String){
        //获取剪贴板管理器：
        val cm = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // 创建普通字符型ClipData
        val mClipData = ClipData.newPlainText("text", text)
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData)
        ToastUtil.showShort(mContext,"已复制到剪贴板")
    }

    @SuppressLint("SetTextI18n")
    private fun initData(){
        var tokens = "Bearer ${SPUtil.getString(mContext,"apptoken","apptoken_key")}"
        RequestClient.getApiInstance()
            .getInfo(tokens)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ObserverResult<InfoBean>(){
                override fun onResult(result: InfoBean) {
                    // With code 1 the data and userinfo fields are read through non-null
                    // assertions. Inside run, the bare names refer to the userinfo fields.
                    if (result.code == 1){
                        result.data!!.userinfo!!.run {
                            // A null nickname or signature shows the built-in default text
                            // instead.
                            viewBinding.mineNameTv.text = nickname?.toString()?:"神秘人2349"
                            viewBinding.mineInfoTv.text = signature?.toString()?:"添加签名来介绍一下自己吧"
                            viewBinding.oneId.text = "ID: $uuid"
                            // The interpolated value is cached so that copyText uses the server ID
                            // from now on.
                            shownOneId = "$uuid"
                            LogUtils.e("info.avatar=="+avatar)
                            // A null avatar loads the bundled default head image. Both cases are
                            // drawn circle-cropped.
                            Glide.with(mContext)
                                .load(avatar?.toString()?:R.drawable.head_def_img)
                                .apply(
                                    RequestOptions.bitmapTransform(
                                        CircleCrop()
                                    )
                                )
                                .into(viewBinding.mineHeadImg)
                        }
                    }else{
                        // Any code other than 1 shows the server's message as a toast.
                        ToastUtil.showShort(mContext,result.message!!)
                    }
                }

                override fun onError(e: Throwable) {
                    LogUtils.e("message===={${e.message}}")
                    ToastUtil.showShort(mContext,"个人信息获取失败.")
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Reloads the profile on every resume, so returning from the edit screen shows the latest
        // server data.
        initData()
    }

    @Deprecated("Deprecated in Java")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // Calling onResume directly reruns initData when the fragment becomes visible through
            // the visibility hint.
            onResume()
        }
    }

    override fun getLayoutId(): View {
        // Stores the binding before returning its root. The rest of the fragment reads
        // viewBinding.
        viewBinding = FrgMineLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }
}
