package com.melretra.ccd.beans

/** VIP or order status answer: data is true when paid. */
data class OrderVipBean(
    var code: Int = 0,
    var message: String? = null,
    var data: Boolean? = null
)
