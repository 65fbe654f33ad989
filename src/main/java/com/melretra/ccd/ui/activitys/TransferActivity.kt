/*
 * Shows a detail screen for one item picked elsewhere by passing that item's view id in the
 * intent. routeById turns the id into a string key, and goToPage turns the key into a title and a
 * background image. onBaseCreate does this after registering the activity and setting up the bars.
 * It then reads a stored boolean flag that decides whether the proClick control is shown and what
 * tapping it does: a short toast, or opening PayActivity. viewBinding is filled in getLayoutId and
 * read by every later method, so those methods depend on getLayoutId having run first.
 */
package com.melretra.ccd.ui.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.base.lib_base.LibBaseActivity
import com.base.lib_base.utils.SPUtil
import com.gyf.immersionbar.ImmersionBar
import com.melretra.ccd.R
import com.melretra.ccd.databinding.ActTransferLayoutBinding
import com.melretra.ccd.tools.ActivityManager
import com.melretra.ccd.tools.ToastUtil

class TransferActivity : LibBaseActivity() {
    /**
     * This is a lateinit property, so reading it before getLayoutId assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewBinding: ActTransferLayoutBinding

    companion object {
        private const val EXTRA_ID = "ID"
        /**
         * The id should be one of the R.id values that routeById lists; any other value makes the
         * screen show a toast and close right away.
         */
        fun startActivity(context: Context, id: Int) {
            val intent = Intent(context, TransferActivity::class.java)
            intent.putExtra(EXTRA_ID, id)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): View {
        viewBinding = ActTransferLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }

    override fun onBaseCreate(savedInstanceState: Bundle?) {
        ActivityManager.addActivity(this)
        ImmersionBar.with(this).init()

        viewBinding.closeBtn.setOnClickListener {
            finish()
        }


        // If the extra is absent, this falls back to -1, and that value then goes through
        // routeById like any other id.
        val idVal = intent.getIntExtra(EXTRA_ID, -1)
        // finish() inside routeById does not return from this method, so the pay flag and the
        // click listener below are still set up for an id that is not supported.
        routeById(idVal)
        // Defaults to false when nothing is stored, so the proClick control is visible and opens
        // PayActivity.
        val payStatus = SPUtil.getBoolean(mContext, "pay_status", "pay_status_key", false)
        // payStatus is read once and captured by the listener, so a change to the stored flag
        // shows up only when the activity is created again.
        if (payStatus) {
            viewBinding.proClick.visibility = View.GONE
        } else {
            viewBinding.proClick.visibility = View.VISIBLE
        }
        viewBinding.proClick.setOnClickListener {
            if (payStatus) {
                ToastUtil.showShort(mContext, "您已经是尊贵的会员用户")
            } else {
                PayActivity.startActivity(mContext)
            }
        }

    }

    /**
     * Works in two steps: the view id picks a key, and goToPage maps the key to the UI. For
     * example, R.id.itemKino gives "item_kino", which sets the title "#Kino" and the image
     * dyg_image_1.
     */
    private fun routeById(itemId: Int) {
        when (itemId) {
            R.id.itemVClassic -> goToPage("item_v_classic")
            R.id.itemOriginalV -> goToPage("item_original_v")
            R.id.itemDCR -> goToPage("item_dcr")
            R.id.itemSlideP -> goToPage("item_slide_p")
            R.id.itemVFunS -> goToPage("item_v_funs")
            R.id.itemKino -> goToPage("item_kino")
            R.id.itemPolaroid -> goToPage("item_polaroid")
            R.id.itemCcdR -> goToPage("item_ccd_r")
            R.id.itemSClassic -> goToPage("item_s_classic")
            R.id.itemGrF -> goToPage("item_gr_f")
            R.id.itemCpm35 -> goToPage("item_cpm35")
            R.id.itemCollage -> goToPage("item_collage")
            R.id.itemInstSQC -> goToPage("item_inst_sqc")
            R.id.itemDSlide -> goToPage("item_d_slide")
            R.id.itemS67 -> goToPage("item_s67")
            R.id.itemDFuns -> goToPage("item_d_funs")
            R.id.itemDQS -> goToPage("item_dqs")
            R.id.itemHOGA -> goToPage("item_hoga")
            else -> {
                // The toast shows the raw integer id, which helps trace which caller passed a
                // value that is not mapped.
                Toast.makeText(this, "Unsupported item id: $itemId", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    /**
     * Each of the 18 keys that routeById produces has a matching branch here. A key with no branch
     * would leave the title and image as the layout defines them.
     */
    private fun goToPage(pageKey: String) {
        // The branches match distinct string literals, so their order does not affect the result.
        when (pageKey) {
            "item_gr_f" -> {
                viewBinding.topTitleTv.text = "#GR F"
                viewBinding.backGroundImage.setImageResource(R.drawable.fgjplj_image_1)
            }

            "item_hoga" -> {
                viewBinding.topTitleTv.text = "#HOGA"
                viewBinding.backGroundImage.setImageResource(R.drawable.yy_image_1)
            }

            "item_kino" -> {
                viewBinding.topTitleTv.text = "#Kino"
                viewBinding.backGroundImage.setImageResource(R.drawable.dyg_image_1)
            }

            "item_ccd_r" -> {
                viewBinding.topTitleTv.text = "#CCD R"
                viewBinding.backGroundImage.setImageResource(R.drawable.ccdr_image)
            }

            "item_cpm35" -> {
                viewBinding.topTitleTv.text = "#CPM35"
                viewBinding.backGroundImage.setImageResource(R.drawable.mm35jp_image)
            }

            "item_d_funs" -> {
                viewBinding.topTitleTv.text = "#D Funs"
                viewBinding.backGroundImage.setImageResource(R.drawable.qwpz_image_1)
            }

            "item_v_classic" -> {
                viewBinding.topTitleTv.text = "#V Classic"
                viewBinding.backGroundImage.setImageResource(R.drawable.fg_image)

            }

            "item_collage" -> {
                viewBinding.topTitleTv.text = "#Collage"
                viewBinding.backGroundImage.setImageResource(R.drawable.ptlp_image_1)
            }

            "item_v_funs" -> {
                viewBinding.topTitleTv.text = "#V FunS"
                viewBinding.backGroundImage.setImageResource(R.drawable.qw_image)
            }

            "item_d_slide" -> {
                viewBinding.topTitleTv.text = "#D Slide"
                viewBinding.backGroundImage.setImageResource(R.drawable.ppt_image)
            }

            "item_s_classic" -> {
                viewBinding.topTitleTv.text = "#S Classic"
                viewBinding.backGroundImage.setImageResource(R.drawable.jdjp_image_1)
            }

            "item_slide_p" -> {
                viewBinding.topTitleTv.text = "#Slide P"
                viewBinding.backGroundImage.setImageResource(R.drawable.fx_image_1)
            }

            "item_polaroid" -> {
                viewBinding.topTitleTv.text = "#Polaroid"
                viewBinding.backGroundImage.setImageResource(R.drawable.pld_image_1)
            }

            "item_inst_sqc" -> {
                viewBinding.topTitleTv.text = "#Inst SQC"
                viewBinding.backGroundImage.setImageResource(R.drawable.fxkp_image_1)
            }

            "item_dcr" -> {
                viewBinding.topTitleTv.text = "#DCR"
                viewBinding.backGroundImage.setImageResource(R.drawable.sm_image)
            }

            "item_dqs" -> {
                viewBinding.topTitleTv.text = "#DQS"
                viewBinding.backGroundImage.setImageResource(R.drawable.gpzfgjp_image)
            }

            "item_s67" -> {
                viewBinding.topTitleTv.text = "#S 67"
                viewBinding.backGroundImage.setImageResource(R.drawable.fgrx_image_1)
            }

            "item_original_v" -> {
                viewBinding.topTitleTv.text = "#Original V"
                viewBinding.backGroundImage.setImageResource(R.drawable.ys_image_1)
            }
        }
    }

}
