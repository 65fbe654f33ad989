/*
 * Fills a clock display once, when the view is created: dateText and timeText get the current time
 * formatted by DateUtils with the arguments 5 and 4, and timeText is drawn with the hyt.ttf font
 * from the app assets.
 */
package com.melretra.ccd.ui.fragments

import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import com.base.lib_base.LibBaseFragment
import com.melretra.ccd.databinding.TimeviewBinding
import com.melretra.ccd.tools.DateUtils

class TimeFragment : LibBaseFragment() {
    private lateinit var viewBinding: TimeviewBinding
    override fun getLayoutId(): View {
        viewBinding = TimeviewBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    override fun viewCreated(
        view: View?,
        savedInstanceState: Bundle?
    ) {
        viewBinding.dateText.text = DateUtils.parseTimeInMillisToString(System.currentTimeMillis(), 5)
        val mTypeface = Typeface.createFromAsset(requireActivity().assets, "hyt.ttf")
        viewBinding.timeText.typeface = mTypeface
        // Nothing refreshes these values later, so the display keeps the time at which the view
        // was created.
        viewBinding.timeText.text = DateUtils.parseTimeInMillisToString(System.currentTimeMillis(), 4)
    }

}
