/*
 * Stores a value under the QR code key, opens the QR code feature in its own activity, and checks
 * which of two layouts shows. One is the main layout with the text, the generated image and the
 * action button; the other is the unavailable layout. An empty value and a value of 3000
 * characters should both give the unavailable layout, the second only after a wait.
 */
package com.allevan.android.goevent.modules

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class QRDisplayFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * commit is synchronous, so the value is written before the feature opens.
     */
    private fun storeCard(value: String?) =
        SecureSharedPreferences("goevent", app).edit().putString(GOUtils.getQRCodeKey(), value).commit()

    @Test
    fun storedCardShowsAsTextAndQrImageWithTheActionButton() {
        // A card of several lines; the text view is expected to keep its newlines.
        storeCard("BEGIN:VCARD\nFN:Ada Fan\nEND:VCARD")
        val view = openFeature(app, "qr_code").requireView()

        assertEquals("BEGIN:VCARD\nFN:Ada Fan\nEND:VCARD", view.findViewById<TextView>(R.id.qr_code_text).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.main_constraint).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.code_unavailable_layout).visibility)
        val image = view.findViewById<ImageView>(R.id.qr_imageview)
        // The image arrives after the text, so the test polls for a drawable before it reads the
        // bitmap.
        waitFor { image.drawable != null }
        assertEquals(1200, (image.drawable as BitmapDrawable).bitmap.width)
        assertEquals("Get my pass", view.findViewById<Button>(R.id.qr_action_button).text.toString())
    }

    @Test
    fun emptyValueShowsTheUnavailableLayout() {
        // An empty string, not null; the layout switch shows right after opening, so this test
        // needs no wait.
        storeCard("")
        val view = openFeature(app, "qr_code").requireView()

        assertEquals(View.GONE, view.findViewById<View>(R.id.main_constraint).visibility)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.code_unavailable_layout).visibility)
    }

    @Test
    fun aCardTooLongForAQrCodeShowsTheUnavailableLayout() {
        // 3000 lowercase characters need byte mode, and the largest QR code holds 2953 bytes in
        // that mode, so encoding cannot succeed.
        storeCard("x".repeat(3000))
        val view = openFeature(app, "qr_code").requireView()

        // The unavailable layout appears only after encoding fails, so the test waits for it.
        waitFor { view.findViewById<View>(R.id.code_unavailable_layout).visibility == View.VISIBLE }
        assertEquals(View.GONE, view.findViewById<View>(R.id.main_constraint).visibility)
    }
}
