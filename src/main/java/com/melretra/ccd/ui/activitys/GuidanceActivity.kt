/*
 * Shows a full-screen, three-page introduction in a ViewPager and then hands off to HomeActivity.
 * On creation, initView overwrites three stored preference values (pay_status to false, tryout to
 * "0", uuid to empty), builds the pages into mList and attaches GuideAdapter. initStatistics
 * separately posts the app_id and the value from MathUtils.getBlueId, and only logs the reply
 * code. The first two pages' nextClick buttons move to pages 1 and 2. The third page's button
 * opens HomeActivity and finishes this activity, so back navigation does not return here.
 */
package com.melretra.ccd.ui.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.apkfuns.logutils.LogUtils
import com.base.lib_base.LibBaseActivity
import com.base.lib_base.utils.SPUtil
import com.melretra.ccd.R
import com.melretra.ccd.beans.BaseBean
import com.melretra.ccd.databinding.ActGuidanceLayoutBinding
import com.melretra.ccd.net.ObserverResult
import com.melretra.ccd.net.RequestClient
import com.melretra.ccd.tools.MathUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.FormBody

class GuidanceActivity : LibBaseActivity() {

    private lateinit var viewBinding:ActGuidanceLayoutBinding

    companion object{
        fun startActivity(context:Context){
            val intent = Intent(context, GuidanceActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): View {
        viewBinding = ActGuidanceLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        initView()
        initStatistics()
    }

    /**
     * Fire-and-forget: the result only reaches the log, and nothing on screen waits for or depends
     * on it.
     */
    private fun initStatistics() {
        val build = FormBody.Builder()
            .add("app_id", "YOUR_APP_ID")
            .add("uuid", MathUtils.getBlueId(mContext))
            .build()
        RequestClient.getApiInstance()
            .addStatistics(build)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ObserverResult<BaseBean>() {
                override fun onResult(result: BaseBean) {
                    LogUtils.e("result====" + result.code)
                }
            })
    }

    /**
     * Holds the three page views in display order; the adapter indexes this list by position 0 to
     * 2.
     */
    private val mList: MutableList<View> = ArrayList()
    private fun initView() {
        // These writes run every time this screen is created, replacing whatever was stored under
        // those keys.
        SPUtil.save(mContext, "pay_status","pay_status_key",false)
        SPUtil.save(mContext, "tryout","tryout_key","0")
        SPUtil.save(mContext, "uuid","uuid_key","")
        val nextOne = View.inflate(mContext, R.layout.pager_item_one, null)
        val oneTxt2 = nextOne.findViewById<View>(R.id.nextClick)
        // The safe call means a page layout without a nextClick view simply gets no listener
        // instead of crashing.
        oneTxt2?.setOnClickListener { viewBinding.mViewPager.currentItem = 1 }

        val nextTwo = View.inflate(mContext, R.layout.pager_item_two, null)
        val twoTxt2 = nextTwo.findViewById<View>(R.id.nextClick)
        twoTxt2?.setOnClickListener { viewBinding.mViewPager.currentItem = 2 }

        val fourView = View.inflate(mContext, R.layout.pager_item_four, null)
        val nextTxt = fourView.findViewById<View>(R.id.nextClick)
        // The last page starts HomeActivity, then finishes itself so the guide is removed from the
        // back stack.
        nextTxt?.setOnClickListener {
            HomeActivity.startActivity(mContext)
            finish()
        }
        mList.add(nextOne)
        mList.add(nextTwo)
        mList.add(fourView)

        // The adapter is set only after all three views are in mList, so getCount reports 3 from
        // the first layout pass.
        viewBinding.mViewPager.adapter = GuideAdapter()
    }

    /**
     * Serves the same prebuilt View objects instead of creating new ones, so each page keeps its
     * listeners across swipes.
     */
    inner class GuideAdapter : PagerAdapter() {

        override fun getCount(): Int {
            return mList.size
        }

        /**
         * Returns the view itself as the page key, which is why isViewFromObject can use an
         * identity check.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            (container as ViewPager).addView(mList[position])
            return mList[position]
        }

        /**
         * Removing the exact instance lets instantiateItem add that same view again later without
         * it still having a parent.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            (container as ViewPager).removeView(mList[position])
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view === obj
        }
    }
}
