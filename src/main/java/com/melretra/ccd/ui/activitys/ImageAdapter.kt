/*
 * Binds a list of ImageBean items to a RecyclerView, showing each item's image in one layout
 * shared by every view type.
 */
package com.melretra.ccd.ui.activitys

import com.melretra.ccd.R
import com.melretra.ccd.beans.ImageBean
import com.melretra.ccd.tools.baserecycler.RecyclerAdapter
import com.melretra.ccd.tools.baserecycler.RecyclerViewHolder

import android.widget.ImageView

class ImageAdapter(list: ArrayList<ImageBean>) : RecyclerAdapter<ImageBean>(list) {
    /**
     * 返回图片布局
     */
    override fun getLayoutIdType(viewType: Int): Int = R.layout.adapter_style

    /**
     * 设置图片
     */
    override fun bindData(holder: RecyclerViewHolder, item: ImageBean, position: Int) {
        // item.img is passed as a drawable resource id, so it must name a packaged image.
        holder.findViewById<ImageView>(R.id.adapterImg).setImageResource(item.img)
    }
}
