package com.allevan.android.goevent.goframework.showclix

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.allevan.android.goevent.gcframework.util.GCNetworkUtils
import com.allevan.android.goevent.goframework.manager.GOAccountManager
import com.allevan.android.goevent.goframework.provider.TicketsProvider
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.showclix.api.ShowclixMapper
import com.allevan.android.goevent.goframework.showclix.api.ShowclixTicketResponse
import com.allevan.android.goevent.goframework.showclix.api.ShowclixTicketsEndpoint
import com.allevan.android.goevent.goframework.ticketing.Ticket
import com.allevan.android.goevent.goframework.util.SingletonHolder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient

import java.io.IOException

class ShowclixTicketProvider private constructor(private val context: Context) : TicketsProvider {
    /**
     * Every scope from createScope() shares this job, so cancelling it stops all pending fetch and
     * cache work at once. A supervisor, so one failed launch does not cancel the later ones.
     */
    private var job: Job = SupervisorJob()
    private val accountManager = GOAccountManager.from(context)

    companion object : SingletonHolder<ShowclixTicketProvider, Context>(::ShowclixTicketProvider)

    private fun createScope() = CoroutineScope(job + Dispatchers.IO)

    /**
     * The completion runs on a Dispatchers.IO thread in both branches, so callers must switch
     * threads before touching UI.
     */
    override fun getTickets(completion: (List<Ticket>) -> Unit) {
        // Offline reads only the cache. Online never reads it, so a failed request yields an empty
        // list, not cached tickets.
        if (GCNetworkUtils.isNetworkAvailable(context)) {
            fetchRemoteTickets(completion)
        } else {
            getLocalTickets(completion)
        }
    }

    override fun clearLocalTickets() {
        // This key must match the one used in getLocalTickets and saveLocalTickets, or the cache
        // is never cleared.
        SecureSharedPreferences("goevent", context).edit().remove("showlix_tickets").apply()
    }

    private fun fetchRemoteTickets(completion: (List<Ticket>) -> Unit) {
        val userId = accountManager.userId
        val token = accountManager.token
        // Signed out: no request to make, the screen sends the user to login.
        if (userId == null || token == null) {
            completion(emptyList())
            return
        }

        val request = ShowclixTicketsEndpoint(userId, token).buildRequest()

        createScope().launch {
            // execute() blocks, which is why it runs inside the IO scope.
            // A network error completes with an empty list, like a failed request.
            val response = try {
                OkHttpClient().newCall(request).execute()
            } catch (e: IOException) {
                completion(emptyList())
                return@launch
            }

            if (response.isSuccessful) {
                // get tickets response and create list to complete with
                val body = try {
                    response.body()?.string()
                } catch (e: IOException) {
                    completion(emptyList())
                    return@launch
                }
                val ticketResponse = Gson().fromJson(
                    body,
                    ShowclixTicketResponse::class.java
                ) ?: ShowclixTicketResponse(emptyList())
                // Each successful fetch overwrites the cache, even with an empty list.
                val list = ShowclixMapper().mapShowclixTicketResponseToTicket(ticketResponse)

                // cache tickets list
                saveLocalTickets(list)

                // complete with the remote tickets list
                completion(list)
            } else {
                // silently logout if unauthorized
                if (response.code() == 401) {
                    // Only the session is dropped here; cached tickets stay until
                    // clearLocalTickets is called.
                    GOAccountManager.from(context).logout()
                }

                response.close()
                // complete with empty list
                completion(emptyList())
            }
        }
    }

    private fun getLocalTickets(completion: (List<Ticket>) -> Unit) {
        createScope().launch {
            val list = mutableListOf<Ticket>()
            val prefs = SecureSharedPreferences("goevent", context)

            if (prefs.contains("showlix_tickets")) {
                val cachedTickets = prefs.getString("showlix_tickets", null)?.let {
                    // A TypeToken is needed because List<Ticket> loses its element type at
                    // runtime, and Gson needs it to build Ticket objects.
                    val type = object : TypeToken<List<Ticket>>() {}.type
                    Gson().fromJson<List<Ticket>>(it, type)
                }

                // add cached tickets, if any
                cachedTickets?.let { list.addAll(it) }
            }

            // complete with the cached or empty list
            completion(list)
        }
    }

    private fun saveLocalTickets(list: List<Ticket>) {
        val jsonString = Gson().toJson(list)
        SecureSharedPreferences("goevent", context).putString(
            "showlix_tickets",
            jsonString
        )
    }

}
