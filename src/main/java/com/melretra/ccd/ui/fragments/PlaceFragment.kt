/*
 * Lets the user fill in a location and a time. Tapping the location field checks permissions and
 * then opens LocationActivity through a launcher that is registered in onCreate. The callback
 * writes the returned "LOCATION" extra into locationText. The time label starts at the current
 * time. Tapping it shows a bottom dialog that is built once, and confirming copies non-blank input
 * into the label. viewCreated must run initDialog before initView, because the time click handler
 * expects the dialog to exist.
 */
package com.melretra.ccd.ui.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.base.lib_base.LibBaseFragment
import com.melretra.ccd.R
import com.melretra.ccd.databinding.PlaceviewBinding
import com.melretra.ccd.tools.Constants
import com.melretra.ccd.tools.DateUtils
import com.melretra.ccd.tools.PermissionUtils
import com.melretra.ccd.tools.ToastUtil
import com.melretra.ccd.tools.dialog.PopUpDialog
import com.melretra.ccd.ui.activitys.LocationActivity

class PlaceFragment : LibBaseFragment() {

    private lateinit var viewBinding: PlaceviewBinding
    private var textDialog: Dialog? = null
    /**
     * Nullable only because it is assigned in onCreate, which always runs before any click handler
     * can call launch on it.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        initDialog()
        initView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Result launchers must be registered while the fragment is being created, so this cannot
        // move into the view setup. The callback uses viewBinding, which getLayoutId sets once the
        // view is inflated.
        resultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult())
            {
                if (it.resultCode == Activity.RESULT_OK) {
                    // The `!!` means a RESULT_OK result that carries no data Intent throws here
                    // rather than being skipped.
                    val location = it.data!!.getStringExtra("LOCATION")
                    viewBinding.locationText.setText(location)
                }
            }
    }

    private fun initView() {
        viewBinding.locationText.setOnClickListener {
            // LocationActivity opens only when the permission check returns true. Otherwise this
            // tap does nothing more.
            if (PermissionUtils.checkAndRequestPermissions(
                    requireActivity(),
                    Constants.locationPermissions,
                    false
                )
            ) {
                val it = Intent(mContext, LocationActivity::class.java)
                resultLauncher!!.launch(it)

            }
        }
        // Uses the same format code 5 as the dialog's prefill, so the label and the edit box show
        // the same text when the view is created.
        viewBinding.timeTextClick.text =
            DateUtils.parseTimeInMillisToString(System.currentTimeMillis(), 5)
        viewBinding.timeTextClick.setOnClickListener {
            // Relies on initDialog having already run in viewCreated.
            textDialog!!.show()
        }
    }

    override fun getLayoutId(): View {
        viewBinding = PlaceviewBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    private fun initDialog() {
        textDialog = PopUpDialog.btmMatchLog(mContext, R.layout.popup_text, Gravity.BOTTOM)
        // Taps outside the dialog do not close it, so it is normally closed through its close or
        // confirm buttons.
        textDialog!!.setCanceledOnTouchOutside(false)
        val contentEdit = textDialog!!.findViewById<EditText>(R.id.contentEdit)
        // The prefill is computed only once. Because the same dialog instance is reused, reopening
        // it shows whatever was last typed or cleared, not a fresh time.
        contentEdit.setText(
            DateUtils.parseTimeInMillisToString(
                System.currentTimeMillis(),
                5
            ).toString()
        )
        val closeClick = textDialog!!.findViewById<ImageView>(R.id.closeClick)
        val affClick = textDialog!!.findViewById<ImageView>(R.id.affClick)
        val clearClick = textDialog!!.findViewById<ImageView>(R.id.clearClick)
        closeClick.setOnClickListener { textDialog!!.cancel() }
        affClick.setOnClickListener {
            val content = contentEdit.text.toString()
            // Blank or whitespace-only input keeps the previous label and shows a toast. The
            // dialog closes in both cases.
            if (content.isNotBlank()) {
                viewBinding.timeTextClick.text = content
            } else {
                ToastUtil.showShort(mContext, "请输入时间")
            }
            textDialog!!.cancel()
        }
        clearClick.setOnClickListener {
            contentEdit.setText("")
        }
    }
}
