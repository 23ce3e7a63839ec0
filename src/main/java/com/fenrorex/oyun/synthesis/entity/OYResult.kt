/*
 * Mutable holder for the service's reply, with code and data both starting null.
 */
package com.fenrorex.oyun.synthesis.entity

/**
 * Answer of the speech synthesis service; data is the address of the MP3 on success ("0000")
 */
class OYResult {
    var code: String? = null
    var data: String? = null
}
