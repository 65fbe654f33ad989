/*
 * Nests the product list two levels deep, so reaching it means data?.data; either level, and the
 * list itself, may be null.
 */
package com.melretra.ccd.beans

/** Membership goods list: data.data holds the products. */
data class ProductBean(
    var code: Int = 0,
    var message: String? = null,
    var data: Data? = null
) {
    data class Data(var data: List<Datas>? = null) {
        data class Datas(
            var id: Int = 0,
            var name: String? = null,
            var price: String? = null,
            var original_price: String? = null,
            var desc: String? = null
        )
    }
}
