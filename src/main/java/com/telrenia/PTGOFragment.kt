/*
 * Hosts one feature screen inside a GO framework fragment and routes between the feature modules.
 * The constructor arguments "feature" and "params" are read in onCreate. Once the view exists, a
 * coroutine loads the current user, and forUser places a child fragment in R.id.ptfragment: the
 * registration web view for users who are not registered, otherwise the module that PTGOFactory
 * maps the feature to. The listener callbacks from the web view, scanner, check-in, scan-to-win
 * and survey modules then swap that child, show dialogs, or hand control back to
 * MainMobileActivity. The "feature" and "marker" arguments act as shared state between these
 * paths.
 */
package com.telrenia

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.allevan.android.goevent.derivation.FeatureHelper
import com.allevan.android.goevent.goframework.GOFragment
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.util.GOIntentHelper
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper
import com.allevan.android.goevent.root.mobile.MainMobileActivity
import com.telrenia.module.eventpass.interfaces.IPTEventPassHandler
import com.telrenia.module.eventpass.interfaces.IPTScannerHandler
import com.telrenia.module.eventpass.models.CodeType
import com.telrenia.module.ptcheckin.ICheckInListener
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.PTHub
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.logging.verbose
import com.telrenia.module.ptcore.models.PTUser
import com.telrenia.module.ptwebview.interfaces.IPTWebViewListener
import com.telrenia.module.ptwebview.types.PTWebRegData
import com.telrenia.module.ptwebview.webViewRedirectFragment
import com.telrenia.module.scantowin.IScanToWinListener
import com.telrenia.module.surveymodule.survey.IPTSurveyListener
import fm.golive.woohah94decae8.R
import kotlinx.coroutines.launch

class PTGOFragment : GOFragment(),
    IPTScannerHandler,
    IPTWebViewListener,
    IPTEventPassHandler,
    ICheckInListener,
    IScanToWinListener,
    IPTSurveyListener {

    /**
     * Assigned in onAttach, which runs before onCreate and before forUser and the dismiss
     * callbacks use it.
     */
    private lateinit var ptgoFactory: PTGOFactory
    /**
     * Null when there are no arguments at all, and "N/A" when the arguments lack the key.
     */
    private var feature: String? = null
    private lateinit var params: List<String>

    private val hub: PTHub = PTCore.hub()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ptgoFactory = PTGOFactory.from(context)
    }

    // region OVERRIDE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        feature = arguments?.getString("feature", "N/A")
        // Throws IllegalArgumentException if the "params" list is missing, so every creator of
        // this fragment must supply one, even if it is empty.
        params = requireNotNull(arguments?.getStringArrayList("params"))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.go_patronbase_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Resizes the window for the soft keyboard, so web forms in the child fragment stay
        // visible while typing.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // The user lookup runs on the fragment's lifecycleScope, so it is cancelled if the
        // fragment is destroyed first; forUser still checks that a context exists.
        lifecycleScope.launch {
            val user = PTCore.core.getCurrentUser()
            forUser(user)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    // END region

    // region DEEPLINKING

    override fun onDeeplinkFound(deeplink: Uri, params: Bundle?): Boolean {
        val fragment = PTCore.core.deeplinkHandler().getFragmentOrNull(deeplink)
        if (fragment != null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.ptfragment, fragment)
                .commit()
            // This marker makes a forUser run that completes later leave the deeplinked fragment
            // in place.
            arguments?.putString("marker", "deeplink")
        }
        // Reports the deeplink as handled even when no fragment matched it.
        return true
    }
    // END region

    // region IPTWebViewListener
    override fun onWebReg(data: PTWebRegData, redirectUrl: String?): String? {
        fetchTags(true)

        if (redirectUrl != null) {
            verbose("Redirecting to fixed URL: " + redirectUrl)
            if (redirectUrl.startsWith("internal://") and GOInternalUrlHelper.isValid(context, redirectUrl)) {
                val nativeFeatureToLoad = redirectUrl.replace("internal://","")
                val intent = FeatureHelper.getFragmentIntentForFeature(context, nativeFeatureToLoad)
                val activity = activity as? MainMobileActivity
                activity?.replaceFragment(intent.clzz, intent.args)
            } else {
                // open external URL if the text setting enables it,
                // otherwise return redirect URL as is
                val inExternal = GOTextManager.from(context)?.getString(900006)?.toBoolean() ?: false
                if (inExternal) {
                    startActivity(GOIntentHelper.getUrlIntent(context, redirectUrl))
                } else {
                    // This is the only path that returns a URL to the web view caller; every other
                    // path returns null.
                    return redirectUrl
                }
            }
        } else {
            // Without a redirect URL, control goes back to the last feature selected in the
            // activity's menu.
            val activity = activity as? MainMobileActivity
            activity?.onLeftMenuFeatureSelected(
                    FeatureHelper.getLastFeature(), 0)
        }
        return null
    }

    override fun onReceivedError(errorCode: Int, failingUrl: String) {
        // Do Nothing
    }

    override fun onPageLoaded(url: String) {
        // Do Nothing
    }

    override fun displaySpinner() {
        // Do Nothing
    }

    override fun dismissSpinner() {
        // Do Nothing
    }
    // END region

    // region IPTScannerHandler
    override fun onScanButtonTapped(): Boolean {
        // Mark the scanner as the current feature
        arguments?.putString("feature", PTGOFactory.PTModule.SCANNER.type)
        return false
    }

    /**
     * The payload and code type are not read here; the dialog only shows fixed title and message
     * texts.
     */
    override fun onScanned(payload: String, codeType: CodeType) {
        context?.let { ctx ->
            val alertBuilder = AlertDialog.Builder(ctx)
            alertBuilder.setTitle(GOTextManager.from(ctx).getString(813007))
            alertBuilder.setMessage(GOTextManager.from(ctx).getString(813008))
            alertBuilder.setPositiveButton(android.R.string.ok, null)
            alertBuilder.show()
        }
    }
    // END region

    // region IPTEventPassHandler
    override fun onEventPassLoaded() {
        // Do Nothing
    }
    // END region

    // region ICheckInListener
    override fun onCheckInScreenTapped() {
        // Do Nothing
    }

    override fun onCheckInDismiss() {
        // Rebuilds the fragment for the stored feature and params; if the factory returns null,
        // the container keeps the check-in screen.
        fragmentForFeature(feature, params)?.let {
            childFragmentManager.beginTransaction().replace(R.id.ptfragment, it).commit()
        }
    }
    // END region

    // region IScanToWinListener
    override fun onScanToWinDismiss() {
        fragmentForFeature(feature, params)?.let {
            childFragmentManager.beginTransaction().replace(R.id.ptfragment, it).commit()
        }
    }

    override fun onWon(msg: String?) {
        // Do Nothing
    }
    // END region

    // region IPTSurveyListener
    override fun onCompleted() {
        val args: Bundle = bundleOf(
            "feature" to PTGOFactory.PTModule.EVENTPASS.type,
            "params" to ArrayList<String>()
        )
        // Swaps this fragment for a new PTGOFragment on the event pass. The empty params list is
        // required because onCreate rejects missing params.
        replaceFragment(this, PTGOFragment::class.java, args)
    }

    override fun onDismiss() {
        // Do Nothing
    }
    // END region

    // region PRIVATE

    // Shows the requested feature to a registered user, otherwise the registration page
    private fun forUser(user: PTUser?) {
        // Does nothing once the fragment is detached, because both the text lookup and the
        // transaction need a context.
        context?.also { ctx ->

            val regUrl = GOTextManager.from(ctx).getString(100012)

            val fragment =
                    if (user?.isRegistered() == true) {
                        // A registered user who is sent to a web view whose first param has the
                        // same URL path as the registration page goes to the event pass instead.
                        // For example, a param with path "/signup" and a query string matches a
                        // registration URL with path "/signup".
                        if (ptgoFactory.moduleOrNull(feature) == PTGOFactory.PTModule.WEBVIEW &&
                                regUrl.urlPathsMatch(params.getOrNull(0) ?: "")) {
                            fragmentForModule(PTGOFactory.PTModule.EVENTPASS, listOf())
                        } else {
                            fragmentForFeature(feature, params)
                        }
                    } else {
                        // Users who are not registered, or who are null, get the registration page
                        // in a redirect web view.
                        hub.webViewRedirectFragment(regUrl, null)
                    }

            // If the factory returns no fragment, or a deeplink has opened its screen here, the
            // container keeps its current content.
            fragment?.takeIf { arguments?.getString("marker") != "deeplink" }?.let {
                childFragmentManager.beginTransaction().replace(R.id.ptfragment, it).commit()
            }
        }
    }

    /**
     * Compares only the path parts of two URLs, so scheme, host, query and fragment are ignored. A
     * null path on the receiver, or a parse exception, yields false.
     */
    private fun String.urlPathsMatch(otherUrl: String): Boolean {
        return try {
            val path = Uri.parse(this).path
            path != null && path == Uri.parse(otherUrl).path
        } catch (e: Exception) {
            false
        }
    }

    private fun fragmentForFeature(feature: String?, params: List<String>): PTBaseFragment? {
        return fragmentForModule(ptgoFactory.moduleOrNull(feature), params)
    }

    private fun fragmentForModule(module: PTGOFactory.PTModule?, params: List<String>): PTBaseFragment? {
        // Records the chosen module's type back into the arguments, or null if there is no module,
        // before asking the factory. The feature field itself is not changed.
        arguments?.putString("feature", module?.type)
        return ptgoFactory.getFragOrNull(module, params)
    }
    // END region
}
