/*
 * Events a Channel reports: playback start, downloaded file path, end, and numeric error code.
 */
package com.fenrorex.oyun.synthesis

interface ICallback {
    fun onStarted(sessionId: Int)
    fun onResult(session: Int, filePath: String)
    fun onStop(session: Int)
    fun onError(session: Int, code: Int)

}
