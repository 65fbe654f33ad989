package com.melretra.ccd.beans

/** Answer to a verification-code request. */
data class CodeBean(
    var code: Int = 0,
    var message: String? = null
)
