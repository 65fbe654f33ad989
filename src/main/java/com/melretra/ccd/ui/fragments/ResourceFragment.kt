/*
 * Shows the .jpg and .png files found under Constants.outPutPath as a three-column grid of rounded
 * thumbnails. viewCreated calls initView first, so the lateinit adapter exists before initData
 * notifies it. initData refills resourceList, which the adapter was constructed with, and then
 * switches between the grid with its bottom text and an empty-state image.
 */
package com.melretra.ccd.ui.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.base.lib_base.LibBaseFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.melretra.ccd.R
import com.melretra.ccd.beans.ResourceBean
import com.melretra.ccd.databinding.FrgResourceLayoutBinding
import com.melretra.ccd.tools.Constants
import com.melretra.ccd.tools.FileUtils
import com.melretra.ccd.tools.RecyUtils
import com.melretra.ccd.tools.baserecycler.RecyclerAdapter
import com.melretra.ccd.tools.baserecycler.RecyclerViewHolder

import java.io.File

class ResourceFragment : LibBaseFragment() {
    /**
     * The adapter is built around this list, so any change here appears only after the adapter is
     * notified.
     */
    private val resourceList = ArrayList<ResourceBean>()
    private lateinit var resourceAdapter: RecyclerAdapter<ResourceBean>
    private lateinit var viewBinding: FrgResourceLayoutBinding
    override fun viewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
        initData()
    }

    private fun initData() {
        val file = File(Constants.outPutPath)
        // When the folder is missing, this returns before any visibility is set, so the views keep
        // their layout defaults.
        if (!file.exists()){
            return
        }
        val imagePaths = FileUtils.listFilePaths(Constants.outPutPath, ".jpg", ".png")
        // For example, three matching files show the grid with three cells and hide the
        // placeholder, while zero files show only the placeholder.
        if (imagePaths.size>=1){
            viewBinding.noDataImg.visibility = View.GONE

            viewBinding.recyclerView.visibility = View.VISIBLE
            viewBinding.bottomTv.visibility = View.VISIBLE
            // Entries are cleared and refilled here, and the adapter is notified once after all of
            // them are added.
            resourceList.clear()
            for (img in imagePaths){
                resourceList.add(ResourceBean(img))
            }
            resourceAdapter.notifyDataSetChanged()
        }else{
            viewBinding.noDataImg.visibility = View.VISIBLE

            viewBinding.recyclerView.visibility = View.GONE
            viewBinding.bottomTv.visibility = View.GONE
        }
    }

    private fun initView() {
        resourceAdapter = object :RecyclerAdapter<ResourceBean>(resourceList){
            override fun getLayoutIdType(viewType: Int): Int {
                return R.layout.adapter_home_text
            }

            override fun bindData(
                holder: RecyclerViewHolder,
                item: ResourceBean,
                position: Int
            ) {
                val adapterImg = holder.findViewById<ImageView>(R.id.adapterImg)
                // The image path is loaded with a center crop and then 20-pixel rounded corners.
                // Because the transforms run in order, the rounding applies to the already cropped
                // bitmap.
                Glide.with(mContext)
                    .load(item.img)
                    .apply(RequestOptions().transform(CenterCrop(),RoundedCorners(20)))
                    .into(adapterImg)
            }

        }
        // Sets the grid to three cells per row before the adapter is attached.
        RecyUtils.setRyLaSpanCount(viewBinding.recyclerView, mContext, 3)
        viewBinding.recyclerView.adapter = resourceAdapter
        resourceAdapter.setOnItemClickListener { view, i ->  }

    }

    override fun getLayoutId(): View {
        viewBinding = FrgResourceLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }

}
