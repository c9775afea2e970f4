/*
 * Stand-in for the consent (Evidon) server: POST <base>/api/v1 takes a consent record
 * {"r":"consentRecord","d":{...}} with its token header, keeps it, and answers with the number of records held.
 * A body that is not a consent record, or one without a token, is refused with 400.
 */
package stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.concurrent.CopyOnWriteArrayList

object ConsentRoutes {
    /** The consent records received, in order. */
    val records = CopyOnWriteArrayList<JsonObject>()
}

fun installConsentRoutes() {
    ConsentRoutes.records.clear()
    StubServer.route("POST", "(/.*)?/api/v1") { req, _ ->
        val record = runCatching { JsonParser.parseString(req.text).asJsonObject }.getOrNull()
        if (req.header("token").isNullOrEmpty() || record?.get("r")?.asString != "consentRecord" || !record.has("d")) {
            StubResponse(400, """{"error":"not a consent record"}""")
        } else {
            ConsentRoutes.records.add(record)
            StubResponse(200, """{"records":${ConsentRoutes.records.size}}""")
        }
    }
}
