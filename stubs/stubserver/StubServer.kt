/*
 * Stand-in for the remote servers that the app calls (PT API with its templates and media, the SDK's API and
 * CDN, consent, tickets, update and map downloads, favourites). Not the real servers: one small HTTP server on a
 * free port of 127.0.0.1 that serves the paths the code calls, from its own state and the data files under
 * stubs/data, and keeps what is posted to it. Each area adds its paths in a routes file of its own, installed
 * in start(). The same paths are served over TLS too (httpsBaseUrl), with the self-signed certificate for 127.0.0.1 in
 * stubs/data/stubserver.p12, which start() makes this machine's trust store (javax.net.ssl.trustStore).
 */
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class StubRequest(val method: String, val path: String, val query: Map<String, String>,
                  val headers: Map<String, String>, val body: ByteArray) {
    val text: String get() = String(body, Charsets.UTF_8)
    fun header(name: String): String? = headers.entries.firstOrNull { it.key.equals(name, true) }?.value
}

class StubResponse(val status: Int, val body: ByteArray, val contentType: String = "application/json") {
    constructor(status: Int, text: String, contentType: String = "application/json") :
        this(status, text.toByteArray(Charsets.UTF_8), contentType)
}

object StubServer {
    private class Route(val method: String, val path: Regex, val handler: (StubRequest, MatchResult) -> StubResponse)

    private var server: HttpServer? = null
    private var tlsServer: HttpsServer? = null
    private val routes = CopyOnWriteArrayList<Route>()

    /** The PT templates' host (texts 813801-813807), as goevent.server asks of it: its name as the first path segment. */
    const val CDN = "(?:/cdn\\.events\\.example)?"

    /** Every request received, in order: what was posted stays here. */
    val received = CopyOnWriteArrayList<StubRequest>()

    /** The data files that the stand-in answers from. */
    val dataDir = File(System.getProperty("stubserver.data", "stubs/data"))

    /** "http://127.0.0.1:<port>" while running. */
    var baseUrl: String = ""
        private set

    /** "https://127.0.0.1:<port>" while running: the same paths over TLS. */
    var httpsBaseUrl: String = ""
        private set

    fun route(method: String, path: String, handler: (StubRequest, MatchResult) -> StubResponse) {
        routes.add(Route(method, Regex(path), handler))
    }

    fun data(name: String): File = File(dataDir, name)

    @Synchronized
    fun start(): String {
        server?.let { return baseUrl }
        routes.clear()
        received.clear()
        // each area's paths
        installConsentRoutes()
        installGoRestRoutes()
        installPtRoutes()
        WelredorRoutes.install()
        installScreensRoutes()
        installSurveyRoutes()
        installBadgesRoutes()
        installEventPassRoutes()
        installFanCamRoutes()
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { handle(it) }
        s.executor = Executors.newCachedThreadPool()
        s.start()
        server = s
        baseUrl = "http://127.0.0.1:${s.address.port}"
        val keys = data("stubserver.p12")
        System.setProperty("javax.net.ssl.trustStore", keys.absolutePath)
        System.setProperty("javax.net.ssl.trustStorePassword", "stubserver")
        val tls = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        tls.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply {
            init(KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply {
                init(KeyStore.getInstance("PKCS12").apply { keys.inputStream().use { load(it, "stubserver".toCharArray()) } },
                    "stubserver".toCharArray())
            }.keyManagers, null, null)
        })
        tls.createContext("/") { handle(it) }
        tls.executor = s.executor
        tls.start()
        tlsServer = tls
        httpsBaseUrl = "https://127.0.0.1:${tls.address.port}"
        return baseUrl
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        tlsServer?.stop(0)
        server = null
        tlsServer = null
        baseUrl = ""
        httpsBaseUrl = ""
    }

    private fun handle(ex: HttpExchange) {
        val uri = ex.requestURI
        val query = (uri.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
            val (k, v) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
        val req = StubRequest(ex.requestMethod, uri.path, query,
            ex.requestHeaders.mapValues { it.value.joinToString(",") }, ex.requestBody.readBytes())
        received.add(req)
        val res = routes.firstNotNullOfOrNull { r ->
            if (r.method == req.method) r.path.matchEntire(req.path)?.let { m -> r.handler(req, m) } else null
        } ?: StubResponse(404, """{"error":"no such path"}""")
        ex.responseHeaders.add("Content-Type", res.contentType)
        ex.sendResponseHeaders(res.status, if (res.body.isEmpty()) -1 else res.body.size.toLong())
        if (res.body.isNotEmpty()) ex.responseBody.use { it.write(res.body) } else ex.close()
    }
}
