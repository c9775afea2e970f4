package com.allevan.android.goevent.goframework.manager

import android.content.Context

import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.util.SingletonHolder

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

    override fun flush(context: Context?) {}

    companion object : SingletonHolder<GOAccountManager, Context?>({ GOAccountManager(it!!.applicationContext) })
}
