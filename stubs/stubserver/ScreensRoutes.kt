/*
 * Stand-in paths for the videos web service: the videos list of a language, from the files
 * stubs/data/screens/videos/lang-<n>.json.
 */
package stubserver

fun installScreensRoutes() {
    StubServer.route("GET", "/api1\\.example/videos/festival-2021/list/lang-(\\d+)/[^/]+/") { _, m ->
        val file = StubServer.data("screens/videos/lang-${m.groupValues[1]}.json")
        if (file.isFile) StubResponse(200, file.readBytes()) else StubResponse(404, """{"error":"no such language"}""")
    }
}
