/*
 * Parameters for one Channel job; autoPlay defaults to playing the download.
 */
package com.fenrorex.oyun.synthesis

data class Config(val session: Int,
                       val langId: Int,
                       val autoPlay: Boolean = true,
                       val text: String)
