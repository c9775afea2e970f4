/*
 * Bridge that page script calls with a registration JSON string. On an IO coroutine the string is
 * parsed, and for messages of type PTData the QR code and attendee id are required, while the
 * token and its expiration are optional. The new QR code goes to the core QR provider when it is
 * the web view kind, the registration is saved through the API, and tags are fetched. The result
 * is then posted to the handler on the main thread. Each call launches its own coroutine, so the
 * shared date parser is used under a lock.
 */
package com.telrenia.module.ptwebview.support

import android.webkit.JavascriptInterface
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.PTApi
import com.telrenia.module.ptcore.logging.debug
import com.telrenia.module.ptcore.logging.error
import com.telrenia.module.ptcore.logging.verbose
import com.telrenia.module.ptwebview.types.PTWebRegData
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

//----------------------------------------------------------------------------------------------
// ANDROID TO JS INTERFACE
//----------------------------------------------------------------------------------------------

/**
 * Allows JS on the web page to communicate with Android when triggered.
 */
@Suppress("unused")
class PTWebViewInterface(private val api: PTApi, private val mWebViewHandler: (PTWebRegData) -> Unit)
{
    /**
     * The quoted 'Z' must appear as text in the input; the time is read as UTC.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    /**
     * Returns null for null or empty input and logs and returns null for malformed JSON, so the
     * caller handles a single null case.
     */
    private fun parseJson(string: String?): JSONObject?
    {
        try
        {
            if (string?.isEmpty() == false)
            {
                return JSONObject(string)
            }
        }
        catch (e: Exception)
        {
            error(e)
        }

        return null
    }

    /**
     * org.json returns the text "null" when getString reads a JSON null, so that text counts as
     * missing.
     */
    private fun isValidValue(string: String?): Boolean
    {
        return string != null && string != "null"
    }

    @JavascriptInterface
    fun sendDataToPTWebView(json: String)
    {
        verbose("WebReg JSON: $json")
        GlobalScope.launch(Dispatchers.IO) {
            val rootJson = parseJson(json)

            try
            {
                // A null root is sent to the general Throwable handler below, not the JSON one.
                if (rootJson == null) throw NullPointerException()

                // Messages with a different Type, or none, are dropped without a log line.
                if (rootJson.has("Type") && rootJson.getString("Type") == "PTData")
                {
                    val dataObject = rootJson.getJSONObject("Data")
                    // A missing QrCode or AttendeeId key makes getString throw JSONException,
                    // which is logged together with the raw JSON.
                    val qrCode = dataObject.getString("QrCode")
                    val attendeeId = dataObject.getString("AttendeeId")
                    val token: String? = if (dataObject.has("JwtToken")) dataObject.getString("JwtToken") else null

                    val tokenExpirationRaw: String? = if (dataObject.has("JwtTokenExpiresOn")) dataObject.getString("JwtTokenExpiresOn") else null
                    // SimpleDateFormat holds mutable state and concurrent calls may parse at the
                    // same time, hence the lock. Text that does not match the pattern throws
                    // ParseException, which ends the whole registration.
                    val tokenExpiration: Date? = if (tokenExpirationRaw != null) synchronized(dateFormat) { dateFormat.parse(tokenExpirationRaw) } else null

                    // Ensure data is not empty
                    if (isValidValue(qrCode) && isValidValue(attendeeId))
                    {
                        // Update QR code
                        val qrProvider = PTCore.core.qrProvider
                        // Other provider types are left as they are, and registration still goes
                        // on.
                        if (qrProvider is PTWebViewQrProvider)
                        {
                            qrProvider.newQr(qrCode)
                        }

                        // Save reg info
                        verbose("Jwt token: $token, jwt expiration: $tokenExpiration")
                        // The token and expiration are null when their keys are absent.
                        api.saveRegInfo(attendeeId, token, tokenExpiration)

                        // Fetch tags
                        val tags = api.getTags(true)
                        // The fetched tags are only logged; they are not passed to the handler.
                        verbose("Fetched tags: $tags")

                        // Post back to web view on main thread
                        GlobalScope.launch(Dispatchers.Main) {
                            // The third field is always 0 here.
                            mWebViewHandler(PTWebRegData(qrCode, attendeeId, 0, token, tokenExpiration))
                        }
                    }
                    else
                    {
                        // This is also reached when either value arrived as JSON null.
                        debug("Reg triggered, data empty")
                    }
                }
            }
            catch (e: JSONException)
            {
                // Covers a missing Data object, missing required keys, and values of the wrong
                // type.
                error(e, "Failed to parse webreg data:\n $json")
            }
            catch (ex: Throwable)
            {
                // Covers the null root, date parse failures and any exception thrown by the API
                // calls.
                error(ex, "Error during webreg process:\n ${ex.localizedMessage}")
            }
        }
    }
}
