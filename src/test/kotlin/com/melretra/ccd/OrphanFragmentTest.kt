/*
 * Tests each fragment on its own, with checks that HomeFragment's tile opens PayActivity, that the
 * tabs and lists fill, and that taps reach their callback or player. host builds the activity,
 * puts the fragment into its content view, runs pending main-looper work and stores the
 * controller. A test can then call recreate() to check that the fragment survives being rebuilt.
 * ResourceFragment reads Constants.outPutPath, so those tests first empty that folder with dcim
 * and write their own files.
 */
package com.melretra.ccd

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.VideoView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.melretra.ccd.beans.PlayDetailBean
import com.melretra.ccd.tools.Constants
import com.melretra.ccd.tools.CorrespondenceCallback
import com.melretra.ccd.ui.activitys.PayActivity
import com.melretra.ccd.ui.fragments.GeneralFragment
import com.melretra.ccd.ui.fragments.HomeFragment
import com.melretra.ccd.ui.fragments.ResourceFragment
import com.melretra.ccd.ui.fragments.TemplateFragment
import com.melretra.ccd.ui.fragments.VideoFragment
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVideoView

import java.io.File

/** The fragments no screen hosts, each added to a plain FragmentActivity with the app theme. */
@RunWith(RobolectricTestRunner::class)
class OrphanFragmentTest {
    @Before
    fun setUp() {
        setDeviceId()
    }

    /**
     * Set by each host call and used by the tests that rebuild the activity with recreate().
     */
    private lateinit var controller: ActivityController<FragmentActivity>

    /**
     * The theme is set before setup so that onCreate and the fragment's views inflate with
     * AppTheme. An optional layout becomes the content first, so views such as the video player
     * exist in the host. commitNow and the looper idle let the fragment finish building its views
     * before the test looks for them.
     */
    private fun host(fragment: Fragment, layout: Int? = null): FragmentActivity {
        controller = Robolectric.buildActivity(FragmentActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        layout?.let { activity.setContentView(it) }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Deletes and recreates the output folder so that each test sees only the files it writes.
     */
    private fun dcim() = File(Constants.outPutPath).apply { deleteRecursively(); mkdirs() }

    @Test
    fun homeFunctionOpensPay() {
        val activity = host(HomeFragment())
        activity.findViewById<View>(R.id.function1Click).performClick()
        assertEquals(PayActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun templateShowsEightTabs() {
        val tabs = host(TemplateFragment()).findViewById<TabLayout>(R.id.tabLayout)
        // All eight tabs carry the same title, so the expected list is eight equal strings.
        assertEquals(List(8) { "朋友圈背景" }, (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
    }

    @Test
    fun generalListsTheNineteenStylesAndReportsTheTappedIndex() {
        val calls = ArrayList<Pair<Int, Int>>()
        val list = host(GeneralFragment(object : CorrespondenceCallback {
            override fun itemCallBack(markStatus: Int, position: Int) { calls.add(markStatus to position) }
        })).findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(19, list.adapter!!.itemCount)
        val row = list.getChildAt(3)
        // Child 3 is the fourth row, whose image comes from img_4; tapping it must report mark
        // status 1 and position 3.
        assertEquals(R.drawable.img_4, shadowOf(row.findViewById<ImageView>(R.id.adapterImg).drawable).createdFromResId)
        row.performClick()
        assertEquals(listOf(1 to 3), calls)
        // A rotation makes the system build the fragment again through its no-argument constructor.
        assertEquals(19, controller.recreate().get().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun videoTapMarksTheItemAndPlaysItsUrlInTheHostsPlayer() {
        val fragment = VideoFragment("b1")
        // Nothing in the fragment fills its list: the test puts in what a loader would.
        val items = listOf(PlayDetailBean.MaterialsBean("http://127.0.0.1/a.mp4"), PlayDetailBean.MaterialsBean("http://127.0.0.1/b.mp4"))
        @Suppress("UNCHECKED_CAST")
        (VideoFragment::class.java.getDeclaredField("videoTeachingBeans").apply { isAccessible = true }.get(fragment)
            as ArrayList<PlayDetailBean.MaterialsBean>).addAll(items)
        // act_video_layout is set as the content so that the host has the detailPlayer the
        // fragment plays into.
        val activity = host(fragment, R.layout.act_video_layout)
        activity.findViewById<RecyclerView>(R.id.playRecyclerview).getChildAt(1).performClick()
        assertEquals(listOf(false, true), items.map { it.isCheckPlay })
        // The player's first child is a VideoView, whose shadow records the URI it was given and
        // its play state.
        val video = shadowOf(activity.findViewById<StandardGSYVideoPlayer>(R.id.detailPlayer).getChildAt(0) as VideoView)
        assertEquals("http://127.0.0.1/b.mp4", video.videoURIString)
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        assertNotNull(controller.recreate().get().findViewById<RecyclerView>(R.id.playRecyclerview).adapter)
    }

    @Test
    fun resourceListsTheDcimImagesInThreeColumns() {
        val dir = dcim()
        // Only the .jpg and .png files count as images, so two of the three files are listed.
        for (name in listOf("a.jpg", "b.png", "c.mp4")) File(dir, name).writeText("x")
        val activity = host(ResourceFragment())
        val grid = activity.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(2, grid.adapter!!.itemCount)
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE),
            listOf(grid, activity.findViewById(R.id.bottomTv), activity.findViewById<View>(R.id.noDataImg)).map { it.visibility })
    }

    @Test
    fun resourceShowsTheEmptyImageWhenDcimHasNoImages() {
        // A folder holding only an .mp4 has no image, so the list and its footer hide and
        // noDataImg shows.
        File(dcim(), "c.mp4").writeText("x")
        val activity = host(ResourceFragment())
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE), listOf(R.id.recyclerView, R.id.bottomTv, R.id.noDataImg)
            .map { activity.findViewById<View>(it).visibility })
    }
}
