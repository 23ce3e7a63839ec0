/*
 * Runs each Config in a new Channel on the shared synthesis executor and keeps the latest one in
 * channel so it can be stopped. The iCallback adapter translates Channel events: onResult reads
 * the file into bytes for onMP3Audio and also passes the path to audioCallback, and onStop becomes
 * onFinished. Both callback fields are read each time an event fires, so replacing them affects
 * jobs already running.
 */
package com.fenrorex.oyun.synthesis

import android.content.Context
import com.fenrorex.universal.speech.ISynthesisCallback
import com.fenrorex.universal.speech.ITTSAudioCallback
import com.fenrorex.universal.thread.ExecutorManager
import com.fenrorex.universal.utils.FileUtils
import java.util.concurrent.ThreadPoolExecutor

class Synthesis(private val context: Context) {

    /**
     * Written on the executor thread and read by stopSynthesis from the caller's thread.
     */
    @Volatile private var channel: Channel? = null

    var callback: ISynthesisCallback? = null

    var audioCallback: ITTSAudioCallback? = null


    /**
     * Start speech synthesis request
     */
    fun startSynthesis(config: Config) {
        // Stops only a channel that has already been created; a job still queued on the executor
        // will still run.
        channel?.stop()
        putSynthesis(config)
    }

    /**
     * Runs a new channel for the config on the synthesis thread.
     */
    fun putSynthesis(config: Config) {
        getThread().execute {
            // The field is replaced before start(), which blocks, so stopSynthesis reaches the job
            // that is currently running.
            channel = Channel(context, config)
            channel?.iCallback = iCallback
            channel?.start()
        }
    }

    private val iCallback: ICallback = object : ICallback {
        override fun onStarted(sessionId: Int) {
            callback?.onStarted(sessionId)
        }

        override fun onResult(session: Int, filePath: String) {
            val data = FileUtils.fileToBytes(filePath)
            // If the file cannot be read, onMP3Audio is skipped, but audioCallback still receives
            // the path.
            data?.let {
                callback?.onMP3Audio(data)
            }
            audioCallback?.onTTSAudio(0, 1, filePath)
        }

        override fun onStop(session: Int) {
            callback?.onFinished()
        }

        override fun onError(session: Int, code: Int) {
            callback?.onError(session, code)
        }
    }

    fun stopSynthesis() {
        channel?.stop()
    }

    private fun getThread(): ThreadPoolExecutor {
        return ExecutorManager.build().synthesisThread
    }

}
