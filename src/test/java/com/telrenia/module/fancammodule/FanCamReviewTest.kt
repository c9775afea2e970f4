/*
 * Drives the photo review screen under Robolectric against StubServer for one JPEG, covering
 * share, upload, restore, delete and a refused upload. Each test starts the core with fanCamCore
 * and opens PTPhotoReviewActivity from the hub's intent for the photo field. shareAndAllow turns
 * the share switch on and accepts the prompt that follows. Every review() call uses the same photo
 * and file, so a later activity shows what an earlier one stored, and whether the file still
 * exists shows whether delete ran.
 */
package com.telrenia.module.fancammodule

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import com.telrenia.module.fancammodule.camera.review.PTPhotoReviewActivity
import com.telrenia.module.fancammodule.support.PTFanCamRepository
import com.telrenia.module.fancammodule.types.PTPhoto
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.models.PTImage
import java.io.File
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FanCamReviewTest {
    private val app = RuntimeEnvironment.getApplication()
    private val file = fanCamJpeg(File(app.defaultDir(), "shot.jpg"))
    private val photo = PTPhoto(PTImage.FromUri(Uri.fromFile(file)), Date(), null, file)

    /**
     * Each call builds and sets up a new activity from the same intent, so a second call shows the
     * state the first one left behind.
     */
    private fun review() = Robolectric.buildActivity(PTPhotoReviewActivity::class.java,
        PTCore.hub().photoReviewActivity(photo)).setup().get()

    private fun PTPhotoReviewActivity.switch() = findViewById<CompoundButton>(R.id.switch_share)

    /**
     * The waits set the order: the switch is changed only after the stored upload state has
     * loaded, and the button is clicked only once an AlertDialog is the latest dialog.
     */
    private fun PTPhotoReviewActivity.shareAndAllow() {
        fanCamWait("stored upload state") { switch().isEnabled }
        switch().isChecked = true
        fanCamWait("prompt") { ShadowDialog.getLatestDialog() is AlertDialog }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun reviewSharesUploadsSoThePhotoIsOnSiteAndDeletes() {
        fanCamCore()
        val activity = review()
        fanCamWait("tutorial on first use") { activity.findViewById<View>(R.id.tutorial_review).visibility == View.VISIBLE }
        assertFalse(activity.switch().isChecked)

        activity.findViewById<View>(R.id.btn_share).performClick()
        // The share click starts a chooser, and the real send intent is wrapped inside it as
        // EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/jpeg", send.type)
        // A file URI has no authority, so a package-based authority shows the photo is shared as a
        // content URI.
        assertEquals("${app.packageName}.pt.fancam", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)

        activity.shareAndAllow()
        // The upload is matched by its exact bytes against the file on disk, so a re-encoded image
        // would not count.
        fanCamWait("upload") { stubserver.fanCamUploads.any { it.second.contentEquals(file.readBytes()) } }
        val post = StubServer.received.last { it.method == "POST" }
        assertEquals("/api/services/MobileApp/app-1/Event/ev-1/Photo", post.path)
        assertEquals("Android", post.header("Thuzi-OS"))
        // the upload is listed On site, and the switch is on next time
        val onSite = runBlocking { PTFanCamRepository(PTCore.core.getApiForEvent()).getEventPhotos() }
        assertTrue(onSite.any { (it.image as PTImage.FromUrl).url.contains("/fancam/uploads/") })
        val again = review()
        // A fresh activity for the same photo must open with the switch on, which depends on the
        // upload state having been stored.
        fanCamWait("switch restored") { again.switch().isChecked }

        again.findViewById<View>(R.id.btn_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs any work the confirm click posted to the main looper before the checks
        // below.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(file.exists())
        assertEquals(app.getString(R.string.photo_was_deleted), ShadowToast.getTextOfLatestToast())
        assertTrue(again.isFinishing)
    }

    @Test
    fun failedUploadLeavesThePhotoUnshared() {
        // The path passed here is the one the wait below looks for in the refused POST.
        fanCamCore("/down/")
        val activity = review()
        activity.shareAndAllow()
        fanCamWait("refused upload") { StubServer.received.any { it.method == "POST" && it.path.startsWith("/down/") } }
        // The sleeps and main-looper idles give off-thread work and the new activity's state load
        // time to finish, so the assertion is not checked before any state was read.
        Thread.sleep(200)
        val again = review()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        Thread.sleep(200)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(again.switch().isChecked)
        assertTrue(file.exists())
    }
}
