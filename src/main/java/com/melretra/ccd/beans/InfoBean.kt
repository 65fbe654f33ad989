/*
 * Every property has a default, so each level can be null and readers must check data and userinfo
 * before use.
 */
package com.melretra.ccd.beans

/** User info answer: data.userinfo holds the profile. */
data class InfoBean(
    var code: Int = 0,
    var message: String? = null,
    var data: Data? = null
) {
    data class Data(var userinfo: Userinfo? = null)

    data class Userinfo(
        var uuid: String? = null,
        var nickname: String? = null,
        var signature: String? = null,
        var avatar: String? = null
    )
}
