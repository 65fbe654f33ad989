/*
 * Mutable data class of location strings, all defaulting to empty.
 */
package com.melretra.ccd.beans

data class LocationBean(
    var province: String = "",
    var city: String = "",
    var county: String = "",
    var street: String = "",
    var landmark: String = "",
    var meter: Int = 0,
    var placeName: String = "",
    var distance: String = ""
)
