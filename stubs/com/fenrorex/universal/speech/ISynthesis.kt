// Stand-in for the host app's speech types, which no registry serves.
package com.fenrorex.universal.speech

interface ISynthesis {
    fun autoCleanPlay(isAutoClear: Boolean): ISynthesis
    fun autoPlay(isPlay: Boolean): ISynthesis
    fun callback(callback: ISynthesisCallback): ISynthesis
    fun destroy()
    fun putSynthesis(data: SynthesisData): Boolean
    fun startSynthesis(data: SynthesisData): Boolean
    fun stopSynthesis()
    fun ttsAudioCallback(callback: ITTSAudioCallback): ISynthesis
}

interface ISynthesisCallback {
    fun onStarted(sessionId: Int)
    fun onMP3Audio(data: ByteArray)
    fun onFinished()
    fun onError(sessionId: Int, code: Int)
}

interface ITTSAudioCallback {
    fun onTTSAudio(index: Int, count: Int, filePath: String)
}

enum class Language(val id: Int) { MONGOLIAN(0) }

class SynthesisData(val sessionId: Int, val language: Language, val text: String)
