package com.allevan.android.goevent.goframework.manager

import android.content.Context

import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.util.SingletonHolder
import org.json.JSONObject

/**
 * The signed-in account: its user id and the token that the account's services take.
 */
class GOAccountManager private constructor(private val context: Context) : GOManager {

    private val preferences: SecureSharedPreferences
        get() = SecureSharedPreferences("goevent", context)

    val userId: String?
        get() = preferences.getString(GOUtils.getGcUserIdKey(), null)

    val token: String?
        get() = preferences.getString(GOUtils.getShowclixKey(), null)

    fun isConnected(): Boolean = userId != null && token != null

    fun login(userId: String, token: String) {
        preferences.edit().putString(GOUtils.getGcUserIdKey(), userId).putString(GOUtils.getShowclixKey(), token).apply()
    }

    fun logout() {
        preferences.edit().remove(GOUtils.getGcUserIdKey()).remove(GOUtils.getShowclixKey()).apply()
    }

    /** The signed-in user's record from the account server, as JSON ("" when none): the favourites' auth token. */
    val gcUserJSON: String
        get() = preferences.getString(GOUtils.getGcUser(), null) ?: ""

    /** The service the user signed in with (the record's "service_type"). */
    val serviceType: String
        get() = userRecord().optString("service_type")

    /** The user's project on the account server (the record's "project_id"). */
    val userProjectId: String
        get() = userRecord().optString("project_id")

    private fun userRecord() = runCatching { JSONObject(gcUserJSON) }.getOrElse { JSONObject() }

    fun isFavoriteSharingActivated(): Boolean = preferences.getBoolean(GOUtils.getShareFavoritesKey(), false)

    /** The favourite actions not yet synced, as the JSON array stored under the favourites key. */
    fun computeFavoriteActionsJSON(): String? = preferences.getString(GOUtils.getFavoriteKey(), null)

    override fun flush(context: Context?) {}

    companion object : SingletonHolder<GOAccountManager, Context?>({ GOAccountManager(it!!.applicationContext) })
}
