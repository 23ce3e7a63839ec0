/*
 * Tests OYunSynthesis against the TtsService stub, reached through the JVM proxy settings. Each
 * callback turns into a string in one blocking queue. Each test then reads a fixed number of
 * entries and compares them, in order, with the strings it expects. To force failures or hold a
 * request open, bare() swaps in a server that gives a fixed reply and re-points the proxy at it.
 * After each test, both servers are stopped.
 */
package com.fenrorex.oyun.synthesis

import com.fenrorex.universal.http.HttpModel
import com.fenrorex.universal.speech.ISynthesis
import com.fenrorex.universal.speech.ISynthesisCallback
import com.fenrorex.universal.speech.ITTSAudioCallback
import com.fenrorex.universal.speech.Language
import com.fenrorex.universal.speech.SynthesisData
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.TtsService

@RunWith(RobolectricTestRunner::class)
class OYunSynthesisTest {
    /**
     * Callbacks arrive on threads other than the test thread, so the queue must be a blocking one;
     * next() polls it.
     */
    private val events = LinkedBlockingQueue<String>()
    /**
     * JUnit builds a fresh instance for every test method, so each test gets its own stub on a new
     * port.
     */
    private val service = TtsService().start()
    private var bare: HttpServer? = null

    init {
        // Setting the proxy in init means it is ready before any test builds a synthesis.
        proxy(service.port)
    }

    @After
    fun stop() {
        service.stop()
        bare?.stop(0)
    }

    private fun proxy(port: Int) {
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", "$port")
        // The shared client can keep pooled connections to the previous proxy port; evicting them
        // makes the next request connect to the port just set.
        HttpModel.getOkHttpClient().connectionPool().evictAll()
    }

    /** A service of the test's own: answers every request with the status and body given, once held is down. */
    private fun bare(status: Int, body: String, held: CountDownLatch? = null) {
        // Port 0 lets the system pick a free port, which is read back through address.port.
        bare = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // A cached pool gives each request its own thread, so a request held on the latch does
            // not stop a later one from being received and recorded.
            executor = Executors.newCachedThreadPool()
            createContext("/") { exchange ->
                events.put("request")
                held?.await(30, TimeUnit.SECONDS)
                // A length of -1 tells the server the reply has no body, which is what an empty
                // body needs.
                exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.length.toLong())
                exchange.responseBody.use { it.write(body.toByteArray()) }
            }
            start()
            // From this point every proxied request goes to this server instead of the TtsService
            // stub.
            proxy(address.port)
        }
    }

    /**
     * Every call builds a new OYunSynthesis, and creatingEmptiesCache shows that construction
     * clears the cache folder.
     */
    private fun synthesis(autoPlay: Boolean = true): ISynthesis =
        OYunSynthesis(RuntimeEnvironment.getApplication()).autoPlay(autoPlay)
            .callback(object : ISynthesisCallback {
                override fun onStarted(sessionId: Int) = events.put("started $sessionId")
                // The stub's "MP3" is the text's own bytes, so this entry carries the spoken text
                // back, for example "mp3 sain".
                override fun onMP3Audio(data: ByteArray) = events.put("mp3 ${String(data)}")
                override fun onFinished() = events.put("finished")
                override fun onError(sessionId: Int, code: Int) = events.put("error $sessionId $code")
            })
            .ttsAudioCallback(object : ITTSAudioCallback {
                override fun onTTSAudio(index: Int, count: Int, filePath: String) =
                    events.put("audio $index $count ${File(filePath).takeIf { it.isFile }?.parent}")
            })

    private fun data(session: Int, text: String) = SynthesisData(session, Language.MONGOLIAN, text)

    /**
     * A missing event comes back as null after 10 seconds, so an assertion fails instead of
     * hanging.
     */
    private fun next(count: Int) = List(count) { events.poll(10, TimeUnit.SECONDS) }

    @Test
    fun speaksText() {
        synthesis().startSynthesis(data(1, "sain"))
        // With autoPlay on, the text is played rather than handed back, so no mp3 or audio entry
        // appears between the two entries.
        assertEquals(listOf("started 1", "finished"), next(2))
    }

    @Test
    fun handsBackAudioWithoutPlaying() {
        synthesis(autoPlay = false).startSynthesis(data(1, "sain"))
        // Without playing, the bytes are handed back and reported as file 0 of 1 inside the cache
        // folder.
        assertEquals(listOf("mp3 sain", "audio 0 1 ${Constants.getCachePath()}", "finished"), next(3))
    }

    @Test
    fun queuedTextsRunInOrder() {
        val synthesis = synthesis(autoPlay = false)
        synthesis.putSynthesis(data(1, "one"))
        synthesis.putSynthesis(data(2, "two"))
        // Six entries are read, three for each text, and only the mp3 entries are compared, which
        // checks that the queued texts keep their order.
        assertEquals(listOf("mp3 one", "mp3 two"), next(6).filter { it.startsWith("mp3") })
    }

    @Test
    fun stopCancelsRequestInFlightWithoutError() {
        val held = CountDownLatch(1)
        // The held latch keeps this server from answering until the test releases it.
        bare(500, "", held)
        val synthesis = synthesis()
        synthesis.startSynthesis(data(1, "one"))
        assertEquals("request", next(1)[0])
        // The first request is still unanswered, so the second one can only arrive if this start
        // cancels the held call.
        synthesis.startSynthesis(data(2, "two"))
        // well before OkHttp's read timeout (10 s) would free the synthesis thread
        assertEquals("request", events.poll(5, TimeUnit.SECONDS))
        synthesis.destroy()
        held.countDown()
        // Once destroy has run, releasing the held answers must bring no callback and no new
        // request within one second.
        assertNull(events.poll(1, TimeUnit.SECONDS))
    }

    @Test
    fun failuresReportedWithCode() {
        // A blank text makes the stub answer code 4001, and that code is passed on as the error
        // code.
        synthesis().startSynthesis(data(1, " "))
        assertEquals("error 1 4001", next(1)[0])
        bare(503, "")
        synthesis().startSynthesis(data(2, "sain"))
        // An HTTP 503 reply is reported with the status itself as the error code.
        assertEquals(listOf("request", "error 2 503"), next(2))
        bare?.stop(0)
        synthesis().startSynthesis(data(3, "sain"))
        // The proxy still points at the stopped server's port, so the request cannot connect and
        // 1007 is reported.
        assertEquals("error 3 1007", next(1)[0])
        bare(200, """{"code":"0000","data":"http://127.0.0.1:1/0.mp3"}""")
        synthesis().startSynthesis(data(4, "sain"))
        assertEquals(listOf("request", "error 4 1007"), next(2))
    }

    @Test
    fun creatingEmptiesCache() {
        File(Constants.getCachePath(), "old.mp3").writeText("old")
        synthesis()
        // The !! throws if the cache folder is missing, so the test needs the folder to exist as
        // well as be empty.
        assertEquals(0, File(Constants.getCachePath()).list()!!.size)
    }
}
