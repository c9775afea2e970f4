/*
 * Exercises the tickets feature screen, opened as a modal GOFragmentActivity. In the first test, a
 * signed-out user fills in the login form and then sees the account's tickets in a pager with QR
 * codes; the tickets request must carry Basic credentials built from the stored user id and token.
 * The second test covers three failures in turn: a refused token, no server, and a response cut
 * short. Each of these must end on the empty-tickets layout, not the loading panel. Every test
 * starts signed out, against a freshly started stub server.
 */
package com.allevan.android.goevent.goframework

import android.graphics.drawable.BitmapDrawable
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.allevan.android.goevent.R
import com.allevan.android.goevent.derivation.FeatureHelper
import com.allevan.android.goevent.goframework.manager.GOAccountManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubserver.StubServer
import java.net.ServerSocket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class TicketsFragmentTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        System.setProperty("goevent.server", StubServer.start())
        // Logging out first means each test opens on the login form unless it logs in itself.
        GOAccountManager.from(app).logout()
    }

    /**
     * Builds the intent the app uses for the feature id, so the screen gets the same fragment
     * class and arguments as in the app.
     */
    private fun openTicketsFeature(): GOFragmentActivity {
        val feature = FeatureHelper.getFragmentIntentForFeature(app, "showclix_tickets")
        val intent = FeatureHelper.createModalFragmentActivity(app, feature.clzz, feature.args)
        return Robolectric.buildActivity(GOFragmentActivity::class.java, intent).setup().get()
    }

    @Test
    fun signedOutUserLogsInThenSeesTheAccountsTicketsWithTheirQrCodes() {
        val activity = openTicketsFeature()
        // The form is filled only once its button is in the view tree; lookups before that return
        // null.
        waitFor { activity.findViewById<View>(R.id.login_button) != null }
        activity.findViewById<EditText>(R.id.login_email).setText("fan@company.example")
        activity.findViewById<EditText>(R.id.login_password).setText("festival")
        activity.findViewById<View>(R.id.login_button).performClick()

        // The ?. keeps polling while the tickets layout is not yet inflated.
        waitFor { activity.findViewById<View>(R.id.tickets_layout)?.visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading_panel).visibility)
        // The stub account has two tickets, one pager page each.
        assertEquals(2, activity.findViewById<ViewPager2>(R.id.tickets_pager).adapter!!.itemCount)
        // Pager pages are built after the pager is shown, so the first ticket's views are awaited
        // separately.
        waitFor { activity.findViewById<TextView>(R.id.event_name) != null }
        assertEquals("Woohah Friday", activity.findViewById<TextView>(R.id.event_name).text.toString())
        assertEquals("QR-1001-FRI", activity.findViewById<TextView>(R.id.qrcode_value).text.toString())
        assertNotNull((activity.findViewById<ImageView>(R.id.qrcode_image).drawable as BitmapDrawable).bitmap)
        assertEquals("Manage my tickets", activity.findViewById<TextView>(R.id.manage_tickets).text.toString())
        // Takes the last /tickets request so that an earlier one cannot satisfy the check. The
        // expected header is Base64 of the user id and token joined by a colon, with no line
        // breaks.
        val auth = StubServer.received.last { it.path.endsWith("/tickets") }.header("Authorization")
        assertEquals("Basic " + Base64.encodeToString("u1001:tk-5c1f".toByteArray(), Base64.NO_WRAP), auth)
    }

    @Test
    fun networkErrorOrRefusedTokenShowsTheEmptyStateInsteadOfLoading() {
        // Refused token: the account is signed out.
        GOAccountManager.from(app).login("u1001", "expired")
        // The stub refuses this token, and the screen must drop the account, so isConnected turns
        // false.
        var activity = openTicketsFeature()
        waitFor { activity.findViewById<View>(R.id.empty_tickets_layout)?.visibility == View.VISIBLE }
        assertFalse(GOAccountManager.from(app).isConnected())

        // No server: the request fails without crashing.
        GOAccountManager.from(app).login("u1001", "tk-5c1f")
        // The valid token is kept, but requests now go to an address where nothing answers.
        System.setProperty("goevent.server", "http://127.0.0.1:9")
        activity = openTicketsFeature()
        waitFor { activity.findViewById<View>(R.id.empty_tickets_layout)?.visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loading_panel).visibility)
        // The empty state still shows the my-account link text.
        assertEquals("My account", activity.findViewById<TextView>(R.id.my_account_link).text.toString())

        // The connection drops in the middle of the answer: the same empty state.
        val server = ServerSocket(0)
        // The ServerSocket(0) above takes any free port and serves a single connection. It reads
        // request lines up to the blank line that ends the headers, so the reply goes out only
        // after the whole request head has arrived.
        thread { server.accept().use { socket ->
            socket.getInputStream().bufferedReader().let { reader -> while (reader.readLine().isNotEmpty()) {} }
            // Promises a 99-byte body, sends only a few bytes, then closes the socket, so the
            // client hits end of stream partway through parsing.
            socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 99\r\n\r\n{\"tick".toByteArray())
        } }
        System.setProperty("goevent.server", "http://127.0.0.1:" + server.localPort)
        activity = openTicketsFeature()
        waitFor { activity.findViewById<View>(R.id.empty_tickets_layout)?.visibility == View.VISIBLE }
    }
}
