/*
 * Turns a module type plus parameters, or a deeplink, into fragments, fragment intents and
 * preloads. Each builder matches the type against an enum case-insensitively, then builds the
 * result from the hub, from positional parameters, and from GOTextManager strings read on every
 * call. Builders catch any Throwable thrown while building, log it and return null instead.
 * Slash-separated parameter strings pass through splitParams before use. On construction, a
 * background coroutine may copy a QR code from the legacy preferences into the QR provider.
 */
package com.telrenia

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import androidx.core.os.bundleOf
import com.allevan.android.goevent.derivation.FeatureHelper
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.util.SingletonHolder
import com.telrenia.module.eventpass.eventPassFragment
import com.telrenia.module.eventpass.support.PTEventPassPreload
import com.telrenia.module.fancammodule.PTFanCamPreload
import com.telrenia.module.fancammodule.galleryFragment
import com.telrenia.module.fancammodule.overlayFragment
import com.telrenia.module.ptbadges.PTBadgesPreload
import com.telrenia.module.ptbadges.badgeFragment
import com.telrenia.module.ptcheckin.PTCheckInPreload
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.PTHub
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.logging.error
import com.telrenia.module.ptcore.logging.warn
import com.telrenia.module.ptcore.preload.PTPreload
import com.telrenia.module.ptwebview.PTWebViewFragment
import com.telrenia.module.ptwebview.support.PTWebViewQrProvider
import com.telrenia.module.ptwebview.webViewFragment
import com.telrenia.module.scantowin.PTScanToWinPreload
import com.telrenia.module.surveymodule.surveyFragment
import com.telrenia.module.surveymodule.survey.support.PTSurveyPreload
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Builds PTGO fragments and preloads from a module type and its parameters.
 * Parameters come either as a "/"-separated string or as a list; in the string form,
 * numeric segments are replaced by the GOTextManager text with that id.
 * Deeplinks are resolved from their path segments: all but the last one name the module, the last one is the config id.
 */

class PTGOFactory(private val context: Context) {

    /**
     * Fetched once when the factory is built; every hub-based fragment below uses this same
     * instance.
     */
    private val hub: PTHub = PTCore.hub()

    init {
        // Runs in the background, so construction does not wait for the legacy QR lookup.
        GlobalScope.launch {
            // Also true when there is no provider at all; the prefs are then still read, but
            // nothing is stored because the type check below fails.
            if (PTCore.core.qrProvider?.getQrCode().isNullOrEmpty()) {
                // Fall back to the QR code stored in the legacy preferences
                val oldQRUrl = SecureSharedPreferences("goevent", context).getString(GOUtils.getQRCodeKey(), null)
                if (oldQRUrl != null) {
                    val qrProvider = PTCore.core.qrProvider
                    // Only this provider type can take a QR code here; for any other provider the
                    // stored value is ignored.
                    if (qrProvider is PTWebViewQrProvider) {
                        qrProvider.newQr(oldQRUrl)
                    }
                }
            }
        }
    }

    /**
     * The type strings are matched ignoring case, so "PTTHUZIBADGE" resolves to BADGES.
     */
    enum class PTModule(val type: String) {
        BADGES("ptthuzibadge"),
        EVENTPASS("ptthuzieventpass"),
        SCANNER("ptthuziscanner"),
        SURVEY("ptthuzisurvey"),
        WEBVIEW("ptthuziwebview"),
        SCAN("ptthuziscancode"),
        FANCAM("ptthuzifancam"),
        DEVICE_ID_WEBVIEW("deviceidwebview"),
    }

    /**
     * Returns the PTBaseFragment for the given module type, or null if it can't be created
     * @param type of the fragment from the hosting module or deeplink path segment if the type is SCAN
     * @param params of the destination
     * */
    fun getFragOrNull(type: String?, params: List<String>): PTBaseFragment? = getFragOrNull(moduleOrNull(type), params)

    /**
     * A null or unknown type gives null, which the module-based overloads log and turn into a null
     * result.
     */
    fun moduleOrNull(type: String?): PTModule? = PTModule.values().find { it.type.equals(type, ignoreCase = true)}
    fun supportsType(type: String) : Boolean { return moduleOrNull(type) != null }

    fun getFragOrNull(type: PTModule?, params: List<String>): PTBaseFragment? {
        val eventPassUrl = GOTextManager.from(context).getString(813801)
        val surveyUrl = GOTextManager.from(context).getString(813806)
        val fancamUrl = GOTextManager.from(context).getString(813807)
        val handler = PTCore.core.deeplinkHandler()

        // Any missing positional parameter throws IndexOutOfBoundsException. For example, SURVEY
        // with only one parameter throws here, and the catch below turns it into null.
        try {
            return when (type) {
                // params[0] is required. The second parameter is optional: with ["b1"],
                // templateFetcher is null.
                PTModule.BADGES -> hub.badgeFragment(
                        badgeId = params[0],
                        templateFetcher = params.getOrNull(1)?.asUrlFetcher()
                )
                PTModule.EVENTPASS -> hub.eventPassFragment(eventPassUrl.asUrlFetcher(), openScanner = false)
                PTModule.SCANNER -> hub.eventPassFragment(eventPassUrl.asUrlFetcher(), openScanner = true)
                PTModule.SURVEY -> hub.surveyFragment(params[0], params[1], surveyUrl.asUrlFetcher())
                PTModule.WEBVIEW -> hub.webViewFragment(params[0])
                // params[0] is converted to a Uri; requireNotNull throws if that gives null, and
                // the catch returns null.
                PTModule.SCAN -> handler.getFragmentOrNull(requireNotNull(params[0].toUri()))
                PTModule.FANCAM -> {
                    // The comparison is case-sensitive: "overlays" opens the overlay fragment,
                    // while "Overlays", any other value or an empty list opens the gallery.
                    if( params.isNotEmpty() && params[0] == "overlays") hub.overlayFragment(templateFetcher = fancamUrl.asUrlFetcher())
                    else hub.galleryFragment(templateFetcher = fancamUrl.asUrlFetcher())
                }
                // The first parameter selects a WebViewRedirectType; see webViewFragment for how
                // each case is handled.
                PTModule.DEVICE_ID_WEBVIEW -> {
                    webViewFragment(params)
                }
                // error returns nothing usable, so let { null } turns the branch into a null
                // result after logging.
                null -> this.error("Invalid path $type/params $params").let { null }
            }
        } catch (t: Throwable) {
            this.error(t,"Failed to create PTFragment")
            return null
        }
    }

    /**
     * The first parameter is compared with path ignoring case, so "Reserve" selects
     * RESERVATION_WEBVIEW.
     */
    private enum class WebViewRedirectType(private val path: String) {
        REGISTRATION_WEBVIEW("registration"),
        RESERVATION_WEBVIEW("reserve"),
        MICROSITE_WEBVIEW("microsite"),
        PHOTOS_WEBVIEW("photos"),
        BADGES_WEBVIEW("badges"),
        REDIRECTION_WEBVIEW("redirection");

        fun path(): String { return path }
    }

    /**
     * No fragment is built here: the returned intent names the PTGOFragment class and carries the
     * feature and the split parameters in a bundle under the keys "feature" and "params".
     */
    fun getPTGOFragment(feature: String, parameters: String?): FeatureHelper.FragmentIntent =
            fragmentIntent(feature, splitParams(parameters))

    private fun fragmentIntent(feature: String, params: ArrayList<String>) =
            FeatureHelper.FragmentIntent(PTGOFragment::class.java, bundleOf("feature" to feature, "params" to params))


    /**
     * Parses the string with Uri.parse and delegates, so a bad string ends in the same
     * null-on-failure path.
     */
    fun getPreloadFromDeeplinkOrNull(deeplink: String): PTPreload? = getPreloadFromDeeplinkOrNull(Uri.parse(deeplink))

    /**
     * Create a ptpreload from a deeplink based on the deeplink path
     * */
    fun getPreloadFromDeeplinkOrNull(deeplink: Uri): PTPreload? {
        // For example, "…/eventpass/badge/42" gives ["eventpass", "badge", "42"]. The module part
        // is then "eventpass/badge" and the config id is "42".
        val params = deeplink.pathSegments
        // Every segment but the last one (the config id) names the module
        val paramsExcludingId = deeplink.pathSegments.dropLast(1).joinToString("/")
        val eventPassUrl = GOTextManager.from(context).getString(813801)
        val checkInUrl = GOTextManager.from(context).getString(813804)
        val scanToWinUrl = GOTextManager.from(context).getString(813805)
        val surveyUrl = GOTextManager.from(context).getString(813806)
        val fanCamUrl = GOTextManager.from(context).getString(813807)

        try {
            // An empty path or a single segment gives an empty module string that matches no
            // PreloadType, so the throw is caught and null is returned. The last() call below is
            // therefore reached only when at least two segments exist.
            val preloadType = PreloadType.values().find { it.path().equals(paramsExcludingId, true) }
                    ?: throw IllegalArgumentException("Module type not recognized: $paramsExcludingId")

            // Only BADGES and SURVEY use the config id; the other preloads ignore it.
            val configId = params.last()
            return when (preloadType) {
                PreloadType.BADGES -> PTBadgesPreload(configId)
                PreloadType.EVENTPASS -> PTEventPassPreload(eventPassUrl.asUrlFetcher())
                PreloadType.SCANNER -> PTEventPassPreload(eventPassUrl.asUrlFetcher())
                PreloadType.S2W -> PTScanToWinPreload(scanToWinUrl.asUrlFetcher())
                // CHECKIN needs the platformModuleId query parameter; without it getDeeplinkParam
                // throws, and the result is null.
                PreloadType.CHECKIN -> PTCheckInPreload(getDeeplinkParam("platformModuleId", deeplink), checkInUrl.asUrlFetcher())
                PreloadType.SURVEY -> {
                    val moduleId = getDeeplinkParam("platformModuleId", deeplink)
                    PTSurveyPreload(configId, moduleId, surveyUrl.asUrlFetcher())
                }
                PreloadType.FANCAM -> PTFanCamPreload(fanCamUrl.asUrlFetcher())
            }
        } catch (t: Throwable) {
            this.error(t, "Failed to create PTPreload from deeplink: $deeplink")
            return null
        }
    }

    /**
     * Numeric segments of the string are first replaced through splitParams, then handled as a
     * positional list.
     */
    fun getPreloadOrNull(type: String?, params: String?): PTPreload? {
        val module = moduleOrNull(type)
        return getPreloadOrNull(module, splitParams(params))
    }

    fun getPreloadOrNull(type: String?, params: List<String>): PTPreload? = getPreloadOrNull(moduleOrNull(type), params)

    /**
     * A path may contain "/" because it is compared with the joined path segments, not with a
     * single segment.
     */
    private enum class PreloadType(private val path: String) {
        BADGES("badges"),
        EVENTPASS("eventpass/badge"),
        SCANNER("eventpass/scanner"),
        S2W("scantowin"),
        CHECKIN("checkin"),
        SURVEY("survey"),
        FANCAM("fancam");

        fun path(): String { return path }
    }

    fun getPreloadOrNull(type: PTModule?, params: List<String>): PTPreload? {
        val eventPassUrl = GOTextManager.from(context).getString(813801)
        val surveyUrl = GOTextManager.from(context).getString(813806)
        val fanCamUrl = GOTextManager.from(context).getString(813807)

        try {
            return when (type) {
                PTModule.BADGES -> PTBadgesPreload(badgeId = params[0], templateFetcher = params.getOrNull(1)?.asUrlFetcher())
                PTModule.EVENTPASS -> PTEventPassPreload(eventPassUrl.asUrlFetcher())
                PTModule.SCANNER -> PTEventPassPreload(eventPassUrl.asUrlFetcher())
                PTModule.SURVEY -> PTSurveyPreload(params[0], params[1], surveyUrl.asUrlFetcher())
                // These modules have no preload, so they return null without logging an error.
                PTModule.WEBVIEW, PTModule.DEVICE_ID_WEBVIEW -> null
                // params[0] is treated as a full deeplink string and resolved by path, like a
                // deeplink. Its own failures are logged there as well.
                PTModule.SCAN -> getPreloadFromDeeplinkOrNull(params[0])
                PTModule.FANCAM -> PTFanCamPreload(fanCamUrl.asUrlFetcher())
                null -> this.error("Invalid path $type/params $params").let { null }
            }
        } catch (t: Throwable) {
            this.error(t, "Failed to create PTPreload")
            return null
        }
    }

    /**
     * An empty list makes params[0] throw; only the catch in getFragOrNull handles it. An unknown
     * first value returns null.
     */
    private fun webViewFragment(params: List<String>) : PTWebViewFragment? {
        val type = WebViewRedirectType.values().firstOrNull { it.path().equals(params[0], true)}
                ?: return null

        return when(type){
            WebViewRedirectType.REGISTRATION_WEBVIEW -> hub.webViewRedirectFragment(PTGOWebViewModule.REGISTRATION)
            WebViewRedirectType.RESERVATION_WEBVIEW -> hub.webViewRedirectFragment(PTGOWebViewModule.RESERVATION)
            WebViewRedirectType.MICROSITE_WEBVIEW -> hub.webViewRedirectFragment(PTGOWebViewModule.MICROSITE)
            WebViewRedirectType.PHOTOS_WEBVIEW -> hub.webViewRedirectFragment(PTGOWebViewModule.PHOTOS)
            WebViewRedirectType.BADGES_WEBVIEW -> hub.webViewRedirectFragment(PTGOWebViewModule.BADGES)
            // Only REDIRECTION reads a second parameter, so ["redirection"] alone throws and
            // getFragOrNull returns null.
            WebViewRedirectType.REDIRECTION_WEBVIEW -> hub.webViewRedirectFragment(PTGOWebViewModule.REDIRECTION, params[1])
        }
    }

    // Numeric segments are text ids resolved through GOTextManager; invalid ones are skipped
    private fun splitParams(params: String?): ArrayList<String> {
        // A null input gives an empty list. For example, "survey/12/x" becomes "survey", the text
        // with id 12, and "x".
        val segments = params?.split('/') ?: emptyList()
        val result = ArrayList<String>(segments.size)
        for (item in segments) {
            // isDigitsOnly is true for an empty segment, as in "a//b", and for values too large
            // for Int. toInt then throws, and the segment is dropped with a warning.
            if (TextUtils.isDigitsOnly(item)) {
                try {
                    result.add(GOTextManager.from(context).getString(item.toInt()))
                } catch (e: NumberFormatException) {
                    this.warn("PTGOFragment", "Invalid param: $item")
                }
            } else {
                result.add(item)
            }
        }
        return result
    }

    /**
     * Throws rather than returning null; callers rely on their catch blocks to turn a missing
     * parameter into a null preload.
     */
    private fun getDeeplinkParam(name: String, deeplink: Uri) = deeplink.getQueryParameter(name)
            ?: throw IllegalArgumentException("Required $name deeplink param not found in deeplink: $deeplink")

    /**
     * The companion delegates instance creation to SingletonHolder, using the constructor
     * reference with a Context argument.
     */
    companion object : SingletonHolder<PTGOFactory, Context>(::PTGOFactory)
}
