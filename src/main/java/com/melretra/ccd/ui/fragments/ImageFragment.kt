/*
 * Lets the user pick a head image from the gallery and a location name from LocationActivity, and
 * shows the current date formatted by DateUtils. getLayoutId inflates the binding. viewCreated
 * then fills in the date and wires both click paths. selectImg runs the gallery picker and loads
 * each picked path into headImg as a circle, while the result callback registered in viewCreated
 * writes the returned LOCATION extra into locationText.
 */
package com.melretra.ccd.ui.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.base.lib_base.LibBaseFragment
import com.base.lib_base.utils.GlideEngine
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.melretra.ccd.databinding.ImageviewBinding
import com.melretra.ccd.tools.Constants
import com.melretra.ccd.tools.DateUtils
import com.melretra.ccd.tools.PermissionUtils
import com.melretra.ccd.ui.activitys.LocationActivity

class ImageFragment : LibBaseFragment() {
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>
    /**
     * Assigned only in getLayoutId; as a lateinit field, every use in viewCreated and in the
     * callbacks requires getLayoutId to have run first.
     */
    private lateinit var viewBinding: ImageviewBinding
    override fun viewCreated(view: View?, savedInstanceState: Bundle?) {
        viewBinding.dateText.text = DateUtils.parseTimeInMillisToString(System.currentTimeMillis(), 5)
        viewBinding.headImg.setOnClickListener { selectImg() }
        viewBinding.locationText.setOnClickListener {
            // The location screen opens only when checkAndRequestPermissions returns true;
            // otherwise this tap does nothing further here.
            if (PermissionUtils.checkAndRequestPermissions(requireActivity(), Constants.locationPermissions, false))
                resultLauncher.launch(Intent(mContext, LocationActivity::class.java))

        }
        // Only a RESULT_OK result changes the text, so a cancelled LocationActivity leaves
        // locationText as it was.
        resultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    val data = result.data
                    val location = data!!.getStringExtra("LOCATION")
                    viewBinding.locationText.text = location.toString()
                }
            }

    }

    private fun selectImg() {
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(
                GlideEngine.createGlideEngine()
            )
            .forResult(object : OnResultCallbackListener<LocalMedia?> {
                override fun onResult(result: java.util.ArrayList<LocalMedia?>?) {
                    // Every picked item is loaded into the same headImg, so when several are
                    // returned the last load is the one shown.
                    result!!.forEach {
                        val loadPath = it!!.path
                        Glide.with(mContext)
                            .load(loadPath)
                            .apply(RequestOptions.bitmapTransform(CircleCrop()))
                            .into(viewBinding.headImg)
                    }
                }

                // Cancelling the picker leaves headImg unchanged.
                override fun onCancel() {
                }
            })

    }

    override fun getLayoutId(): View {
        viewBinding = ImageviewBinding.inflate(layoutInflater)
        return viewBinding.root
    }
}
