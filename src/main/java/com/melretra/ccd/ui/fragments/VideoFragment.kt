/*
 * Lists video materials in a vertical RecyclerView. On a tap, it marks that item as playing and
 * starts it in the player that lives in the hosting activity. The adapter and the click handler
 * share videoTeachingBeans: the adapter reads it for rows, and the handler rewrites each item's
 * isCheckPlay flag before refreshing the adapter. An id string comes in through the constructor,
 * and it defaults to empty when the system recreates the fragment.
 */
package com.melretra.ccd.ui.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.base.lib_base.LibBaseFragment
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.melretra.ccd.R
import com.melretra.ccd.beans.PlayDetailBean
import com.melretra.ccd.databinding.FrgVideoLayoutBinding
import com.melretra.ccd.tools.RecyUtils
import com.melretra.ccd.tools.baserecycler.RecyclerAdapter
import com.melretra.ccd.tools.baserecycler.RecyclerViewHolder

class VideoFragment : LibBaseFragment {

    private var broadcastId: String
    private val videoTeachingBeans = ArrayList<PlayDetailBean.MaterialsBean>()
    private lateinit var playAdapter: RecyclerAdapter<PlayDetailBean.MaterialsBean>

    constructor(broadcastId: String) : super() {
        this.broadcastId = broadcastId
    }

    // The system recreates a fragment through its no-argument constructor.
    constructor() : this("")


    private lateinit var viewBinding: FrgVideoLayoutBinding
    override fun getLayoutId(): View {
        viewBinding = FrgVideoLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    override fun viewCreated(view: View?, savedInstanceState: Bundle?) {
        initView()
    }

    private fun initView() {
        playAdapter = object : RecyclerAdapter<PlayDetailBean.MaterialsBean>(
            videoTeachingBeans
        ) {
            // Every row uses the same layout, so viewType is ignored.
            override fun getLayoutIdType(viewType: Int): Int {
                return R.layout.video_adapter
            }

            override fun bindData(
                holder: RecyclerViewHolder,
                item: PlayDetailBean.MaterialsBean,
                position: Int
            ) {
                val playerImg = holder.findViewById<ImageView>(R.id.adapterImg)
            }

        }
        RecyUtils.setRyLayoutManagerVer(viewBinding.playRecyclerview, mContext)
        viewBinding.playRecyclerview.adapter = playAdapter
        playAdapter.setOnItemClickListener { recyclerViewHolder: RecyclerViewHolder?, i: Int ->
            for (index in 0 until videoTeachingBeans.size) {
                videoTeachingBeans[index].isCheckPlay = index == i
            }
            // A full refresh makes rows whose flag turned off redraw as well as the newly chosen
            // one.
            playAdapter.notifyDataSetChanged()
            // The player is looked up in the activity's view tree, not the fragment's; if the
            // fragment is detached or the view is missing, both calls are skipped.
            activity?.findViewById<StandardGSYVideoPlayer>(R.id.detailPlayer)?.setUp(videoTeachingBeans[i].url, true, null)
            activity?.findViewById<StandardGSYVideoPlayer>(R.id.detailPlayer)?.startPlayLogic()
        }
    }
}
