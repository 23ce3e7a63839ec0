/*
 * Runs one synthesis end to end against the local TtsService stub and prints every callback, for
 * trying the library by hand from the command line. The stub is started first and the JVM's proxy
 * settings are pointed at its port, so the synthesis's HTTP requests reach it. The test then waits
 * on a latch that either the finished or the error callback releases, and stops the stub
 * afterwards.
 */
package com.fenrorex.oyun.synthesis

import com.fenrorex.universal.speech.ISynthesisCallback
import com.fenrorex.universal.speech.ITTSAudioCallback
import com.fenrorex.universal.speech.Language
import com.fenrorex.universal.speech.SynthesisData
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.TtsService

/**
 * The host app's part: mvn -B test -Dtest=Example -Dtext="..." -DautoPlay=false
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        val service = TtsService().start()
        // These proxy settings must be in place before startSynthesis, because that call is what
        // sends the first request.
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", "${service.port}")
        val done = CountDownLatch(1)
        OYunSynthesis(RuntimeEnvironment.getApplication())
            .autoPlay(System.getProperty("autoPlay") != "false")
            .callback(object : ISynthesisCallback {
                override fun onStarted(sessionId: Int) = println("started, session $sessionId")
                override fun onMP3Audio(data: ByteArray) = println("MP3: ${data.size} bytes")
                // Both onFinished and onError count the latch down, so the wait ends on either
                // outcome.
                override fun onFinished() = println("finished").also { done.countDown() }
                override fun onError(sessionId: Int, code: Int) = println("error, session $sessionId: $code").also { done.countDown() }
            })
            .ttsAudioCallback(object : ITTSAudioCallback {
                override fun onTTSAudio(index: Int, count: Int, filePath: String) = println("file: $filePath")
            })
            .startSynthesis(SynthesisData(1, Language.MONGOLIAN, System.getProperty("text") ?: "sain baina uu"))
        // The wait is capped at 30 seconds, and nothing is asserted, so the test passes on an
        // error or a timeout as well.
        done.await(30, TimeUnit.SECONDS)
        service.stop()
    }
}
