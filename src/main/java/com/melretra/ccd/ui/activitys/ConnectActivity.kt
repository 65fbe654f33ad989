/*
 * Shows a title bar and a ripple animation, then scans the local network and lists every found
 * device except this phone's own hotspot address in a bottom popup dialog. Scan results reach the
 * adapter through the shared socketList, and the adapter is refreshed on the main coroutine
 * dispatcher. Tapping a device opens BeControlActivity with that device's name and ip plus the
 * TYPE value this screen was started with, then closes this screen. The dialog is dismissed and
 * released in onDestroy.
 */
package com.melretra.ccd.ui.activitys

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.apkfuns.logutils.LogUtils
import com.base.lib_base.LibBaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.melretra.ccd.R
import com.melretra.ccd.beans.WiFiBean
import com.melretra.ccd.databinding.ActConnectLayoutBinding
import com.melretra.ccd.tools.RecyUtils
import com.melretra.ccd.tools.WiFiTools
import com.melretra.ccd.tools.baserecycler.RecyclerAdapter
import com.melretra.ccd.tools.baserecycler.RecyclerViewHolder
import com.melretra.ccd.tools.dialog.PopUpDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ConnectActivity : LibBaseActivity() {
    private lateinit var viewBinding : ActConnectLayoutBinding
    /**
     * This is the backing list of socketAdapter. It is only appended to, from the scan callback,
     * and is never cleared, so the index the adapter reports on a click maps straight into it.
     */
    var socketList = ArrayList<WiFiBean>()
    var equipmentDialog: Dialog? = null
    private var recyclerView: RecyclerView? = null
    lateinit var socketAdapter: RecyclerAdapter<WiFiBean>
    /**
     * Read from the TYPE extra and forwarded unchanged to BeControlActivity. It is 0 when the
     * extra is missing.
     */
    private var type = 0

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).init()
        setStatusBar()
        // The device list lives inside this dialog's layout, not the activity layout, so the
        // RecyclerView is looked up through the dialog.
        equipmentDialog = PopUpDialog.btmMMatchLog(mContext, R.layout.popup_equipment_layout, 80)
        equipmentDialog?.setCanceledOnTouchOutside(false)
        // The popup layout must contain R.id.recyclerView, because the layout-manager setup below
        // asserts this value is non-null and throws if it is not.
        recyclerView = equipmentDialog?.findViewById(R.id.recyclerView) as RecyclerView?
        equipmentDialog?.findViewById<ImageView>(R.id.closeClick)?.setOnClickListener {
            equipmentDialog?.cancel()
        }
        viewBinding.baseLayout.baseTitleText.text = "相机控制"
        viewBinding.baseLayout.baseTitleText.textSize = 18f
        viewBinding.baseLayout.baseBackClick.setImageResource(R.drawable.ic_return)
        viewBinding.baseLayout.superLayout.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white))
        viewBinding.baseLayout.baseBackClick.setOnClickListener {
            finish()
        }


        type = intent.getIntExtra("TYPE", 0)
        viewBinding.rippleView.setMaxRippleRadius(300.0f)
        viewBinding.rippleView.startRippleAnimation()

        // Each row binds only the ip and name of its WiFiBean. New rows appear only after
        // notifyDataSetChanged is called.
        socketAdapter = object : RecyclerAdapter<WiFiBean>(socketList) {
            override fun getLayoutIdType(viewType: Int): Int {
                return R.layout.adapter_scoket_layout
            }

            override fun bindData(holder: RecyclerViewHolder, item: WiFiBean, position: Int) {
                holder.setText(R.id.adapterIp, item.ip)
                holder.setText(R.id.adapterName, item.name)
            }
        }
        RecyUtils.setRyLayoutManagerVer(recyclerView!!, mContext)
        recyclerView?.adapter = socketAdapter
        // The tapped index is read from socketList. finish() removes this screen, so pressing back
        // from the control screen does not return to the scan.
        socketAdapter.setOnItemClickListener { view, i ->
            LogUtils.e("type=========${type}")

            if (type == 2) {
                BeControlActivity.startActivity(mContext, socketList[i].name, socketList[i].ip, type)
            } else {
                BeControlActivity.startActivity(mContext, socketList[i].name, socketList[i].ip, type)
            }
            finish()
        }
        WiFiTools.scanLocalNetwork(mContext) {
            LogUtils.e("扫描到的设备: " + it.size)
            // The work moves to Dispatchers.Main so socketList, the adapter and the dialog are
            // only touched on the main thread. Because it runs in lifecycleScope, it is cancelled
            // once the activity is destroyed.
            lifecycleScope.launch(Dispatchers.Main) {
                for (wiFiBean in it) {
                    LogUtils.e("扫描到的ip: " + wiFiBean.ip + "---扫描到的名称: " + wiFiBean.name)
                    LogUtils.e("自己的IP: " + WiFiTools.getHotspotIpAddress())
                    // This filters out this phone's own address. For example, a scan that returns
                    // this phone plus one camera adds only the camera.
                    if (wiFiBean.ip != WiFiTools.getHotspotIpAddress()) {
                        socketList.add(WiFiBean(wiFiBean.name, wiFiBean.ip))
                    }
                }
                // The dialog opens only when at least one other device was found. An empty scan
                // leaves just the ripple animation on screen.
                if (socketList.size >= 1) {
                    socketAdapter.notifyDataSetChanged()
                    equipmentDialog?.show()
                }
            }
        }
    }

    override fun onDestroy() {
        // The dialog is dismissed before the activity is torn down, so its window is not left
        // attached to a destroyed activity. The reference is then cleared.
        equipmentDialog?.dismiss()
        super.onDestroy()
        equipmentDialog = null
    }

    override fun getLayoutId(): View {
        // viewBinding is lateinit, so onBaseCreate relies on this method having already run.
        // Otherwise the first access throws.
        viewBinding = ActConnectLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    companion object {
        fun startActivity(context: Context, type: Int) {
            val intent = Intent(context, ConnectActivity::class.java)
            intent.putExtra("TYPE", type)
            context.startActivity(intent)
        }
    }
}
