/*
 * Stand-in for the event pass's template and media host (paths of the stand-in server): the files under
 * stubs/data/eventpass/, where a template's "{server}" becomes this server's own address, so that its asset URLs
 * point back here.
 */
package stubserver

fun installEventPassRoutes() {
    // GET /eventpass/<file>: templates (JSON) and media
    StubServer.route("GET", "${StubServer.CDN}/eventpass/(.+)") { _, m ->
        val file = StubServer.data("eventpass/" + m.groupValues[1])
        when {
            !file.isFile || ".." in m.groupValues[1] -> StubResponse(404, """{"error":"no such file"}""")
            file.extension == "json" -> StubResponse(200, file.readText().replace("{server}", StubServer.baseUrl))
            else -> StubResponse(200, file.readBytes(), "image/png")
        }
    }
}
