/*
 * Describes the tickets request: a fixed base URL, no path parts or parameters, authorized by
 * Basic auth from the user id and token.
 */
package com.allevan.android.goevent.goframework.showclix.api

import android.util.Base64

import com.allevan.android.goevent.goframework.authentication.Endpoint
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils

class ShowclixTicketsEndpoint(
    val userId: String,
    val token: String
) : Endpoint<ShowclixTicketResponse> {

    override fun getBaseUrl(): String {
        return GOWebServiceUtils.SHOWCLIX_TICKETS_URL
    }

    override fun getPathComponents(): Array<String> {
        return emptyArray()
    }

    /** Get basic auth header */
    override fun getHeaders(): HashMap<String, String>? {
        // With "u1" and "t2", "u1:t2" encodes to "dTE6dDI="; NO_WRAP keeps the header value free
        // of line breaks.
        val userPass = "$userId:$token"
        return hashMapOf(
            "Authorization" to "Basic ${Base64.encodeToString(userPass.toByteArray(), Base64.NO_WRAP)}"
        )
    }

    override fun getParameters(): HashMap<String, String>? {
        return null
    }
}
