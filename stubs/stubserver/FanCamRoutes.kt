/*
 * Stand-in for the PT fan cam server (paths of the stand-in server): the overlays and the event photos come from
 * stubs/data/fancam/ ("{base}" in them becomes this server's URL), as does the module's template; posted photos
 * (multipart part "picture") are kept and listed with the event's photos.
 */
package stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.CopyOnWriteArrayList

/** Photos posted to an event: "app/event" to the JPEG's bytes. */
val fanCamUploads = CopyOnWriteArrayList<Pair<String, ByteArray>>()

private fun fanCamJson(name: String) = StubServer.data("fancam/$name").readText().replace("{base}", StubServer.baseUrl)

fun installFanCamRoutes() {
    fanCamUploads.clear()
    StubServer.route("GET", "/api/config/MobileApp/([^/]+)/FanCam/Overlay") { req, _ ->
        if (req.query["eventId"].isNullOrEmpty()) StubResponse(400, """{"error":"eventId missing"}""")
        else StubResponse(200, fanCamJson("overlays.json"))
    }
    StubServer.route("GET", "/api/services/MobileApp/([^/]+)/Event/([^/]+)/Photo") { _, m ->
        val event = "${m.groupValues[1]}/${m.groupValues[2]}"
        val photos = JsonParser.parseString(fanCamJson("photos.json")).asJsonArray
        fanCamUploads.forEachIndexed { i, (key, _) ->
            if (key == event) photos.add(JsonObject().apply {
                addProperty("ImageUrl", "${StubServer.baseUrl}/fancam/uploads/$i.jpg")
                addProperty("ImageUrlHash", "upload$i")
            })
        }
        StubResponse(200, photos.toString())
    }
    StubServer.route("POST", "/api/services/MobileApp/([^/]+)/Event/([^/]+)/Photo") { req, m ->
        val boundary = req.header("Content-Type")?.substringAfter("boundary=", "")?.trim('"')
        // ISO-8859-1 keeps every byte, so the picture's bytes come back unchanged
        val picture = boundary?.takeIf { it.isNotEmpty() }?.let { b ->
            String(req.body, Charsets.ISO_8859_1).split("--$b").firstOrNull { "name=\"picture\"" in it.substringBefore("\r\n\r\n") }
        }?.substringAfter("\r\n\r\n")?.removeSuffix("\r\n")?.toByteArray(Charsets.ISO_8859_1)
        if (picture == null || picture.isEmpty()) StubResponse(400, """{"error":"no picture part"}""")
        else {
            fanCamUploads.add("${m.groupValues[1]}/${m.groupValues[2]}" to picture)
            StubResponse(201, JsonObject().apply {
                addProperty("ImageUrl", "${StubServer.baseUrl}/fancam/uploads/${fanCamUploads.size - 1}.jpg")
            }.toString())
        }
    }
    StubServer.route("GET", "/fancam/uploads/(\\d+)\\.jpg") { _, m ->
        fanCamUploads.getOrNull(m.groupValues[1].toInt())?.let { StubResponse(200, it.second, "image/jpeg") }
            ?: StubResponse(404, """{"error":"no such photo"}""")
    }
    StubServer.route("GET", "${StubServer.CDN}/fancam/template\\.json") { _, _ -> StubResponse(200, fanCamJson("template.json")) }
    StubServer.route("GET", "/fancam/media/([\\w.]+)") { _, m ->
        val file = StubServer.data("fancam/media/" + m.groupValues[1])
        if (file.isFile) StubResponse(200, file.readBytes(), "image/png") else StubResponse(404, """{"error":"no such file"}""")
    }
}
