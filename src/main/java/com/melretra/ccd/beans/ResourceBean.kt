/*
 * Data class wrapping one mutable String field named img, with no default value.
 */
package com.melretra.ccd.beans

data class ResourceBean(
    var img: String
)
