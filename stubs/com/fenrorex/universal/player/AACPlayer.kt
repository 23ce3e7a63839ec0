// Stand-in for the maker's universal library, which no registry serves. The audio device is not rebuilt:
// playing a file only reports that it started, then finished.
package com.fenrorex.universal.player

interface IPlayerCallback {
    fun onPlayerStarted(sessionId: Int)
    fun onPlayerFinished(sessionId: Int)
    fun onPlayerFailure(sessionId: Int, error: Int)
}

class AACPlayer {
    private var callback: IPlayerCallback? = null

    fun setCallback(callback: IPlayerCallback) {
        this.callback = callback
    }

    fun playByFile(sessionId: Int, path: String) {
        callback?.onPlayerStarted(sessionId)
        callback?.onPlayerFinished(sessionId)
    }

    // Playing ends at once here, so there is nothing left to stop.
    fun stop() {
    }
}
