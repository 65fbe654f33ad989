package com.melretra.ccd.beans

/** Plain server answer: code 1 means success, message explains a failure. */
data class BaseBean(
    var code: Int = 0,
    var message: String? = null
)
