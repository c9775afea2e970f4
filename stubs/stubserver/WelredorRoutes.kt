/*
 * Stand-in for the Welredor SDK's API (/api/v2.0/) and CDN (/cdn/): the CDN serves the project's configuration,
 * its segmentation script (stubs/data/welredor/engine.js, written for this stand-in) and lookalike models; the
 * API keeps the events, identities, user properties, errors, metrics and third-party usage posted to it, answers
 * a user's events from what it keeps, resolves identities to the first user id that sent them, and answers
 * third-party traits from stubs/data/welredor/thirdparty.json. A project's configuration and the event batches can
 * be refused for a while (503).
 */
package stubserver

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object WelredorRoutes {
    private val json = Moshi.Builder().build()
    private val mapAdapter = json.adapter<Map<String, Any?>>(
        Types.newParameterizedType(Map::class.java, String::class.java, Any::class.java)
    )
    private val anyAdapter = json.adapter(Any::class.java)

    /** A project's configuration JSON in place of stubs/data/welredor/config.json. */
    val configs = ConcurrentHashMap<String, String>()
    /** A project's script in place of stubs/data/welredor/engine.js. */
    val scripts = ConcurrentHashMap<String, String>()
    /** Requests to be refused (503), one for each path ending ("<project>/config.json", "/events") listed. */
    val refusals = CopyOnWriteArrayList<String>()
    val events = CopyOnWriteArrayList<Map<String, Any?>>()
    /** "tag:identity" to the user id that it belongs to. */
    val identities = ConcurrentHashMap<String, String>()
    val userProperties = ConcurrentHashMap<String, Map<String, Any?>>()
    val errors = CopyOnWriteArrayList<Map<String, Any?>>()
    val metrics = CopyOnWriteArrayList<Map<String, Any?>>()
    val thirdPartyUsage = CopyOnWriteArrayList<Map<String, Any?>>()

    private fun file(name: String) = StubServer.data("welredor/$name").readText()
    private fun ok(body: Any?) = StubResponse(200, anyAdapter.toJson(body))
    private fun body(req: StubRequest): Map<String, Any?> = mapAdapter.fromJson(req.text) ?: emptyMap()
    private fun refused(req: StubRequest) = refusals.firstOrNull { req.path.endsWith(it) }?.let { refusals.remove(it) } == true
    private val unavailable = StubResponse(503, """{"error":"unavailable"}""")

    @Suppress("UNCHECKED_CAST")
    private fun list(value: Any?) = (value as? List<Map<String, Any?>>).orEmpty()

    fun install() {
        val project = "/cdn/projects/([^/]+)"
        StubServer.route("GET", "$project/config.json") { req, m ->
            if (refused(req)) unavailable else StubResponse(200, configs[m.groupValues[1]] ?: file("config.json"))
        }
        StubServer.route("GET", "$project/engine.js") { _, m -> StubResponse(200, scripts[m.groupValues[1]] ?: file("engine.js"), "application/javascript") }
        StubServer.route("GET", "$project/lookalike.json") { _, _ -> StubResponse(200, file("lookalike.json")) }

        val api = "/api/v2.0"
        StubServer.route("POST", "$api/events") { req, _ ->
            if (refused(req)) unavailable else { events.addAll(list(body(req)["events"])); ok(emptyMap<String, Any>()) }
        }
        StubServer.route("GET", "$api/users/([^/]+)/events") { req, m ->
            val since = req.query["since"].orEmpty()
            ok(events.filter { it["userId"] == m.groupValues[1] && (it["time"] as String) > since }.distinctBy { it["id"] })
        }
        StubServer.route("GET", "$api/geo") { req, _ ->
            ok(mapOf("language" to (req.header("Accept-Language") ?: "unknown"), "platform" to req.header("X-Platform")))
        }
        StubServer.route("POST", "$api/identify") { req, _ ->
            val b = body(req)
            val id = identities.getOrPut("${b["tag"]}:${b["identity"]}") { b["userId"] as String }
            ok(mapOf("welredorId" to id))
        }
        StubServer.route("PUT", "$api/users/([^/]+)/properties") { req, m ->
            val id = m.groupValues[1]
            @Suppress("UNCHECKED_CAST")
            val merged = userProperties.merge(id, (body(req)["properties"] as? Map<String, Any?>).orEmpty()) { a, b -> a + b }
            ok(mapOf("welredorId" to id, "properties" to merged))
        }
        StubServer.route("POST", "$api/errors") { req, _ -> errors.add(body(req)); ok(emptyMap<String, Any>()) }
        StubServer.route("POST", "$api/metrics") { req, _ -> metrics.addAll(list(body(req)["metrics"])); ok(emptyMap<String, Any>()) }
        StubServer.route("POST", "$api/thirdparty/usage") { req, _ -> thirdPartyUsage.addAll(list(body(req)["usage"])); ok(emptyMap<String, Any>()) }
        StubServer.route("POST", "$api/thirdparty") { req, _ ->
            val known = mapAdapter.fromJson(file("thirdparty.json")).orEmpty()
            val traits = mutableMapOf<String, Set<String>>()
            @Suppress("UNCHECKED_CAST")
            (body(req)["aliases"] as? Map<String, String>).orEmpty().forEach { (tag, identity) ->
                (known["$tag:$identity"] as? Map<String, List<String>>).orEmpty().forEach { (provider, values) ->
                    traits[provider] = traits[provider].orEmpty() + values
                }
            }
            ok(traits.mapValues { it.value.toList() })
        }
    }
}
