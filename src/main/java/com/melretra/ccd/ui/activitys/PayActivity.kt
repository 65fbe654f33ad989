/*
 * Shows two products loaded from the server, lets the user pick one, creates an order, pays for it
 * through Alipay and then asks the server whether the order was paid. Data flows from
 * getProductList into priceList, then bindProductInfo, then selectPriceOption, which copies the
 * chosen product id into payStatus. Tapping pay runs toOrder, then toPay, then PayTask.payV2, then
 * isPay and finally queryPay. The order number is stored in SPUtil under "order"/"order_key" and
 * read back by isPay. The paid flag is written under "pay_status"/"pay_status_key" by queryPay and
 * queryVIP.
 */
package com.melretra.ccd.ui.activitys

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.alipay.sdk.app.PayTask
import com.apkfuns.logutils.LogUtils
import com.base.lib_base.LibBaseActivity
import com.base.lib_base.utils.SPUtil
import com.gyf.immersionbar.ImmersionBar
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.melretra.ccd.R
import com.melretra.ccd.beans.OrderBean
import com.melretra.ccd.beans.OrderVipBean
import com.melretra.ccd.beans.PayBean
import com.melretra.ccd.beans.ProductBean
import com.melretra.ccd.databinding.ActPayLayoutBinding
import com.melretra.ccd.net.ObserverResult
import com.melretra.ccd.net.RequestClient
import com.melretra.ccd.tools.MathUtils
import com.melretra.ccd.tools.ToastUtil
import com.melretra.ccd.tools.dialog.PopUpDialog
import com.melretra.ccd.tools.pay.PayResult
import com.zyao89.view.zloading.ZLoadingDialog
import com.zyao89.view.zloading.Z_TYPE
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.FormBody

class PayActivity : LibBaseActivity() {
    private lateinit var viewBinding: ActPayLayoutBinding
    /**
     * Id of the selected product, sent as goods_id in toOrder; it stays 0 until the product list
     * loads and a selection is applied, so paying before that sends "0".
     */
    private var payStatus = 0
    /**
     * Sent as the "type" field of the pay request and never changed in this class.
     */
    private var type = "2"
    private var wxApi: IWXAPI? = null
    /**
     * Kept so bindProductInfo can reapply the user's choice once the products arrive.
     */
    private var selectedProductIndex = 0
    /**
     * Filled only when the server returns at least two products; bindProductInfo reads indices 0
     * and 1 directly.
     */
    private var priceList = arrayListOf<ProductBean.Data.Datas>()
    /**
     * Shown when the user confirms payment in isPay and cancelled when queryPay gets a result.
     */
    var loadDialog: ZLoadingDialog? = null
    /**
     * The product request is asynchronous and its result is delivered on the main thread, so
     * bindProductInfo runs after initView has set up the views.
     */
    override fun onBaseCreate(savedInstanceState: Bundle?) {
        getProductList()
        initView()
    }

    private fun initView() {
        ImmersionBar.with(this).init()
        initLoadingDialog()
        viewBinding.backClick.setOnClickListener {
            finish()
        }
        viewBinding.payPrivacyClick.setOnClickListener {
            PayProtocolActivity.startActivity(mContext)
        }
        viewBinding.toPayClick.setOnClickListener {
            toOrder()
        }
        viewBinding.privacyClick.setOnClickListener {
            PrivacyActivity.startActivity(mContext, 0)
        }
        viewBinding.restoreClick.setOnClickListener {
            queryVIP()
        }
        viewBinding.priceLayout1.setOnClickListener {
            selectPriceOption(0)
        }
        viewBinding.priceLayout2.setOnClickListener {
            selectPriceOption(1)
        }
    }

    private fun initLoadingDialog() {
        loadDialog = ZLoadingDialog(mContext)
            .setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)
            .setLoadingColor(Color.BLACK)
            .setHintText("加载中..")
            .setHintTextColor(Color.BLACK)
        // Touches outside the dialog do not close it, so it stays up while the payment query is
        // pending.
        loadDialog?.setCanceledOnTouchOutside(false)
    }
    /**
     * Applies selection state for index 0 or 1. For index 1, isFirst is false: layout1 gets
     * pay_item_2_image, layout2 gets pay_item_image, vipImage2 shows, card 2 gets the pay_* colors
     * and card 1 turns white. If priceList is still empty, payStatus keeps its old value.
     */
    private fun selectPriceOption(index: Int) {
        selectedProductIndex = index
        priceList.getOrNull(index)?.let {
            payStatus = it.id
        }
        val isFirst = index == 0
        viewBinding.priceLayout1.setBackgroundResource(
            if (isFirst) R.drawable.pay_item_image else R.drawable.pay_item_2_image
        )
        viewBinding.priceLayout2.setBackgroundResource(
            if (isFirst) R.drawable.pay_item_2_image else R.drawable.pay_item_image
        )
        viewBinding.vipImage1.visibility = if (isFirst) View.VISIBLE else View.GONE
        viewBinding.vipImage2.visibility = if (isFirst) View.GONE else View.VISIBLE
        applyPriceItemTextColors(true, isFirst)
        applyPriceItemTextColors(false, !isFirst)
    }

    /**
     * isFirst chooses which card's five text views are painted; selected chooses the pay_* colors,
     * otherwise all five are white.
     */
    private fun applyPriceItemTextColors(isFirst: Boolean, selected: Boolean) {
        val titleColor = getColorCompat(if (selected) R.color.pay_title_color else R.color.white)
        val contentColor = getColorCompat(if (selected) R.color.pay_content_color else R.color.white)
        val oldPriceColor = getColorCompat(if (selected) R.color.pay_old_price_color else R.color.white)
        val priceColor = getColorCompat(if (selected) R.color.pay_price_color else R.color.white)

        if (isFirst) {
            viewBinding.commodityTitle1.setTextColor(titleColor)
            viewBinding.symbolText1.setTextColor(titleColor)
            viewBinding.priceContentText1.setTextColor(contentColor)
            viewBinding.oldPrice1.setTextColor(oldPriceColor)
            viewBinding.priceText1.setTextColor(priceColor)
        } else {
            viewBinding.commodityTitle2.setTextColor(titleColor)
            viewBinding.symbolText2.setTextColor(titleColor)
            viewBinding.priceContentText2.setTextColor(contentColor)
            viewBinding.oldPrice2.setTextColor(oldPriceColor)
            viewBinding.priceText2.setTextColor(priceColor)
        }
    }

    private fun getColorCompat(colorResId: Int): Int {
        return ContextCompat.getColor(mContext, colorResId)
    }

    /**
     * A response with code 1 and data true marks the user as paid. Every other response shows the
     * same "no membership" toast, and errors are ignored.
     */
    private fun queryVIP() {
        // Uses the stored uuid when present, unlike toOrder and queryPay, which always use
        // MathUtils.getBlueId.
        RequestClient.getApiInstance().queryVip("YOUR_APP_ID", getCurrentUuid())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ObserverResult<OrderVipBean>() {
                override fun onResult(result: OrderVipBean) {
                    if (result.code == 1) {
                        if (result.data == true) {
                            SPUtil.save(mContext, "pay_status", "pay_status_key", result.data)
                            ToastUtil.showShort(mContext, "您的会员权益已恢复")
                        } else {
                            ToastUtil.showShort(mContext, "暂无会员资格，请联系人工")
                        }
                    } else {
                        ToastUtil.showShort(mContext, "暂无会员资格，请联系人工")
                    }
                }

                override fun onError(e: Throwable) {
                }

            })
    }

    /**
     * Registers the WeChat API and requests the product list. A non-1 code changes nothing, and
     * fewer than two products only shows a toast, leaving the previous list in place.
     */
    private fun getProductList() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID")
        wxApi?.registerApp("YOUR_WX_APP_ID")
        RequestClient.getApiInstance().product("YOUR_APP_ID", "1")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ObserverResult<ProductBean>() {
                override fun onResult(result: ProductBean) {
                    if (result.code == 1) {
                        // A null data object is treated as an empty list, so it falls into the
                        // "fewer than two" branch.
                        val datas = result.data?.data ?: emptyList()
                        if (datas.size < 2) {
                            ToastUtil.showShort(mContext, "商品信息异常，请稍后重试")
                            return
                        }
                        priceList.clear()
                        priceList.addAll(datas)
                        bindProductInfo()
                    }
                }

            })
    }

    /**
     * Requires priceList to have at least two entries, which getProductList checks before calling
     * this.
     */
    private fun bindProductInfo() {
        val firstProduct = priceList[0]
        val secondProduct = priceList[1]
        viewBinding.commodityTitle1.text = firstProduct.name
        viewBinding.priceText1.text = firstProduct.price
        viewBinding.oldPrice1.text = firstProduct.original_price
        // Strikes through the original price so it reads as the pre-discount amount.
        viewBinding.oldPrice1.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        viewBinding.priceContentText1.text = firstProduct.desc

        viewBinding.commodityTitle2.text = secondProduct.name
        viewBinding.priceText2.text = secondProduct.price
        viewBinding.oldPrice2.text = secondProduct.original_price
        viewBinding.oldPrice2.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        viewBinding.priceContentText2.text = secondProduct.desc

        // Reapplies the remembered selection, so payStatus takes the real product id and the card
        // colors match the new text.
        selectPriceOption(selectedProductIndex)
    }

    /**
     * The order number is saved to SPUtil before paying because isPay reads it from there rather
     * than taking it as a parameter. A blank order_no stops the flow with a toast.
     */
    private fun toOrder() {
        val body = FormBody.Builder().add("goods_id", payStatus.toString())
            .add("uuid", MathUtils.getBlueId(mContext))
            .add("app_id", "YOUR_APP_ID")
            .build()
        RequestClient.getApiInstance().toPayOrder(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ObserverResult<OrderBean>() {
                override fun onResult(result: OrderBean) {
                    if (result.code == 1) {
                        val orderId = result.data?.order_no ?: ""
                        if (orderId.isBlank()) {
                            ToastUtil.showShort(mContext, "下单失败，请重试")
                            return
                        }
                        SPUtil.save(mContext, "order", "order_key", orderId)
                        LogUtils.e("orderId=" + orderId)
                        toPay(orderId)
                    } else {
                        // Falls back to a generic message when the server gives none.
                        ToastUtil.showShort(mContext, result.message ?: "下单失败，请重试")
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtil.showShort(mContext, "下单失败,请重试.." + e.message)
                }

            })
    }

    /**
     * Asks the server for the signed payment string for orderId. The response's data.sign is
     * passed to payV2 as the Alipay order string.
     */
    private fun toPay(orderId: String) {
        val body = FormBody.Builder().add("type", type)
            .add("order_no", orderId)
            .build()
        RequestClient.getApiInstance().toPay(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ObserverResult<PayBean>() {
                override fun onResult(result: PayBean) {
                    if (result.code == 1) {
                        val data = result.data
                        if (null == data) {
                            ToastUtil.showShort(mContext, "支付信息异常，请重试")
                            return
                        }
                        // The Alipay SDK call blocks, so it runs off the main thread
                        lifecycleScope.launch(Dispatchers.IO) {
                            val alipay = PayTask(this@PayActivity)
                            // The second argument makes the Alipay SDK show its own loading
                            // indicator while the payment runs.
                            val result = alipay.payV2(data.sign, true)
                            // Switches back to the main thread because isPay shows a dialog.
                            lifecycleScope.launch(Dispatchers.Main) {
                                val payResult = PayResult(result)
                                // The !! throws if PayResult yields a null status.
                                val resultStatus = payResult.resultStatus!!
                                // Any non-blank status leads to isPay, including cancel or failure
                                // codes. Whether the order is really paid is decided only by the
                                // later server query.
                                if (resultStatus.isNotBlank()) {
                                    isPay()
                                }
                            }
                        }
                    } else {
                        ToastUtil.showShort(mContext, result.message ?: "支付失败，请重试")
                    }
                }

                override fun onError(e: Throwable) {
                    ToastUtil.showShort(mContext, "支付失败,请重试.." + e.message)
                }

            })
    }

    /**
     * Does nothing if no order number has been saved. Otherwise it asks the user to confirm
     * payment, and confirming shows the loading dialog and starts queryPay. The saved order is not
     * cleared here, so every later call, including each onRestart, prompts again for the same
     * order.
     */
    internal fun isPay() {
        val order = SPUtil.getString(mContext, "order", "order_key")
        if (order.isNullOrBlank()) {
            return
        }
        val dialog =
            PopUpDialog.btmWrapLog(mContext, R.layout.popup_pay, Gravity.CENTER)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        dialog.findViewById<TextView>(R.id.okClick).setOnClickListener {
            dialog.cancel()
            loadDialog?.show()
            queryPay(order)
        }
        dialog.findViewById<TextView>(R.id.noClick).setOnClickListener {
            dialog.cancel()
        }
    }

    /**
     * Waits 5000 ms on the IO dispatcher before querying, to give the server time to record the
     * payment.
     */
    fun queryPay(order: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            delay(5000)
            // Identifies the device with MathUtils.getBlueId together with the order number saved
            // by toOrder.
            val body = FormBody.Builder().add("uuid", MathUtils.getBlueId(mContext))
                .add("app_id", "YOUR_APP_ID")
                .add("order_no", order)
                .build()
            RequestClient.getApiInstance().queryOrder(body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ObserverResult<OrderVipBean>() {
                    // Only data == true marks the user as paid; any other value leaves the stored
                    // flag unchanged. The loading dialog is cancelled in either case.
                    override fun onResult(result: OrderVipBean) {
                        LogUtils.e("result.data==" + result.data)
                        if (result.data == true) {
                            SPUtil.save(
                                mContext,
                                "pay_status",
                                "pay_status_key",
                                true
                            )
                        }
                        loadDialog?.cancel()
                    }

                    // Only logs the failure; the loading dialog is left as it is.
                    override fun onError(e: Throwable) {
                        LogUtils.e("查询失败.." + e.message)
                    }

                })
        }
    }
    /**
     * Prefers the uuid stored under "uuid"/"uuid_key" and falls back to MathUtils.getBlueId when
     * it is null or blank.
     */
    private fun getCurrentUuid(): String {
        val uuid = SPUtil.getString(mContext, "uuid", "uuid_key")
        return if (uuid.isNullOrBlank()) MathUtils.getBlueId(mContext) else uuid
    }
    companion object {
        /**
         * Starts the activity with no extras; it needs none, since it loads everything itself.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, PayActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Checks for a pending order each time the activity returns from being stopped.
     */
    override fun onRestart() {
        isPay()
        super.onRestart()
    }
    /**
     * Inflates the binding and assigns viewBinding. This must run before initView or any other
     * access to viewBinding, or the lateinit property throws.
     */
    override fun getLayoutId(): View {
        viewBinding = ActPayLayoutBinding.inflate(layoutInflater)
        return viewBinding.root
    }
}
