// Stand-in for the speech synthesis web service at Constants.URL, which can't be reached here. The speech
// engine is not rebuilt: the "MP3" made from a text is its UTF-8 bytes. Reached through the JVM's proxy
// settings pointed at it, on 127.0.0.1.
package stubs

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap

class TtsService {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val files = ConcurrentHashMap<String, ByteArray>()
    val port get() = server.address.port

    init {
        server.createContext("/api/tts/v2") { exchange ->
            val text = Gson().fromJson(exchange.requestBody.reader().readText(), Map::class.java)["inputStr"] as String?
            if (text.isNullOrBlank()) {
                answer(exchange, 200, """{"code":"4001"}""".toByteArray())
            } else {
                val name = "${files.size}.mp3"
                files[name] = text.toByteArray()
                val address = "http://${exchange.requestHeaders.getFirst("Host")}/audio/$name"
                answer(exchange, 200, """{"code":"0000","data":"$address"}""".toByteArray())
            }
        }
        server.createContext("/audio/") { exchange ->
            val data = files[exchange.requestURI.path.substringAfterLast('/')]
            answer(exchange, if (data == null) 404 else 200, data ?: ByteArray(0))
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange, status: Int, body: ByteArray) {
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
