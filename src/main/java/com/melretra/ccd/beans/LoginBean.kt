package com.melretra.ccd.beans

/** Login answer: the token to send as Authorization, and the user's uuid. */
data class LoginBean(
    var code: Int = 0,
    var message: String? = null,
    var data: Data? = null
) {
    data class Data(
        var token: String? = null,
        var userinfo: Userinfo? = null
    )

    data class Userinfo(var uuid: String? = null)
}
