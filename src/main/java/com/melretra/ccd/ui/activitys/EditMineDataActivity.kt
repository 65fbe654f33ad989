/*
 * Lets the signed-in user edit a profile. On creation it fetches the current nickname, signature
 * and avatar into the form. From there the user can save the two texts as a form post, upload one
 * picked gallery image as a multipart file, or log out. Every request uses the token getter, runs
 * on the io scheduler and reports back on the main thread, where result.code == 1 counts as
 * success and anything else shows the server message or a fixed fallback. viewBinding is set only
 * in getLayoutId, so that must run before any other method touches the views.
 */
package com.melretra.ccd.ui.activitys

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope
import com.apkfuns.logutils.LogUtils
import com.base.lib_base.LibBaseActivity
import com.base.lib_base.utils.GlideEngine
import com.base.lib_base.utils.SPUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.melretra.ccd.R
import com.melretra.ccd.beans.BaseBean
import com.melretra.ccd.beans.InfoBean
import com.melretra.ccd.databinding.ActEditMineLayoutBinding
import com.melretra.ccd.net.ObserverResult
import com.melretra.ccd.net.RequestClient
import com.melretra.ccd.tools.ActivityManager
import com.melretra.ccd.tools.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 编辑资料：头像（POST upload/local/image）、昵称与签名（PUT userinfo）；也可在此退出登录。
 */
class EditMineDataActivity : LibBaseActivity() {

    private lateinit var viewBinding: ActEditMineLayoutBinding

    /**
     * Re-read from SPUtil on each access rather than cached, so every request carries whatever
     * token is stored at that moment, prefixed with "Bearer ".
     */
    private val token: String
        get() = "Bearer ${SPUtil.getString(mContext, "apptoken", "apptoken_key")}"

    override fun getLayoutId(): View? {
        viewBinding = ActEditMineLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        // Registers this screen with ActivityManager, whose exit() the successful logout calls.
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).init()
        setStatusBar()
        initView()
        // Runs after initView so the length filters and text watchers are already in place when
        // the fetched values are set; setText then fires doAfterTextChanged and refreshes the
        // counters.
        loadInfo()
    }

    private fun initView() {
        // TextView filters also apply to setText, so a server nickname longer than NAME_MAX shows
        // cut to 12 characters, and a later save sends the cut value.
        viewBinding.usernameEdit.filters = arrayOf(InputFilter.LengthFilter(NAME_MAX))
        viewBinding.signatureEdit.filters = arrayOf(InputFilter.LengthFilter(SIGN_MAX))
        viewBinding.usernameEdit.doAfterTextChanged { showCounts() }
        viewBinding.signatureEdit.doAfterTextChanged { showCounts() }
        // Called once up front so the labels read 0/12 and 0/30 before any typing or load.
        showCounts()
        viewBinding.backClick.setOnClickListener { finish() }
        viewBinding.saveClick.setOnClickListener { saveInfo() }
        viewBinding.headClick.setOnClickListener { pickHead() }
        viewBinding.logoutClick.setOnClickListener { logOut() }
    }

    private fun showCounts() {
        // Counts the raw, untrimmed text: "ab " shows 3/12 although saveInfo sends "ab".
        viewBinding.nameSize.text = "${viewBinding.usernameEdit.text.length}/$NAME_MAX"
        viewBinding.signSize.text = "${viewBinding.signatureEdit.text.length}/$SIGN_MAX"
    }

    /**
     * model may be a URL or path string or a drawable resource id; Glide picks the loader from its
     * type and crops the image to a circle.
     */
    private fun showHead(model: Any) {
        Glide.with(mContext)
            .load(model)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .into(viewBinding.headImg)
    }

    /** 当前资料填入输入框，未设置的项保持空白并显示默认头像 */
    private fun loadInfo() {
        RequestClient.getApiInstance()
            .getInfo(token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ObserverResult<InfoBean>() {
                override fun onResult(result: InfoBean) {
                    val info = result.data?.userinfo
                    // A null data or userinfo falls into the failure branch, the same as a non-1
                    // code.
                    if (result.code == 1 && info != null) {
                        viewBinding.usernameEdit.setText(info.nickname.orEmpty())
                        viewBinding.signatureEdit.setText(info.signature.orEmpty())
                        // Only a null avatar falls back to the default drawable; null texts become
                        // blank fields.
                        showHead(info.avatar ?: R.drawable.head_def_img)
                    } else {
                        ToastUtil.showShort(mContext, result.message ?: "个人信息获取失败.")
                    }
                }

                override fun onError(e: Throwable) {
                    LogUtils.e("message===={${e.message}}")
                    ToastUtil.showShort(mContext, "个人信息获取失败.")
                }
            })
    }

    private fun saveInfo() {
        val name = viewBinding.usernameEdit.text.toString().trim()
        // Checked after trim, so a name of only spaces is rejected with the shurunicheng string
        // and nothing is sent.
        if (name.isEmpty()) {
            ToastUtil.showShort(mContext, mContext.resources.getString(R.string.shurunicheng))
            return
        }
        // The signature may be empty; it is still sent, as an empty field.
        val body = FormBody.Builder()
            .add("nickname", name)
            .add("signature", viewBinding.signatureEdit.text.toString().trim())
            .build()
        RequestClient.getApiInstance()
            .setInfo(token, body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ObserverResult<BaseBean>() {
                override fun onResult(result: BaseBean) {
                    if (result.code == 1) {
                        // MineFragment 在 onResume 重新拉取资料
                        ToastUtil.showShort(mContext, "保存成功")
                        // Closes only on success; on a non-1 code or an error the screen stays
                        // open with the edits intact.
                        finish()
                    } else {
                        ToastUtil.showShort(mContext, result.message ?: "保存失败")
                    }
                }

                override fun onError(e: Throwable) {
                    LogUtils.e("message===={${e.message}}")
                    ToastUtil.showShort(mContext, "保存失败")
                }
            })
    }

    private fun pickHead() {
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(GlideEngine.createGlideEngine())
            .setSelectionMode(SelectModeConfig.SINGLE)
            .setMaxSelectNum(1)
            .isDirectReturnSingle(true)
            .isDisplayCamera(false)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>?) {
                    val media = result?.firstOrNull() ?: return
                    val path = media.availablePath?.takeIf { it.isNotEmpty() } ?: media.path ?: return
                    // A missing or non-image MIME type is sent as image/jpeg.
                    uploadHead(path, media.mimeType?.takeIf { it.startsWith("image/") } ?: "image/jpeg")
                }

                override fun onCancel() {}
            })
    }

    /** 读出所选图片，以 multipart 的 file 字段上传，成功后显示为新头像 */
    private fun uploadHead(path: String, mimeType: String) {
        // lifecycleScope cancels the coroutine if the activity is destroyed before the read
        // finishes.
        lifecycleScope.launch {
            val bytes = withContext(Dispatchers.IO) {
                // runCatching turns any read failure into null, as does openInputStream returning
                // null, so both end in the read-failure toast.
                runCatching {
                    if (path.startsWith("content://")) {
                        contentResolver.openInputStream(Uri.parse(path))?.use { it.readBytes() }
                    } else {
                        File(path).readBytes()
                    }
                }.getOrNull()
            }
            if (bytes == null) {
                ToastUtil.showShort(mContext, "图片读取失败")
                return@launch
            }
            val fileName = Uri.parse(path).lastPathSegment?.takeIf { it.contains('.') } ?: "head.jpg"
            val part = MultipartBody.Part.createFormData(
                "file", fileName, RequestBody.create(MediaType.parse(mimeType), bytes)
            )
            RequestClient.getApiInstance()
                .uploadHead(token, part)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ObserverResult<BaseBean>() {
                    override fun onResult(result: BaseBean) {
                        if (result.code == 1) {
                            // Shows the local image as the new avatar rather than fetching the
                            // profile again.
                            showHead(path)
                            ToastUtil.showShort(mContext, "头像已更新")
                        } else {
                            ToastUtil.showShort(mContext, result.message ?: "上传失败")
                        }
                    }

                    override fun onError(e: Throwable) {
                        LogUtils.e("message===={${e.message}}")
                        ToastUtil.showShort(mContext, "上传失败")
                    }
                })
        }
    }

    /** 与 MineFragment 的退出登录相同：POST logout，成功后清 token、关闭全部页面并回到 MainActivity */
    private fun logOut() {
        RequestClient.getApiInstance()
            .logOut(token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ObserverResult<BaseBean>() {
                override fun onResult(result: BaseBean) {
                    // A non-1 code does nothing and shows no message.
                    if (result.code == 1) {
                        SPUtil.save(mContext, "apptoken", "apptoken_key", null)
                        ActivityManager.exit()
                        MainActivity.startActivity(mContext)
                    }
                }

                override fun onError(e: Throwable) {
                    LogUtils.e("message===={${e.message}}")
                    ToastUtil.showShort(mContext, "退出登录失败")
                }
            })
    }

    companion object {
        /**
         * Character caps shared by the input filters and the counter labels.
         */
        private const val NAME_MAX = 12
        private const val SIGN_MAX = 30

        fun startActivity(context: Context) {
            context.startActivity(Intent(context, EditMineDataActivity::class.java))
        }
    }
}
