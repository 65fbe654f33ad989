/*
 * Data class wrapping a single mutable Int field named img, with no default.
 */
package com.melretra.ccd.beans

data class ImageBean(
    var img: Int
)
