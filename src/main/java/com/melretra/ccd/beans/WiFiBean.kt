/*
 * Plain mutable class pairing a name with an ip string, built only through its two-argument
 * constructor.
 */
package com.melretra.ccd.beans

class WiFiBean {

    var name: String
    var ip: String

    constructor(name: String, ip: String) {
        this.name = name
        this.ip = ip
    }
}
