package com.melretra.ccd.beans

/** Playable materials; isCheckPlay marks the one being played. */
data class PlayDetailBean(
    var materials: List<MaterialsBean>? = null
) {
    data class MaterialsBean(
        var url: String? = null,
        var isCheckPlay: Boolean = false
    )
}
