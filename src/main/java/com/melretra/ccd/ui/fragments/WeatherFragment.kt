/*
 * Shows an editable title and a chosen location. initDialog builds one bottom dialog; its confirm
 * button copies non-blank text into the title. The location control starts LocationActivity
 * through resultLauncher. An OK result carries a JSON LOCATION extra, which is parsed into a
 * LocationBean and written to the city and landmark views.
 */
package com.melretra.ccd.ui.fragments

import android.annotation.SuppressLint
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
import com.google.gson.Gson
import com.melretra.ccd.R
import com.melretra.ccd.beans.LocationBean
import com.melretra.ccd.databinding.WeatherviewBinding
import com.melretra.ccd.tools.ToastUtil
import com.melretra.ccd.tools.dialog.PopUpDialog
import com.melretra.ccd.ui.activitys.LocationActivity

class WeatherFragment: LibBaseFragment() {
    private lateinit var viewBinding: WeatherviewBinding
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>
    /**
     * Assigns viewBinding as a side effect, and every later use of viewBinding depends on this
     * having run.
     */
    override fun getLayoutId(): View {
        viewBinding = WeatherviewBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        // The dialog is built before the title listener is set, so textDialog is initialised
        // before any tap can show it.
        initDialog()
        viewBinding.titleText.setOnClickListener {
            textDialog.show()
        }

        viewBinding.locationClick.setOnClickListener {
            resultLauncher.launch(Intent(mContext,LocationActivity::class.java).putExtra("INDEX",1))
        }
        // The launcher is registered during view creation. The click listener above only runs on a
        // later tap, so resultLauncher is assigned by then.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
                result->
            if (result.resultCode == Activity.RESULT_OK){
                val data=result.data
                val con = data!!.getStringExtra("LOCATION")
                val ob = Gson().fromJson(con,LocationBean::class.java)
                // The city gets a trailing middle dot, so a city of Paris shows as "Paris·".
                viewBinding.cityText.text = ob.city + "·"
                viewBinding.locationText.text = ob.landmark.toString()
            }
        }
    }

    private lateinit var textDialog: Dialog

    @SuppressLint("MissingInflatedId")
    private fun initDialog() {
        textDialog = PopUpDialog.btmMatchLog(mContext, R.layout.popup_text, Gravity.BOTTOM)
        textDialog.setCanceledOnTouchOutside(false)
        val text = textDialog.findViewById<EditText>(R.id.contentEdit)!!
        text.setText("期待一缕阳光")
        textDialog.findViewById<ImageView>(R.id.closeClick)!!.setOnClickListener {
            textDialog.cancel()
        }
        textDialog.findViewById<ImageView>(R.id.affClick)!!.setOnClickListener {
            val s = text.text.toString()
            // Blank input (empty or only spaces) leaves the title unchanged and shows a toast. In
            // both cases the dialog then closes.
            if (s.isNotBlank()) {
                viewBinding.titleText.text = s
            } else {
                ToastUtil.showShort(mContext, "请输入内容")
            }
            textDialog.cancel()
        }

        // Empties only the field, leaving the dialog open and the title untouched.
        textDialog.findViewById<ImageView>(R.id.clearClick)!!.setOnClickListener {
            text.setText("")
        }
    }
}
