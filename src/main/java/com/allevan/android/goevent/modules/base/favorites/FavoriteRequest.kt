/*
 * Builds OkHttp POST requests for three favorites web-service calls, with the enum constant
 * choosing what is sent. The only public entry, request, takes a form body from formBody and a URL
 * from buildUrl, both of which branch on the constant with `when(this)`. Each branch reads account
 * data from GOAccountManager at the moment of the call, so a request reflects the account as it
 * was when request was called. The enum itself holds no state.
 */
package com.allevan.android.goevent.modules.base.favorites

import android.content.Context
import com.allevan.android.goevent.goframework.manager.GOAccountManager
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils
import java.util.Locale
import okhttp3.FormBody
import okhttp3.Request

/**
 * Each constant selects both a form body and a URL template, and both `when` expressions have no
 * else branch, so a new constant needs a branch in formBody and in buildUrl.
 */
enum class FavoriteRequest {
    SYNC,
    LIST,
    FRIENDS_FAVORITE;

    companion object

    private fun formBody(context: Context): FormBody {
        return when(this) {
            SYNC -> syncBody(context)
            LIST -> listBody(context)
            FRIENDS_FAVORITE -> friendsFavoriteBody(context)
        }
    }

    /**
     * Unlike the other bodies, auth_type is fixed to "facebook-mobile" instead of the account's
     * serviceType, and no user id is sent.
     */
    private fun friendsFavoriteBody(context: Context): FormBody {
        return with(FormBody.Builder()) {
            val gcManager = GOAccountManager.from(context)
            add("auth_token", gcManager.gcUserJSON)
            add("auth_type", "facebook-mobile")

            return@with this.build()
        }
    }

    private fun listBody(context: Context): FormBody {

        return with(FormBody.Builder()) {
            val gcManager = GOAccountManager.from(context)
            add("auth_token", gcManager.gcUserJSON)
            add("auth_type", gcManager.serviceType)
            val userId = gcManager.userId
            // The auth_user_id field is left out entirely when the account has no user id, rather
            // than being sent empty.
            if (userId != null) {
                add("auth_user_id", userId)
            }

            return@with this.build()
        }
    }

    private fun syncBody(context: Context): FormBody {
        val gcManager = GOAccountManager.from(context)

        return with(FormBody.Builder()) {
            add("auth_token", gcManager.gcUserJSON)

            add("share_favorites", if (gcManager.isFavoriteSharingActivated()) "1" else "0")
            val userId = gcManager.userId
            if (userId != null) {
                add("auth_user_id", userId)
            }
            // When computeFavoriteActionsJSON returns null, the literal "[]" is sent, so the data
            // field is always present.
            add("data", gcManager.computeFavoriteActionsJSON() ?: "[]")
            add("auth_type", gcManager.serviceType)
            add("callback", "1")

            return@with this.build()
        }
    }

    private fun buildUrl(context: Context): String {
        val gcManager = GOAccountManager.from(context)

        return when(this) {
            // Each template is filled with userProjectId under Locale.US, so the URL does not
            // depend on the device locale.
            SYNC -> String.format(Locale.US, GOWebServiceUtils.GC_ACCOUNT_FAVORITES_UPDATE, gcManager.userProjectId)
            LIST -> String.format(Locale.US, GOWebServiceUtils.GC_ACCOUNT_FAVORITES_LIST, gcManager.userProjectId)
            FRIENDS_FAVORITE -> String.format(Locale.US, GOWebServiceUtils.GC_ACCOUNT_FRIENDS_FAVORITES, gcManager.userProjectId)
        }
    }

    /**
     * The body is built before the URL, and each one looks up GOAccountManager separately.
     */
    fun request(context: Context): Request {
        return buildRequest(formBody(context), buildUrl(context))
    }

    private fun buildRequest(body: FormBody, url: String): Request {
        return Request.Builder().url(url).post(body).build()
    }
}
