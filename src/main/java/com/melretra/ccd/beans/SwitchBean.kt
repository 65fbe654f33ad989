package com.melretra.ccd.beans

/** Pay switch answer: data[0] gives the server's version and pay_switch (1 = on). */
data class SwitchBean(
    var code: Int = 0,
    var message: String? = null,
    var data: List<Item>? = null
) {
    data class Item(
        var version: String? = null,
        var pay_switch: Int = 0
    )
}
