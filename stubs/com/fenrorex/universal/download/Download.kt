// Stand-in for the maker's universal library, which no registry serves: downloads a url into a file with
// HttpModel's client, on the calling thread, and reports to the info's listener.
package com.fenrorex.universal.download

import com.fenrorex.universal.http.HttpModel
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Request

interface DownloadListener {
    fun onStarted(id: Long)
    fun onProgress(id: Long, readBytes: Long, totalBytes: Long)
    fun onStoped(id: Long)
    fun onNext(id: Long, info: Downinfo)
    fun onCompleted(id: Long)
    fun onError(id: Long, e: Throwable)
}

class Downinfo(val id: Long, val url: String, val savePath: String, readBytes: Long, totalBytes: Long,
               state: Int, createTime: Long, updateTime: Long, tag: Any?, val listener: DownloadListener)

class Download {
    private var call: Call? = null

    fun start(info: Downinfo) {
        try {
            call = HttpModel.getOkHttpClient().newCall(Request.Builder().url(info.url).build())
            call!!.execute().use { response ->
                if (!response.isSuccessful) throw IOException("download failure, code : ${response.code()}")
                info.listener.onStarted(info.id)
                val bytes = response.body()!!.bytes()
                File(info.savePath).writeBytes(bytes)
                info.listener.onProgress(info.id, bytes.size.toLong(), bytes.size.toLong())
            }
        } catch (e: Exception) {
            info.listener.onError(info.id, e)
            return
        }
        info.listener.onCompleted(info.id)
    }

    fun stop(info: Downinfo) {
        call?.cancel()
        info.listener.onStoped(info.id)
    }

    companion object {
        fun build() = Download()
    }
}
