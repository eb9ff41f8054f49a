// Stand-in for the university's timetable server and the app's update host, which can't be reached
// here: it serves the files of a folder over HTTP on a loopback port, each under its path in the
// folder, and answers 404 for anything else. stubs/data holds the sample set that the start command
// serves: the iCalendar exports of the three years and an update announcement with its APK file.
package stubs

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

class StubServer(val root: File) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    // Requests answered so far
    val requests = AtomicInteger()

    val url: String get() = "http://${server.address.hostString}:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            requests.incrementAndGet()
            val file = File(root, exchange.requestURI.path).canonicalFile
            if (file.isFile && file.path.startsWith(root.canonicalPath + File.separator)) {
                exchange.sendResponseHeaders(200, file.length())
                exchange.responseBody.use { body -> file.inputStream().use { it.copyTo(body) } }
            } else {
                exchange.sendResponseHeaders(404, -1)
            }
            exchange.close()
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
