/*
 * Home screen with two pages in a flipper: page one lists camera-style items, and page two holds
 * toggle cards that show or hide those items. Card states and the last tapped item id are stored
 * in one preferences file, and both are read again on the next launch. Tapping an item highlights
 * it and remembers it. The round button then opens the camera screen for that item on page one, or
 * flips back to page one from page two. onBaseCreate restores the saved id before bindEvents,
 * because the card binding sets visibility and the final sync checks that id against it.
 */
package com.melretra.ccd.ui.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.base.lib_base.LibBaseActivity
import com.base.lib_base.utils.SPUtil
import com.gyf.immersionbar.ImmersionBar
import com.melretra.ccd.R
import com.melretra.ccd.databinding.ActHomeLayoutBinding
import com.melretra.ccd.tools.ActivityManager
import com.melretra.ccd.tools.JudgeUtils
import com.melretra.ccd.tools.ToastUtil

class HomeActivity : LibBaseActivity() {

    companion object {
        /**
         * Starts this screen with no extras; nothing in this class reads the intent.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, HomeActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Holds a "visible_<entry name>" boolean for each toggled item plus the last selected item id,
     * created lazily on first read.
     */
    private val selectionPrefs by lazy {
        getSharedPreferences("home_camera_selection", Context.MODE_PRIVATE)
    }

    private lateinit var viewBinding: ActHomeLayoutBinding
    private var pageToRightIn: TranslateAnimation? = null
    private var pageToRightOut: TranslateAnimation? = null
    private var pageToLeftIn: TranslateAnimation? = null
    private var pageToLeftOut: TranslateAnimation? = null
    private var pageOneItems: List<View> = emptyList()
    /**
     * NO_ID means nothing is selected; it mirrors the stored value, which clearPageOneSelection
     * removes rather than writing NO_ID.
     */
    private var lastSelectedPageOneItemId: Int = View.NO_ID
    private val lastSelectedItemPrefKey = "last_selected_page_one_item_id"
    /**
     * viewBinding is assigned only here and every other method reads it, so they rely on this
     * running first.
     */
    override fun getLayoutId(): View {
        viewBinding = ActHomeLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).init()
        // Must come before bindEvents, whose final sync decides whether this restored id is still
        // visible and can stay highlighted.
        restoreLastSelectedPageOneItem()
        initPageAnimation()
        bindEvents()
    }

    /**
     * Offsets are fractions of the page's own width: 1f starts one full width to the right.
     * Returning to page one brings it in from the right, and opening page two brings it in from
     * the left.
     */
    private fun initPageAnimation() {
        pageToLeftIn = buildSlideAnimation(1f, 0f)
        pageToLeftOut = buildSlideAnimation(0f, -1f)
        pageToRightIn = buildSlideAnimation(-1f, 0f)
        pageToRightOut = buildSlideAnimation(0f, 1f)
    }

    private fun bindEvents() {
        // The list order does not matter; selection is matched by view id only.
        pageOneItems = listOf(
            viewBinding.itemVClassic,
            viewBinding.itemOriginalV,
            viewBinding.itemDCR,
            viewBinding.itemSlideP,
            viewBinding.itemVFunS,
            viewBinding.itemKino,
            viewBinding.itemPolaroid,
            viewBinding.itemCcdR,
            viewBinding.itemSClassic,
            viewBinding.itemGrF,
            viewBinding.itemCpm35,
            viewBinding.itemDFuns,
            viewBinding.itemHOGA,
            viewBinding.itemDQS,
            viewBinding.itemCollage,
            viewBinding.itemS67,
            viewBinding.itemDSlide,
            viewBinding.itemInstSQC
        )
        pageOneItems.forEach { itemView ->
            itemView.setOnClickListener {
                // Highlights first and then persists the id, so a tapped item becomes the target
                // of the round button and the default button.
                applyPageOneSelection(itemView.id)
                rememberLastSelectedPageOneItem(itemView.id)

            }
        }
        listOf(
            viewBinding.cardDigitalOriginal,
            viewBinding.cardDigitalGrdR,
            viewBinding.cardDigitalCcdR,
            viewBinding.cardDigitalCollage,
            viewBinding.cardDigitalCollageReal,
            viewBinding.cardDigitalInstSqc,
            viewBinding.cardDigitalDSlide,
            viewBinding.cardDigitalS67,
            viewBinding.cardDigitalDFuns,
            viewBinding.cardDigitalDqs,
            viewBinding.cardDigitalHoga,
            viewBinding.cardVideoVClassic,
            viewBinding.cardVideoOriginalV,
            viewBinding.cardVideoDam,
            viewBinding.cardVideoSlideP,
            viewBinding.cardVideo16mm,
            viewBinding.cardVideo8mm,
            viewBinding.cardVideoPolaroid
        ).forEach { itemView ->
            // 先清除第二页卡片的点击状态，随后由勾选逻辑重新绑定
            itemView.isClickable = false
            itemView.isFocusable = false
            itemView.setOnClickListener(null)
        }
        viewBinding.openPageTwoBtn.setOnClickListener {
            openPageTwo()
        }
        viewBinding.backToPageOneBtn.setOnClickListener {
            // On page one, the item highlighted last picks the camera screen. itemCcdR and
            // itemVClassic open without the JudgeUtils check, while every other item needs
            // JudgeUtils.judge to return true.
            if (viewBinding.pageFlipper.displayedChild == 0) {
                // 进入最后一次选中的相机页面
                if (lastSelectedPageOneItemId == viewBinding.itemCcdR.id) {
                    CCDRActivity.startActivity(mContext)
                } else if (lastSelectedPageOneItemId == viewBinding.itemVClassic.id) {
                    VClassicActivity.startActivity(mContext)
                } else if (JudgeUtils.judge(mContext)){
                    // A NO_ID or unmatched id falls through with nothing launched.
                    when (lastSelectedPageOneItemId) {
                        viewBinding.itemOriginalV.id ->OriginalVActivity.startActivity(mContext)
                        viewBinding.itemDCR.id ->DcrActivity.startActivity(mContext)
                        viewBinding.itemSlideP.id ->SlidePActivity.startActivity(mContext)
                        viewBinding.itemVFunS.id ->VFunSActivity.startActivity(mContext)
                        viewBinding.itemKino.id -> KinoActivity.startActivity(mContext)
                        viewBinding.itemPolaroid.id->PolaroidActivity.startActivity(mContext)
                        viewBinding.itemSClassic.id->SClassicActivity.startActivity(mContext)
                        viewBinding.itemGrF.id->GrFActivity.startActivity(mContext)
                        viewBinding.itemCpm35.id->Cpm35Activity.startActivity(mContext)
                        viewBinding.itemCollage.id->CollageActivity.startActivity(mContext)
                        viewBinding.itemInstSQC.id->InstSQCActivity.startActivity(mContext)
                        viewBinding.itemDSlide.id->DSlideActivity.startActivity(mContext)
                        viewBinding.itemS67.id->S67Activity.startActivity(mContext)
                        viewBinding.itemDFuns.id->DFunsActivity.startActivity(mContext)
                        viewBinding.itemDQS.id->DQSActivity.startActivity(mContext)
                        viewBinding.itemHOGA.id->HogaActivity.startActivity(mContext)
                    }
                }
                // Runs whenever page one is shown, even if no activity was started above.
                overridePendingTransition(R.anim.slide_in_from_top, R.anim.activity_no_anim)
            } else {
                openPageOne()
            }
        }
        // Visibility is applied from stored card states here, so the sync after it sees each
        // item's final visibility.
        bindCheckToggleEvents()
        syncSelectionStateAfterVisibilityChanged()

    }

    private fun bindCheckToggleEvents() {
        viewBinding.mineClick.setOnClickListener {
            // 跳转设置页
            SettingActivity.startActivity(mContext)
        }
        viewBinding.proClick.setOnClickListener {
            // Uses the same pay_status flag as isVipUser, treating an unset value as not paid.
            if (SPUtil.getBoolean(mContext, "pay_status", "pay_status_key", false)){
                ToastUtil.showShort(mContext, "您已经是尊贵的会员用户")
            }else{
                // 跳转支付页
                PayActivity.startActivity(mContext)
            }
        }
        viewBinding.defaultClick.setOnClickListener {
            // With nothing selected, navigateToTransfer returns early and nothing opens.
            navigateToTransfer(lastSelectedPageOneItemId)
        }

        // Each card toggles only the item passed as the second argument; this pairing is the only
        // link between a card and an item, whatever their names suggest.
        bindToggleByCheck(viewBinding.cardDigitalOriginal, viewBinding.itemCcdR)
        bindToggleByCheck(viewBinding.cardDigitalGrdR, viewBinding.itemSClassic)
        bindToggleByCheck(viewBinding.cardDigitalCcdR, viewBinding.itemGrF)
        bindToggleByCheck(viewBinding.cardDigitalCollageReal, viewBinding.itemCpm35)
        bindToggleByCheck(viewBinding.cardDigitalCollage, viewBinding.itemCollage)
        bindToggleByCheck(viewBinding.cardDigitalInstSqc, viewBinding.itemInstSQC)
        bindToggleByCheck(viewBinding.cardDigitalDSlide, viewBinding.itemDSlide)
        bindToggleByCheck(viewBinding.cardDigitalS67, viewBinding.itemS67)
        bindToggleByCheck(viewBinding.cardDigitalDFuns, viewBinding.itemDFuns)
        bindToggleByCheck(viewBinding.cardDigitalDqs, viewBinding.itemDQS)
        bindToggleByCheck(viewBinding.cardDigitalHoga, viewBinding.itemHOGA)

        bindToggleByCheck(viewBinding.cardVideoVClassic, viewBinding.itemVClassic)
        bindToggleByCheck(viewBinding.cardVideoOriginalV, viewBinding.itemOriginalV)
        bindToggleByCheck(viewBinding.cardVideoDam, viewBinding.itemDCR)
        bindToggleByCheck(viewBinding.cardVideoSlideP, viewBinding.itemSlideP)
        bindToggleByCheck(viewBinding.cardVideo16mm, viewBinding.itemVFunS)
        bindToggleByCheck(viewBinding.cardVideo8mm, viewBinding.itemKino)
        bindToggleByCheck(viewBinding.cardVideoPolaroid, viewBinding.itemPolaroid)
    }

    /**
     * Reads the stored pay flag, defaulting to false when it was never written.
     */
    private fun isVipUser(): Boolean {
        return SPUtil.getBoolean(mContext,
            "pay_status",
            "pay_status_key",
            false)
    }

    private fun navigateToTransfer(itemId: Int) {
        if (itemId == View.NO_ID) return
        TransferActivity.startActivity(this, itemId)
    }

    /**
     * The card must be a ViewGroup whose first child is a TextView. Otherwise this returns before
     * binding, and the card stays unclickable from bindEvents. An item with no stored flag
     * defaults to visible.
     */
    private fun bindToggleByCheck(cardView: View, targetItemView: View) {
        val checkView = (cardView as? ViewGroup)?.getChildAt(0) as? TextView ?: return
        val key = buildItemPrefKey(targetItemView)
        val selected = selectionPrefs.getBoolean(key, true)
        targetItemView.visibility = if (selected) View.VISIBLE else View.GONE
        checkView.isClickable = false
        checkView.isFocusable = false
        updateCheckVisual(checkView, selected)
        (cardView as ViewGroup).isClickable = true
        cardView.isFocusable = true
        cardView.setOnClickListener {
            // The new state comes from the item's current visibility, not from preferences, so an
            // INVISIBLE item also counts as hidden and becomes VISIBLE.
            val newSelected = targetItemView.visibility != View.VISIBLE
            targetItemView.visibility = if (newSelected) View.VISIBLE else View.GONE
            selectionPrefs.edit().putBoolean(key, newSelected).apply()
            updateCheckVisual(checkView, newSelected)
            // Every toggle drops the selection and its stored id, whichever item the card
            // controls.
            clearPageOneSelection()
        }
    }

    /**
     * The field already starts as NO_ID, so only a real stored id changes it.
     */
    private fun restoreLastSelectedPageOneItem() {
        val savedId = selectionPrefs.getInt(lastSelectedItemPrefKey, View.NO_ID)
        if (savedId != View.NO_ID) {
            lastSelectedPageOneItemId = savedId
        }
    }

    private fun rememberLastSelectedPageOneItem(itemId: Int) {
        lastSelectedPageOneItemId = itemId
        selectionPrefs.edit().putInt(lastSelectedItemPrefKey, itemId).apply()
    }

    /**
     * If the remembered item is now hidden, both the field and the stored id are cleared, so the
     * round button launches nothing until a new tap.
     */
    private fun syncSelectionStateAfterVisibilityChanged() {
        if (lastSelectedPageOneItemId == View.NO_ID) {
            applyPageOneSelection(View.NO_ID)
            return
        }
        val selectedVisible = pageOneItems.any { it.id == lastSelectedPageOneItemId && it.visibility == View.VISIBLE }
        if (selectedVisible) {
            applyPageOneSelection(lastSelectedPageOneItemId)
        } else {
            clearPageOneSelection()
        }
    }

    private fun clearPageOneSelection() {
        lastSelectedPageOneItemId = View.NO_ID
        selectionPrefs.edit().remove(lastSelectedItemPrefKey).apply()
        applyPageOneSelection(View.NO_ID)
    }

    /**
     * An item is highlighted only when its id matches and it is VISIBLE, so a hidden item never
     * shows as selected. NO_ID clears every highlight.
     */
    private fun applyPageOneSelection(selectedItemId: Int) {
        pageOneItems.forEach { itemView ->
            val isSelected = itemView.id == selectedItemId && itemView.visibility == View.VISIBLE
            updatePageOneItemTextState(itemView, isSelected)
        }
    }

    /**
     * Padding is reset on every call. For example, at density 2.0 it is 12 px across and 4 px
     * down. If the text's layout params are not LinearLayout params, the colors still change but
     * the width and gravity are left as they were.
     */
    private fun updatePageOneItemTextState(itemView: View, selected: Boolean) {
        val textView = findFirstTextView(itemView) ?: return
        val basePaddingH = dpToPx(6)
        val basePaddingV = dpToPx(2)
        textView.setPadding(basePaddingH, basePaddingV, basePaddingH, basePaddingV)
        textView.background = ContextCompat.getDrawable(
            this,
            if (selected) R.drawable.corners_solid_white_pure_50 else R.drawable.corners_transparent
        )
        textView.setTextColor(
            ContextCompat.getColor(
                this,
                if (selected) android.R.color.black else android.R.color.white
            )
        )
        // 背景按文字宽度固定，不跟随父容器平铺
        val textLayoutParams = textView.layoutParams as? LinearLayout.LayoutParams ?: return
        textLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
        textLayoutParams.gravity = Gravity.CENTER_HORIZONTAL
        textView.layoutParams = textLayoutParams
    }

    /**
     * Only direct children are checked, so a TextView nested deeper is not found.
     */
    private fun findFirstTextView(itemView: View): TextView? {
        val container = itemView as? ViewGroup ?: return null
        for (index in 0 until container.childCount) {
            val child = container.getChildAt(index)
            if (child is TextView) return child
        }
        return null
    }

    /**
     * The result is truncated, not rounded: 2 dp at density 1.75 gives 3.5, which becomes 3 px.
     */
    private fun dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        return (dp * density).toInt()
    }

    /**
     * An id whose entry name is "item_a" gives "visible_item_a". getResourceEntryName throws
     * NotFoundException when the view's id is not a resource id.
     */
    private fun buildItemPrefKey(targetItemView: View): String {
        val viewIdName = resources.getResourceEntryName(targetItemView.id)
        return "visible_$viewIdName"
    }

    /**
     * Selected shows a check mark in black on yellow. Unselected shows empty text on gray, and its
     * text color is transparent.
     */
    private fun updateCheckVisual(checkView: TextView, selected: Boolean) {
        if (selected) {
            checkView.text = "✓"
            checkView.setBackgroundResource(R.drawable.corners_solid_yellow_12)
            checkView.setTextColor(getColor(android.R.color.black))
        } else {
            checkView.text = ""
            checkView.setBackgroundResource(R.drawable.corners_solid_gray_50)
            checkView.setTextColor(getColor(android.R.color.transparent))
        }
    }

    private fun openPageTwo() {
        // Already on page two: returns without replaying the animation or rotating the button.
        if (viewBinding.pageFlipper.displayedChild == 1) return
        // The same animation objects are reused for every flip, so they are reset to play from
        // their start again.
        pageToRightIn?.reset()
        pageToRightOut?.reset()
        viewBinding.pageFlipper.inAnimation = pageToRightIn
        viewBinding.pageFlipper.outAnimation = pageToRightOut
        // Setting displayedChild plays the in and out animations assigned just above.
        viewBinding.pageFlipper.displayedChild = 1
        animateFabArrowForPage(1)
    }

    private fun openPageOne() {
        // Already on page one: returns with nothing changed.
        if (viewBinding.pageFlipper.displayedChild == 0) return
        pageToLeftIn?.reset()
        pageToLeftOut?.reset()
        viewBinding.pageFlipper.inAnimation = pageToLeftIn
        viewBinding.pageFlipper.outAnimation = pageToLeftOut
        viewBinding.pageFlipper.displayedChild = 0
        animateFabArrowForPage(0)
    }

    /**
     * The round button turns to 90 degrees on page one and back to 0 on page two. Cancelling first
     * stops a rotation still running from a quick earlier flip, so the new one starts from the
     * current angle.
     */
    private fun animateFabArrowForPage(pageIndex: Int) {
        val targetRotation = if (pageIndex == 0) 90f else 0f
        viewBinding.backToPageOneBtn.animate().cancel()
        viewBinding.backToPageOneBtn.animate()
            .rotation(targetRotation)
            .setDuration(280L)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .start()
    }

    /**
     * Moves only along x. The view is not held at the end offset afterwards, since fillAfter is
     * false.
     */
    private fun buildSlideAnimation(fromX: Float, toX: Float): TranslateAnimation {
        return TranslateAnimation(
            TranslateAnimation.RELATIVE_TO_SELF, fromX, TranslateAnimation.RELATIVE_TO_SELF, toX,
            TranslateAnimation.RELATIVE_TO_SELF, 0f, TranslateAnimation.RELATIVE_TO_SELF, 0f
        ).apply {
            duration = 220L
            interpolator = AccelerateDecelerateInterpolator()
            fillAfter = false
        }
    }


}
