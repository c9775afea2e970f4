/*
 * Stand-in for the PT API and its template and media hosts (paths of the stand-in server). Attendees and their
 * custom answers come from stubs/data/pt/attendees.json; templates and media are the files under stubs/data/pt/.
 */
package stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser

fun installPtRoutes() {
    // GET <endpoint>brand/{brandId}/event/{eventId}/attendee/tokens/{qr}: the attendee with that QR code
    StubServer.route("GET", "/api/brand/([^/]+)/event/([^/]+)/attendee/tokens/([^/]+)") { _, m ->
        val attendees = JsonParser.parseString(StubServer.data("pt/attendees.json").readText()).asJsonObject
        val attendee = attendees.getAsJsonObject(m.groupValues[3])
        if (attendee == null) StubResponse(404, """{"error":"no such attendee"}""")
        else StubResponse(200, attendee.deepCopy().apply {
            addProperty("attendeeToken", m.groupValues[3])
            addProperty("eventId", m.groupValues[2])
        }.toString())
    }
    // GET /pt/<file>: templates (JSON) and media
    StubServer.route("GET", "/pt/(.+)") { _, m ->
        val file = StubServer.data("pt/" + m.groupValues[1])
        if (!file.isFile || ".." in m.groupValues[1]) StubResponse(404, """{"error":"no such file"}""")
        else StubResponse(200, file.readBytes(), when (file.extension) {
            "json" -> "application/json"; "png" -> "image/png"; "mp4" -> "video/mp4"; else -> "application/octet-stream"
        })
    }
}
