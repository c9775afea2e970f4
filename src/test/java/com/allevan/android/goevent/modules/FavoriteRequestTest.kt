/*
 * Checks the three favourite requests built from stored account data. The project id from the
 * stored user JSON goes into each URL path, and the form fields come from the stored preferences.
 * Everything is written and committed before any request is built, so every value is already
 * stored when request() runs.
 */
package com.allevan.android.goevent.modules

import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.modules.base.favorites.FavoriteRequest
import okhttp3.FormBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FavoriteRequestTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Turns a form body into a name-to-value map; for a repeated name, associate keeps the last
     * value, and a body that is not a FormBody makes the cast throw.
     */
    private fun fields(request: okhttp3.Request) =
        (request.body() as FormBody).let { body -> (0 until body.size()).associate { body.name(it) to body.value(it) } }

    @Test
    fun syncListAndFriendsRequestsCarryTheAccountsFormFields() {
        // The raw user JSON also serves as auth_token, while project_id 77 gives user-77 in the
        // path and service_type facebook gives auth_type.
        val user = """{"project_id":"77","service_type":"facebook"}"""
        SecureSharedPreferences("goevent", app).edit().putString(GOUtils.getGcUser(), user)
            .putString(GOUtils.getGcUserIdKey(), "u1").putBoolean(GOUtils.getShareFavoritesKey(), true)
            .putString(GOUtils.getFavoriteKey(), """[{"id":1}]""").commit()

        // SYNC is expected to send share_favorites as 1 for true, the stored favourites JSON as
        // data, and callback 1.
        val sync = FavoriteRequest.SYNC.request(app)
        assertEquals("https://api3.example/account/festival-2021/user-77/favorites/update/", sync.url().toString())
        assertEquals(mapOf("auth_token" to user, "share_favorites" to "1", "auth_user_id" to "u1",
            "data" to """[{"id":1}]""", "auth_type" to "facebook", "callback" to "1"), fields(sync))
        val list = FavoriteRequest.LIST.request(app)
        assertEquals("https://api3.example/account/festival-2021/user-77/favorites/list/", list.url().toString())
        assertEquals(mapOf("auth_token" to user, "auth_type" to "facebook", "auth_user_id" to "u1"), fields(list))
        // FRIENDS_FAVORITE adds -mobile to the service type, giving facebook-mobile.
        val friends = FavoriteRequest.FRIENDS_FAVORITE.request(app)
        assertEquals("https://api3.example/account/festival-2021/user-77/favorites/friends/", friends.url().toString())
        assertEquals("facebook-mobile", fields(friends)["auth_type"])
    }
}
