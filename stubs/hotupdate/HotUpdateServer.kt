// Stand-in for the hot-update server (it can't be had here): serves the files of a folder, such as
// `version` and `patch.zip`, at the paths the app asks for. The app's URL stays as it is: the JVM's
// http.proxyHost=127.0.0.1 and http.proxyPort=<port> send its requests here.
package hotupdate

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class HotUpdateServer(folder: File) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val port: Int get() = server.address.port

    init {
        server.createContext("/RNHotUpdateServer/ShareBookApp/android/") { exchange ->
            val file = File(folder, exchange.requestURI.path.substringAfterLast('/'))
            if (file.isFile) {
                exchange.sendResponseHeaders(200, file.length())
                exchange.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
            } else {
                exchange.sendResponseHeaders(404, -1)
            }
            exchange.close()
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
