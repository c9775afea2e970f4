/*
 * Matches deeplinks whose path is the factory's path plus one trailing module config id, and turns
 * them into fragments. canHandle compares the path, then checkParameters demands an event id and
 * every required query parameter. getFragment reads the event id, config id, optional module id
 * and all other query parameters as single values and passes them to the subclass's abstract
 * getFragment.
 */
package com.telrenia.module.ptcore.deeplinking

import android.net.Uri
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.base.PTBaseFragment
import com.telrenia.module.ptcore.logging.debug
import com.telrenia.module.ptcore.logging.warn
import java.io.UnsupportedEncodingException

abstract class PTConfigFragmentFactory(path : String, private vararg val requiredParams: String) : PTFragmentFactory(path) {
    @Throws(UnsupportedEncodingException::class)
    override fun canHandle(deeplink: Uri): Boolean {
        debug("Looking for fragment for deeplink $deeplink")

        // Walks both paths from the end and needs at least one link segment for the first next().
        // With factory path agenda/list, the link /agenda/list/42 reverses to 42, list, agenda; 42
        // is skipped and the rest match, so it is accepted, while /x/agenda/list/42 is refused
        // because a segment is left over.
        with(deeplink.pathSegments.asReversed().iterator()) {
            this.next()   //skipping the platformModuleConfigId segment

            val segmentRules = pathSegments.asReversed().iterator()
            while (this.hasNext() && segmentRules.hasNext()) {
                val segmentRule = segmentRules.next()
                if (this.next() != segmentRule) {
                    return false
                }
            }
            if (this.hasNext() || segmentRules.hasNext()) return false
        }

        return checkParameters(deeplink)
    }

    protected open fun checkParameters(deeplink: Uri): Boolean {
        if (PTCore.core.eventId == null && deeplink.getQueryParameter("platformEventId") == null) {
            warn("EventID is not defined globally, nor in deeplink")
            return false
        }
        // The event id may come from PTCore or from the link; with no requiredParams, all()
        // returns true.
        return requiredParams.all { deeplink.getQueryParameter(it) != null }
    }

    private fun getSingleParam(uri: Uri, name: String): String {
        val params = uri.getQueryParameters(name)
        when {
            // A missing name throws; a duplicate only warns, and the first value wins.
            params.isEmpty() -> throw IllegalArgumentException("Param $name not found in deeplink: $uri!")
            params.size > 1 -> warn("Param $name is duplicated in a deeplink: $uri")
        }
        return params[0]
    }

    override fun getFragment(deeplink: Uri): PTBaseFragment {
        val paramNames = deeplink.queryParameterNames
        val moduleId = deeplink.getQueryParameter("platformModuleId")
        // The link's event id, else the global one that canHandle accepted.
        val eventId = PTCore.core.eventId.takeIf { deeplink.getQueryParameter("platformEventId") == null }
            ?: getSingleParam(deeplink, "platformEventId")
        // The segment that canHandle skipped.
        val moduleConfigId = deeplink.lastPathSegment!!
        val customParams = hashMapOf<String, String>()
        for (paramName in paramNames) {
            // Required params and any other names, apart from the two platform ones, go to the
            // subclass; platformModuleId is passed separately and may be null.
            if (paramName != "platformModuleId" && paramName != "platformEventId") {
                customParams[paramName] = getSingleParam(deeplink, paramName)
            }
        }
        return getFragment(eventId, moduleConfigId, moduleId, customParams)
    }

    abstract fun getFragment(eventId :String, moduleConfigId :String, moduleId :String?, params :Map<String, String>) : PTBaseFragment
}
