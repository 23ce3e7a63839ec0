/*
 * Mutable holder for the request fields: pid and inputStr start null, format starts at zero.
 */
package com.fenrorex.oyun.synthesis.entity

/**
 * Body of the speech synthesis request, sent as JSON
 */
class OYRequest {
    var pid: String? = null
    var inputStr: String? = null
    var format: Int = 0
}
