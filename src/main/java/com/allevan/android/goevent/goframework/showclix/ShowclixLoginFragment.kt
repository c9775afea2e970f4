/*
 * Login screen: the button sends the typed email and password, with auth_type showclix, to the
 * account server on an IO coroutine. A reply holding both user_id and token signs the account in
 * through GOAccountManager. The result returns to the main thread, where success opens the feature
 * named in the arguments and failure shows the error text.
 */
package com.allevan.android.goevent.goframework.showclix

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.allevan.android.goevent.R
import com.allevan.android.goevent.derivation.FeatureHelper
import com.allevan.android.goevent.goframework.GOFragment
import com.allevan.android.goevent.goframework.manager.GOAccountManager
import com.allevan.android.goevent.goframework.metrics.GOMetrics
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

/**
 * Signs the account in (email and password to the account server), then shows the feature named
 * in the "feature_after_login" argument.
 */
class ShowclixLoginFragment : GOFragment() {

    override fun getViewMetric(): GOMetrics = GOMetrics.Showclix.screenViewLogin()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.showclix_login, container, false)
        val error = view.findViewById<TextView>(R.id.login_error)
        // The error text is hidden on each try. The completion arrives on the IO thread, so it is
        // posted to the UI thread, and it is dropped when the fragment no longer has an activity.
        view.findViewById<View>(R.id.login_button).setOnClickListener {
            error.visibility = View.GONE
            login(view.findViewById<EditText>(R.id.login_email).text.toString(),
                view.findViewById<EditText>(R.id.login_password).text.toString()) { ok ->
                activity?.runOnUiThread { if (ok) openFeatureAfterLogin() else error.visibility = View.VISIBLE }
            }
        }
        return view
    }

    private fun login(email: String, password: String, completion: (Boolean) -> Unit) {
        // Taken on the main thread, where requireContext still works. The application context
        // stays valid after the fragment is gone.
        val context = requireContext().applicationContext
        val request = Request.Builder()
            .url(GOWebServiceUtils.resolve(GOWebServiceUtils.GC_ACCOUNT_LOGIN_BASE))
            .post(FormBody.Builder().add("email", email).add("password", password).add("auth_type", "showclix").build())
            .build()
        // This scope is not tied to the fragment, so the request finishes and signs in even if the
        // screen closes in the meantime.
        CoroutineScope(Dispatchers.IO).launch {
            val account = try {
                // use closes the response. A non-2xx status gives null, and an empty body parses
                // as {}.
                OkHttpClient().newCall(request).execute().use { response ->
                    if (response.isSuccessful) JSONObject(response.body()?.string() ?: "{}") else null
                }
            } catch (e: Exception) {
                // Network errors and JSON errors both count as a failed login.
                null
            }
            val userId = account?.optString("user_id").orEmpty()
            val token = account?.optString("token").orEmpty()
            // optString gives an empty string for a missing key, so {"user_id":"7"} without a
            // token signs nothing in and reports failure.
            if (userId.isNotEmpty() && token.isNotEmpty()) {
                GOAccountManager.from(context).login(userId, token)
            }
            completion(userId.isNotEmpty() && token.isNotEmpty())
        }
    }

    private fun openFeatureAfterLogin() {
        // Without this argument, or when the feature is absent, a successful login leaves this
        // screen shown.
        val feature = arguments?.getString("feature_after_login") ?: return
        if (FeatureHelper.hasFeature(context, feature)) {
            val navigation = FeatureHelper.getFragmentIntentForFeature(context, feature)
            replaceFragment(navigation.clzz, navigation.args)
        }
    }
}
