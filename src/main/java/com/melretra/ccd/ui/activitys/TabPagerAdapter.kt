/*
 * Feeds the activity's tabArray to a ViewPager2, returning each entry itself as its page fragment
 * and using its hash code as the item id.
 */
package com.melretra.ccd.ui.activitys

import androidx.viewpager2.adapter.FragmentStateAdapter

import com.base.lib_base.LibBaseFragment

class TabPagerAdapter(private val activity: MainActivity) : androidx.viewpager2.adapter.FragmentStateAdapter(activity) {
    override fun getItemCount(): Int = activity.tabArray.size

    /**
     * An entry that is not a LibBaseFragment fails this cast.
     */
    override fun createFragment(position: Int) = activity.tabArray[position] as LibBaseFragment

    override fun getItemId(position: Int): Long = activity.tabArray[position].hashCode().toLong()

    /**
     * This must use the same hash-based id as getItemId, so that kept fragment state matches the
     * current tabs.
     */
    override fun containsItem(itemId: Long): Boolean = activity.tabArray.any { it.hashCode().toLong() == itemId }
}
