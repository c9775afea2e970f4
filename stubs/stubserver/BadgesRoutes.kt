/*
 * Stand-in for the PT API's badges, check-in and scan-to-win paths and their template host (paths of
 * the stand-in server). Circuits and their badges come from stubs/data/badges/circuits.json: a badge is
 * earned by the attendees listed in its "earnedBy", or by checking in at its "checkInModule". The
 * check-ins received are kept in checkIns; scan-to-win games come from stubs/data/badges/scantowin.json. Badge
 * pictures (stubs/data/badges/media/) are named protocol-relative on the server's TLS side, which the app asks with "https:".
 */
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.CopyOnWriteArrayList

/** Check-ins received: attendee token to module id. */
val checkIns = CopyOnWriteArrayList<Pair<String, String>>()

private fun badgesData(name: String) = JsonParser.parseString(StubServer.data("badges/$name").readText()).asJsonObject

fun installBadgesRoutes() {
    checkIns.clear()
    // GET <endpoint>brand/{brandId}/event/{eventId}/Badges/Circuits/{circuitId}/token/{attendeeToken}
    StubServer.route("GET", "/api/brand/[^/]+/event/[^/]+/Badges/Circuits/([^/]+)/token/([^/]*)") { _, m ->
        val (circuitId, token) = m.destructured
        val circuit = badgesData("circuits.json").getAsJsonObject(circuitId)
            ?: return@route StubResponse(404, """{"error":"no such circuit"}""")
        val host = StubServer.httpsBaseUrl.removePrefix("https:")
        val badges = JsonArray()
        circuit.getAsJsonArray("badges").map { it.asJsonObject }.forEach { badge ->
            val earned = badge.getAsJsonArray("earnedBy")?.any { it.asString == token } == true ||
                checkIns.contains(token to badge.get("checkInModule")?.asString)
            badges.add(JsonObject().apply {
                for (key in listOf("badgeId", "name", "description")) add(key, badge.get(key))
                addProperty("earnedImageUrl", host + badge.get("earnedImageUrl").asString)
                addProperty("unearnedImageUrl", host + badge.get("unearnedImageUrl").asString)
                addProperty("isEarned", earned)
            })
        }
        StubResponse(200, JsonObject().apply { add("name", circuit.get("name")); add("badges", badges) }.toString())
    }
    // POST <endpoint>brand/{brandId}/event/{eventId}/CheckIn/Modules/{moduleId}/token/{attendeeToken}
    StubServer.route("POST", "/api/brand/[^/]+/event/[^/]+/CheckIn/Modules/([^/]+)/token/([^/]*)") { _, m ->
        val (moduleId, token) = m.destructured
        val modules = badgesData("circuits.json").entrySet().flatMap { circuit ->
            circuit.value.asJsonObject.getAsJsonArray("badges").mapNotNull { it.asJsonObject.get("checkInModule")?.asString }
        }
        when {
            token.isEmpty() -> StubResponse(400, """{"error":"no attendee token"}""")
            moduleId !in modules -> StubResponse(404, """{"error":"no such check-in module"}""")
            else -> {
                checkIns.add(token to moduleId)
                StubResponse(200, """{"moduleId":"$moduleId","checkIns":${checkIns.count { it.second == moduleId }}}""")
            }
        }
    }
    // GET <endpoint>services/MobileApp/{mobileAppId}/ScanToWin/{scanToWinAppId}/token/{attendeeToken}?eventId=E
    StubServer.route("GET", "/api/services/MobileApp/[^/]+/ScanToWin/([^/]+)/token/([^/]*)") { _, m ->
        val (appId, token) = m.destructured
        val game = badgesData("scantowin.json").getAsJsonObject(appId)
            ?: return@route StubResponse(404, """{"error":"no such scan-to-win game"}""")
        val winner = game.getAsJsonArray("winners").any { it.asString == token }
        StubResponse(200, JsonObject().apply {
            addProperty("winner", winner)
            add("message", game.get(if (winner) "winMessage" else "loseMessage"))
        }.toString())
    }
    // GET /badges/templates/<file>, /badges/media/<file>: the modules' templates and the badges' pictures
    StubServer.route("GET", "${StubServer.CDN}/badges/((?:templates|media)/[\\w.-]+)") { _, m ->
        val file = StubServer.data("badges/" + m.groupValues[1])
        if (!file.isFile) StubResponse(404, """{"error":"no such file"}""")
        else StubResponse(200, file.readBytes(), if (file.extension == "png") "image/png" else "application/json")
    }
}
