/*
 * Mutable holder for an Int imageRes, optional title and content, and a nullable color that
 * defaults to 0.
 */
package com.melretra.ccd.beans

class FilterBean(
    var imageRes: Int = 0,
    var title: String? = null,
    var content: String? = null,
    var color: Int? = 0
)
