package com.melretra.ccd.beans

/** Order creation answer: data.order_no is the new order's number. */
data class OrderBean(
    var code: Int = 0,
    var message: String? = null,
    var data: Data? = null
) {
    data class Data(var order_no: String? = null)
}
