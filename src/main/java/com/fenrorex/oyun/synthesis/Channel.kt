/*
 * Runs one text-to-speech job. It posts the configured text as JSON to the synthesis endpoint,
 * blocking the calling thread, and on a "0000" reply downloads the returned URL into a timestamped
 * file in the synthesis cache. When the download completes, it either plays the file through
 * AACPlayer, whose callbacks are forwarded to iCallback, or reports the path with onResult
 * followed by onStop. stop() sets isCancel and then cancels the HTTP call, the player and the
 * download. Every error goes through onError, which stays silent once cancelled, and iCallback
 * must be set before start() to receive anything.
 */
package com.fenrorex.oyun.synthesis

import android.content.Context
import com.fenrorex.logger.Logger
import com.fenrorex.oyun.synthesis.entity.OYRequest
import com.fenrorex.oyun.synthesis.entity.OYResult
import com.fenrorex.universal.download.Downinfo
import com.fenrorex.universal.download.Download
import com.fenrorex.universal.download.DownloadListener
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.http.HttpModel
import com.fenrorex.universal.player.AACPlayer
import com.fenrorex.universal.player.IPlayerCallback
import java.io.File
import java.util.UUID
import okhttp3.Call
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Each instance handles a single job: filePath is fixed at construction and isCancel is never
 * reset, so a stopped channel reports nothing more.
 */
class Channel(context: Context, val config: Config) {

    var iCallback: ICallback? = null
    private var download: Download? = null
    private var downinfo: Downinfo? = null
    private var call: Call? = null
    /**
     * stop() writes this from a different thread than the one running start() and the download
     * listener, so it must be volatile for them to see the change.
     */
    @Volatile private var isCancel = false
    /**
     * Computed once, so the download target and the path later played or reported are always the
     * same file.
     */
    private var filePath = Constants.getCachePath() + "/" + System.currentTimeMillis() + ".mp3"
    private var player: AACPlayer? = null

    init {
        player = AACPlayer()
        // Player failures go through onError, so they are suppressed after stop() like every other
        // error.
        player?.setCallback(object : IPlayerCallback{
            override fun onPlayerStarted(sessionId: Int) {
                iCallback?.onStarted(sessionId)
            }

            override fun onPlayerFinished(sessionId: Int) {
                iCallback?.onStop(sessionId)
            }

            override fun onPlayerFailure(sessionId: Int, error: Int) {
                onError(error)
            }
        })
    }

    /**
     * Start speech synthesis request
     */
    fun start() {
        Logger.i("start synthesis")

        var request = OYRequest();
        request.pid = "YOUR_PID"
        request.inputStr = config.text
        request.format = 2

        val json = GsonFactory.getGson().toJson(request)
        val body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json)

        val httpRequest = Request.Builder()
                .url(Constants.URL)
                .post(body)
                .build();

        try{
            // The call is stored before execute() so that stop() on another thread can cancel it.
            // A cancelled execute() throws, and the catch below reports 1007, which onError
            // swallows because isCancel is already true.
            call = HttpModel.getOkHttpClient().newCall(httpRequest)

            val response = call?.execute()
            // The body is parsed only on HTTP 200.
            if (response?.code() == 200) {
                val result = response?.body()?.string();
                result?.let {
                    val entity = GsonFactory.getGson().fromJson(result, OYResult::class.java)
                    // On "0000", data holds the URL to download. Any other code is parsed to an
                    // int, so "1002" is reported as 1002 and a non-numeric code such as "E1" as
                    // -1.
                    when(entity.code) {
                        "0000" -> {
                            entity.data?.let {
                                download(it)
                            }
                        }
                        else ->{
                            // a missing code throws here and is reported as 1007
                            onError(toInt(entity.code!!))
                        }
                    }
                }
            }else{
                val code = response?.code()
                Logger.w("response failure, code : $code")
                // The body was not consumed on this path, so the response is closed here to
                // release the connection.
                response?.close()
                onError(code ?: -1)
            }
        } catch (e: Exception) {
            // Network, JSON parsing and cancellation failures all end up here as code 1007.
            e.printStackTrace()
            onError(1007);
        }
    }

    /**
     * Stop speech synthesis request
     */
    fun stop() {
        try {
            // The flag is set before anything is cancelled, so the error or completion callbacks
            // those cancellations trigger are dropped.
            isCancel = true
            call?.cancel()
            player?.stop()
            // Both fields stay null until download() has run, so stopping before a successful
            // response skips this step.
            if (downinfo != null && download != null) {
                download?.stop(downinfo!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun download(url: String) {
        // The listener is attached here, so completion and failure of this download reach the
        // handlers below.
        downinfo = Downinfo(0, url, filePath, 0, 0, 0, 0, 0, null, listener)
        download = Download.build()
        download?.start(downinfo!!)
    }

    /**
     * Only completion and error lead to any action; the other events are ignored.
     */
    private val listener: DownloadListener = object : DownloadListener {
        override fun onStarted(id: Long) {
        }

        override fun onProgress(id: Long, readBytes: Long, totalBytes: Long) {
        }

        override fun onStoped(id: Long) {
        }

        override fun onNext(id: Long, info: Downinfo) {}
        override fun onCompleted(id: Long) {
            // A cancelled job neither plays nor reports a result.
            if (isCancel) return
            if (config.autoPlay) {
                val file = File(filePath);
                // If the file is missing after a "completed" download, 5010 is reported instead of
                // playing.
                if (file.exists()) {
                    // Start and end of playback come back through the player callback as onStarted
                    // and onStop.
                    player?.playByFile(config.session, filePath)
                } else {
                    this@Channel.onError(5010)
                }
            } else {
                // Without autoplay, the result comes first and then the stop; Synthesis turns
                // these into audio bytes and onFinished.
                iCallback?.onResult(config.session, filePath);
                iCallback?.onStop(config.session)
            }
        }

        override fun onError(id: Long, e: Throwable) {
            this@Channel.onError(1007)
        }
    }

    /**
     * Returns -1 for text that is not an integer instead of throwing.
     */
    private fun toInt(text: String): Int {
        return try {
            Integer.parseInt(text)
        } catch (e: Exception) {
            e.printStackTrace()
            -1
        }
    }


    /**
     * All error paths of the channel pass through here, so one check of isCancel silences them
     * after stop().
     */
    private fun onError(code: Int) {
        if (!isCancel) {
            iCallback?.onError(config.session, code)
        }
    }

    /**
     * Builds a key=value string joined by "&" from pid, sign, timestamp and nonce and logs it. It
     * then posts a fixed form request through the debug client and logs the reply.
     */
    private fun debugSynthesis(text: String) {
        val timestamp = System.currentTimeMillis().toString()
        val nonce = UUID.randomUUID().toString();

        var buffer = StringBuilder()
        val params: MutableMap<String, String> = LinkedHashMap()
        params["pid"] = "YOUR_PID"
        params["sign"] = "YOUR_SIGN"
        params["timestamp"] = timestamp
        params["nonce"] = nonce
        var first = true;
        // Keys are sorted alphabetically, giving "nonce=…&pid=…&sign=…&timestamp=…" whatever the
        // insertion order.
        for (key in params.keys.toTypedArray().sortedArray()) {
            if (first) {
                first = false;
            } else {
                buffer.append("&")
            }
            buffer.append(key)
                    .append("=")
                    .append(params[key])
        }
        Logger.i("buffer : $buffer")

        val body = FormBody.Builder()
                .add("pid", "YOUR_PID")
                .add("inputStr", "\u1831\u1827\u1828\u1835\u1827\u1828 \u1823\u1837\u1823\u1835\u1824")
                .add("format", "2")
                .add("tone", "5")
                .build()

        val request = Request.Builder()
                .url(Constants.URL)
                .post(body)
                .build();

        val client = HttpModel.getOkHttpClientAsDebug()
        val call = client.newCall(request)

        // Runs synchronously on the caller's thread.
        val response = call.execute()
        when(response.code()){
            200 ->{
                val result = response.body()?.string()
                Logger.i("result : $result")
            }
            else -> Logger.w("response failure, code : ${response.code()}")
        }
        response.close()

    }
}
