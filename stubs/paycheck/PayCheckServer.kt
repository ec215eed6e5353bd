// Stand-in for HomeFragment's pay-check server (a licence server): a local HTTP server that always refuses;
// start() points the JVM's http.proxyHost/http.proxyPort at it.
package paycheck

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

object PayCheckServer {
    init {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { exchange ->
            val body = """{"status":"unpaid"}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        System.setProperty("http.proxyHost", server.address.hostString)
        System.setProperty("http.proxyPort", server.address.port.toString())
    }

    fun start() = Unit
}
