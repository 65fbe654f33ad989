/*
 * Reports an item's mark status together with its list position.
 */
package com.melretra.ccd.tools

interface CorrespondenceCallback {
    fun itemCallBack(markStatus: Int,position: Int)
}
