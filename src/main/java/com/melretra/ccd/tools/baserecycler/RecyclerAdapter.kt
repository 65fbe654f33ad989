package com.melretra.ccd.tools.baserecycler

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter over a caller-owned list: subclasses give the item layout and bind one item; callers
 * change the list and call notifyDataSetChanged.
 */
abstract class RecyclerAdapter<T>(private val list: ArrayList<T>) : RecyclerView.Adapter<RecyclerViewHolder>() {
    private var onItemClickListener: ((RecyclerViewHolder?, Int) -> Unit)? = null

    abstract fun getLayoutIdType(viewType: Int): Int

    abstract fun bindData(holder: RecyclerViewHolder, item: T, position: Int)

    fun setOnItemClickListener(listener: (RecyclerViewHolder?, Int) -> Unit) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder =
        RecyclerViewHolder(LayoutInflater.from(parent.context).inflate(getLayoutIdType(viewType), parent, false))

    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        bindData(holder, list[position], position)
        holder.itemView.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) onItemClickListener?.invoke(holder, pos)
        }
    }

    override fun getItemCount(): Int = list.size
}
