/*
 * Stand-in for the PT API's survey paths (paths of the stand-in server): surveys come from
 * stubs/data/survey/surveys.json (keyed by module config id); posted answers are checked against the survey
 * and kept, and the participation list is made from them.
 */
package stubserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** Each kept submission: its event id, DeviceId header and body {DeviceId, EventsPlatformSurveyId, Responses}. */
class SurveySubmission(val eventId: String, val deviceId: String, val body: JsonObject)

val surveySubmissions = java.util.concurrent.CopyOnWriteArrayList<SurveySubmission>()

private fun surveys() = JsonParser.parseString(StubServer.data("survey/surveys.json").readText()).asJsonObject

private fun result(success: Boolean, message: String? = null) =
    StubResponse(200, JsonObject().apply { addProperty("Success", success); addProperty("Message", message) }.toString())

fun installSurveyRoutes() {
    surveySubmissions.clear()
    installSurveyFileRoute()
    // GET config/MobileApp/{appId}/Survey/{configId}?eventsPlatformSurveyId=&eventId=: the survey of that config
    StubServer.route("GET", "/api/config/MobileApp/([^/]+)/Survey/([^/]+)") { req, m ->
        val survey = surveys().getAsJsonObject(m.groupValues[2])
        if (survey == null || survey.getAsJsonObject("eventsPlatformSurvey")?.get("id")?.asString != req.query["eventsPlatformSurveyId"])
            StubResponse(404, """{"error":"no such survey"}""")
        else StubResponse(200, survey.toString())
    }
    // GET services/MobileApp/{appId}/Event/{eventId}/Participation/RespondedToSurvey: the surveys this device answered
    StubServer.route("GET", "/api/services/MobileApp/([^/]+)/Event/([^/]+)/Participation/RespondedToSurvey") { req, m ->
        val list = JsonArray()
        surveySubmissions.filter { it.eventId == m.groupValues[2] && it.deviceId == req.header("DeviceId").orEmpty() }
            .forEach { submission -> list.add(JsonObject().apply { add("EventAppId", submission.body["EventsPlatformSurveyId"]) }) }
        StubResponse(200, list.toString())
    }
    // POST services/MobileApp/{appId}/Survey/Submit?eventId=: kept when the survey exists and its required questions are answered
    StubServer.route("POST", "/api/services/MobileApp/([^/]+)/Survey/Submit") { req, _ ->
        val body = JsonParser.parseString(req.text).asJsonObject
        val surveyId = body["EventsPlatformSurveyId"]?.asString
        val responses = body.getAsJsonObject("Responses")
        val survey = surveys().entrySet().map { it.value.asJsonObject.getAsJsonObject("eventsPlatformSurvey") }
            .firstOrNull { it["id"].asString == surveyId }
        val missing = survey?.getAsJsonObject("settings")?.getAsJsonArray("questions")?.map { it.asJsonObject }
            ?.firstOrNull { it["required"]?.asBoolean == true && responses?.has(it["id"].asString) != true }
        when {
            survey == null -> result(false, "No such survey: $surveyId")
            missing != null -> result(false, "No answer to required question ${missing["id"].asString}")
            else -> {
                surveySubmissions.add(SurveySubmission(req.query["eventId"].orEmpty(), req.header("DeviceId").orEmpty(), body))
                result(true)
            }
        }
    }
}

/** GET /survey/<file>: the form style templates under stubs/data/survey/, with $BASE as this server's address. */
fun installSurveyFileRoute() = StubServer.route("GET", "${StubServer.CDN}/survey/([\\w.]+)") { _, m ->
    val file = StubServer.data("survey/" + m.groupValues[1])
    if (!file.isFile) StubResponse(404, """{"error":"no such file"}""")
    else StubResponse(200, file.readText().replace("\$BASE", StubServer.baseUrl))
}
