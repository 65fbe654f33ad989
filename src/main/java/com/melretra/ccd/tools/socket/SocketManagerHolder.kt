/*
 * Holds one optional SocketManager shared across the app.
 */
package com.melretra.ccd.tools.socket

object SocketManagerHolder {
    var socketManager: SocketManager? = null
}
