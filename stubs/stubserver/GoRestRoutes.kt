/*
 * Stand-in paths for the update, map and tickets servers: the OTA version and zips, the map zips,
 * the account login and the tickets of an account. Zips are made from the folders under stubs/data/gorest.
 */
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URLDecoder
import java.util.Base64
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The files under dir, named from root (dir itself unless given). */
private fun zipOf(dir: File, root: File = dir): StubResponse {
    if (!dir.isDirectory) return StubResponse(404, """{"error":"no such file"}""")
    val bytes = ByteArrayOutputStream()
    ZipOutputStream(bytes).use { zip ->
        dir.walkTopDown().filter { it.isFile }.sortedBy { it.path }.forEach {
            zip.putNextEntry(ZipEntry(it.relativeTo(root).invariantSeparatorsPath))
            zip.write(it.readBytes())
            zip.closeEntry()
        }
    }
    return StubResponse(200, bytes.toByteArray(), "application/zip")
}

private fun accounts(): JsonArray = Gson().fromJson(StubServer.data("gorest/accounts.json").readText(), JsonArray::class.java)

private fun account(match: (JsonObject) -> Boolean): JsonObject? =
    accounts().map { it.asJsonObject }.firstOrNull(match)

fun installGoRestRoutes() {
    val updates = "/updates\\.example/2021/latest"
    StubServer.route("GET", "$updates/version") { _, _ ->
        StubResponse(200, StubServer.data("gorest/updates/version").readText(), "text/plain")
    }
    StubServer.route("GET", "$updates/schedule\\.zip") { _, _ -> zipOf(StubServer.data("gorest/updates/schedule")) }
    StubServer.route("GET", "$updates/data-v(\\d+)\\.zip") { _, m -> zipOf(StubServer.data("gorest/updates/data-v${m.groupValues[1]}")) }
    StubServer.route("GET", "/cdn\\.example/2021/maps/map-(\\d+)\\.zip") { _, m ->
        // Each map's files sit in a folder of its own: map-<id>/...
        StubServer.data("gorest/maps/map-${m.groupValues[1]}").let { zipOf(it, it.parentFile) }
    }

    // Login: form fields email and password; answers the account's user id and token.
    StubServer.route("POST", "/api3\\.example/account/festival-2021/user/") { req, _ ->
        val form = req.text.split('&').filter { it.contains('=') }.associate {
            val (k, v) = it.split('=', limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
        val found = account { it["email"].asString == form["email"] && it["password"].asString == form["password"] }
            ?: return@route StubResponse(401, """{"error":"wrong email or password"}""")
        StubResponse(200, Gson().toJson(mapOf("user_id" to found["user_id"].asString, "token" to found["token"].asString)))
    }

    // The tickets of the account named by the Basic authorization (user id and token).
    StubServer.route("GET", "/api\\.example/showclix/festival-2021/tickets") { req, _ ->
        val credentials = req.header("Authorization")?.removePrefix("Basic ")
            ?.let { runCatching { String(Base64.getDecoder().decode(it)) }.getOrNull() }?.split(':', limit = 2)
        val found = credentials?.takeIf { it.size == 2 }?.let { (user, token) ->
            account { it["user_id"].asString == user && it["token"].asString == token }
        } ?: return@route StubResponse(401, """{"error":"unauthorized"}""")
        StubResponse(200, Gson().toJson(JsonObject().apply { add("tickets", found["tickets"]) }))
    }
}
