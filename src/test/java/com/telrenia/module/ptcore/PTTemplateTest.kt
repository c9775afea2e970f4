/*
 * Tests template loading and media against the stub server. CheckInLoader fetches a JSON template,
 * parses it into CheckInRaw and converts it into CheckIn's styled models. The tests check that a
 * remote template is fetched once and then cached by URL, and that its image loads through
 * PTCore's media loader. They also check that its text style applies to a TextView. Parse and HTTP
 * errors must reach the caller without leaving a cache entry.
 */
package com.telrenia.module.ptcore

import android.graphics.Color
import android.graphics.Typeface
import android.widget.TextView
import com.google.gson.JsonSyntaxException
import com.telrenia.module.ptcore.api.templates.PTTemplateConversionLoader
import com.telrenia.module.ptcore.api.templates.fetchers.IJsonConfigFetcher
import com.telrenia.module.ptcore.api.templates.fetchers.PTDirectTemplateFetcher
import com.telrenia.module.ptcore.api.templates.fetchers.PTRemoteTemplateFetcher
import com.telrenia.module.ptcore.api.templates.fetchers.cacheName
import com.telrenia.module.ptcore.api.types.raw.Asset
import com.telrenia.module.ptcore.api.types.raw.Button
import com.telrenia.module.ptcore.api.types.raw.Label
import com.telrenia.module.ptcore.media.PTMediaTarget
import com.telrenia.module.ptcore.models.PTButton
import com.telrenia.module.ptcore.models.PTImage
import com.telrenia.module.ptcore.models.PTTextStyle
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer

/**
 * Shape parsed from the template JSON; every part is nullable because the template may leave it
 * out.
 */
class CheckInRaw(val title: Label?, val background: Asset?, val submit: Button?)
class CheckIn(val title: PTTextStyle, val bg: PTImage?, val submit: PTButton)

class CheckInLoader(fetcher: IJsonConfigFetcher) : PTTemplateConversionLoader<CheckInRaw, CheckIn>(CheckInRaw::class.java, fetcher) {
    /**
     * Title and submit are required (!! throws if either is missing); the background may be
     * absent.
     */
    override fun toInternalType(raw: CheckInRaw) =
        CheckIn(raw.title!!.toPTTextStyle(), raw.background?.toPTImage(), raw.submit!!.toPTButton())
}

@RunWith(RobolectricTestRunner::class)
class PTTemplateTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private lateinit var base: String

    @Before
    fun setUp() {
        base = StubServer.start()
        PTCore.init(ctx, "brand-1", "app-1", "$base/api/", "ev-1")
    }

    @After
    fun tearDown() = StubServer.stop()

    @Test
    fun remoteTemplateIsConvertedCachedAndStyled() = runBlocking {
        val url = "$base/pt/templates/checkin.json"
        val checkIn = CheckInLoader(PTRemoteTemplateFetcher(url)).load()
        // A second loader with a new fetcher for the same URL must be answered from the cache, so
        // the stub sees one request.
        CheckInLoader(PTRemoteTemplateFetcher(url)).load()
        assertEquals(1, StubServer.received.count { it.path == "/pt/templates/checkin.json" })

        // The image URL is kept relative as written in the template.
        assertEquals(PTImage.FromUrl("media/bg.png"), checkIn.bg)
        assertEquals("Check in", checkIn.submit.text)
        assertEquals(PTImage.Color(Color.parseColor("#43A047")), checkIn.submit.bg)
        // The test resolves the relative path against the stub's /pt/ folder itself.
        val bg = PTImage.FromUrl("$base/pt/" + (checkIn.bg as PTImage.FromUrl).url)
        // MatchSize(4, null) should decode the image as a 4×4 bitmap.
        val bitmap = PTCore.core.mediaLoader().load(bg, PTMediaTarget.MatchSize(4, null)).asBitmap().getAsync()
        assertEquals(listOf(4, 4), listOf(bitmap.width, bitmap.height))
        PTCore.core.mediaLoader().load(bg, PTMediaTarget.ORIGINAL).asFile().getAsync()
        // Fetching the original file after the bitmap still makes only one request, so the first
        // download is reused.
        assertEquals(1, StubServer.received.count { it.path == "/pt/media/bg.png" })
        val view = TextView(ctx)
        checkIn.title.applyTo(view)
        assertEquals("Welcome", view.text.toString())
        assertEquals(Color.parseColor("#1E88E5"), view.currentTextColor)
        assertEquals(Typeface.BOLD, view.typeface.style)
        // The size is 18 sp, so in pixels it is 18 times scaledDensity.
        assertEquals(18f * ctx.resources.displayMetrics.scaledDensity, view.textSize, 0.01f)
        view.text = "kept"
        // With ignoreText the style is still applied but the text already in the view is kept.
        checkIn.title.applyTo(view, ignoreText = true)
        assertEquals("kept", view.text.toString())
    }

    @Test
    fun templateErrorsPropagateAndCacheNothing() = runBlocking {
        assertThrows(JsonSyntaxException::class.java) {
            // The JSON is cut off, and Gson's syntax error reaches the caller unchanged.
            runBlocking { CheckInLoader(PTDirectTemplateFetcher("""{"Title": [""")).load() }
        }
        val missing = "$base/pt/templates/missing.json"
        // The stub has no missing.json, so the fetch fails with an IOException.
        assertThrows(IOException::class.java) { runBlocking { CheckInLoader(PTRemoteTemplateFetcher(missing)).load() } }
        // The template cache is keyed by URL, and a failed fetch must leave no entry.
        assertFalse(PTCore.core.cacheFactory.getCacheProvider(cacheName).has(missing))
    }
}
