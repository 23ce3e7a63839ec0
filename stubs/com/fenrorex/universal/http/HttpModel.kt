// Stand-in for the maker's universal library, which no registry serves: one shared OkHttpClient with
// defaults, so the JVM's proxy settings (http.proxyHost, http.proxyPort) apply.
package com.fenrorex.universal.http

import okhttp3.OkHttpClient

object HttpModel {
    private val client = OkHttpClient()
    fun getOkHttpClient(): OkHttpClient = client
    fun getOkHttpClientAsDebug(): OkHttpClient = client
}
