/*
 * Shows a fixed set of 19 drawable images in a horizontal list and reports taps to the callback.
 * viewCreated first rebuilds styleList from generalList. It then creates the adapter over that
 * list, attaches it to the recycler view and sets the item click listener.
 */
package com.melretra.ccd.ui.fragments

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.base.lib_base.LibBaseFragment
import com.melretra.ccd.R
import com.melretra.ccd.beans.ImageBean
import com.melretra.ccd.databinding.FrgMarkViewBinding
import com.melretra.ccd.tools.CorrespondenceCallback
import com.melretra.ccd.tools.RecyUtils
import com.melretra.ccd.tools.baserecycler.RecyclerAdapter
import com.melretra.ccd.tools.baserecycler.RecyclerViewHolder

/**
 * Item clicks are reported through the callback passed to the constructor. A fragment the system
 * recreates has none, so its clicks report nothing.
 */
class GeneralFragment(private var correspondenceCallback: CorrespondenceCallback? = null) : LibBaseFragment() {

    private lateinit var viewBinding: FrgMarkViewBinding

    private var styleAdapter: RecyclerAdapter<ImageBean>?=null
    private var styleList = ArrayList<ImageBean>()
    private var generalList= arrayOf(R.drawable.img_1,R.drawable.img_2,R.drawable.img_3,R.drawable.img_4,
        R.drawable.img_5,R.drawable.img_6,R.drawable.img_7,R.drawable.img_8,R.drawable.img_9,R.drawable.img_10,
        R.drawable.img_11,R.drawable.img_12,R.drawable.img_13,R.drawable.img_14,R.drawable.img_15,
        R.drawable.img_16,R.drawable.img_17,R.drawable.img_18,R.drawable.img_19)



    override fun viewCreated(view: View, savedInstanceState: Bundle?) {

        initData()
        initView()
    }

    private fun initData() {
        // Clearing first keeps the list at 19 entries when the view is created again on the same
        // fragment instance.
        styleList.clear()
        val list=generalList
        for (i in list){
            styleList.add(ImageBean(i))
        }

    }


    private fun initView() {

        // Every item uses the same layout, so viewType is ignored.
        styleAdapter = object :RecyclerAdapter<ImageBean>(styleList){
            override fun getLayoutIdType(viewType: Int): Int {
                return R.layout.adapter_style
            }

            override fun bindData(holder: RecyclerViewHolder, item: ImageBean, position: Int) {
                holder.findViewById<ImageView>(R.id.adapterImg).setImageResource(item.img)

            }

        }

        val recyclerView=viewBinding.recyclerView
        RecyUtils.setRyLayoutManagerHor(recyclerView, mContext)


        viewBinding.recyclerView.adapter=styleAdapter


        // Each tap sends 1 together with the position the adapter reports. If no callback was
        // given, nothing happens.
        styleAdapter!!.setOnItemClickListener { _, i ->
            correspondenceCallback?.itemCallBack(1,i)

        }


    }

    override fun getLayoutId(): View {
        // viewBinding is assigned only here. initView reads it, so this must run before
        // viewCreated.
        viewBinding=FrgMarkViewBinding.inflate(layoutInflater)

        return viewBinding.root
    }


}
