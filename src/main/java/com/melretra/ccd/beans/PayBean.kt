package com.melretra.ccd.beans

/** Payment start answer: data.sign is the signed order string for the Alipay SDK. */
data class PayBean(
    var code: Int = 0,
    var message: String? = null,
    var data: Data? = null
) {
    data class Data(var sign: String? = null)
}
