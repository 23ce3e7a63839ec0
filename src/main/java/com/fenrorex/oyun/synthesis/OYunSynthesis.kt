/*
 * Adapts ISynthesis to Synthesis by turning each SynthesisData into a Config and passing the
 * callbacks through. The setters return this so calls can be chained. isAutoPlay is read only when
 * a Config is built, so it has to be set before putSynthesis or startSynthesis to affect that job.
 * Both of those return true straight away because the work is only queued, and destroy() just
 * stops the current channel.
 */
package com.fenrorex.oyun.synthesis

import android.content.Context
import com.fenrorex.universal.speech.ISynthesis
import com.fenrorex.universal.speech.ISynthesisCallback
import com.fenrorex.universal.speech.ITTSAudioCallback
import com.fenrorex.universal.speech.SynthesisData

class OYunSynthesis constructor(private val context: Context) : ISynthesis {
    private var mSynthesis = Synthesis(context)
    private var isAutoPlay = true
    private var isAutoClear = false

    init {
        // Deleting the cache at construction removes files from earlier sessions before any
        // channel writes a new one.
        Constants.cleanCache()
    }

    override fun autoCleanPlay(isAutoClear: Boolean) : ISynthesis{
        this.isAutoClear = isAutoClear
        return this
    }

    override fun autoPlay(isPlay: Boolean) : ISynthesis{
        isAutoPlay = isPlay
        return this
    }

    override fun callback(callback: ISynthesisCallback) : ISynthesis{
        mSynthesis.callback = callback
        return this
    }

    override fun destroy() {
        stopSynthesis()
    }

    override fun putSynthesis(data: SynthesisData) : Boolean{
        mSynthesis.putSynthesis(toConfig(data))
        return true
    }

    /**
     * Unlike putSynthesis, this first stops the running channel.
     */
    override fun startSynthesis(data: SynthesisData) : Boolean{
        mSynthesis.startSynthesis(toConfig(data))
        return true
    }

    override fun stopSynthesis() {
        mSynthesis.stopSynthesis()
    }

    override fun ttsAudioCallback(callback: ITTSAudioCallback) : ISynthesis {
        mSynthesis.audioCallback = callback
        return this
    }


    private fun toConfig(data: SynthesisData): Config {
        return Config(data.sessionId, data.language.id, isAutoPlay, data.text)
    }

}
