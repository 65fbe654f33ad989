/*
 * Data class holding a Long code, a msg and a status, all required with no defaults.
 */
package com.melretra.ccd.beans

data class NewNameBean(
    var code: Long,
    var msg: String,
    var status: String
)
