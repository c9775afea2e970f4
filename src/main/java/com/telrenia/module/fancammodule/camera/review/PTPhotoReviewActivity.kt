/*
 * Shows one photo passed in the launching Intent and lets the user share it, delete it after
 * confirming, or mark it for public upload. The ViewModel holds the photo and answers the tutorial
 * and upload-permission questions, while the activity wires views to it. Every handler reads
 * viewModel.photo, so it must be set before any listener can fire. An upload goes from the switch
 * to checkUploadPermission, through an optional dialog, to confirmUpload.
 */
package com.telrenia.module.fancammodule.camera.review

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProviders

import com.telrenia.module.fancammodule.KEY_PHOTO
import com.telrenia.module.fancammodule.R
import com.telrenia.module.ptcore.base.PTBaseActivity
import com.telrenia.module.ptcore.media.PTMediaTarget

import kotlinx.android.synthetic.main.activity_review.*

import java.io.File

class PTPhotoReviewActivity : PTBaseActivity() {

    /**
     * Assigned in onCreate before any view listener is registered.
     */
    private lateinit var viewModel: PTPhotoReviewViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review)

        viewModel = ViewModelProviders.of(this).get(PTPhotoReviewViewModel::class.java)

        // requireNotNull throws if the Intent carries no KEY_PHOTO, so a bad launch fails here
        // rather than later inside a click handler.
        viewModel.photo = requireNotNull(intent.getParcelableExtra(KEY_PHOTO))

        val backIcon = resources.getDrawable(R.drawable.ic_arrow_back_24px)
        // SRC_ATOP keeps the icon's shape but paints it in the given colour.
        backIcon.setColorFilter(resources.getColor(R.color.quantum_black_100), PorterDuff.Mode.SRC_ATOP)
        toolbar.navigationIcon = backIcon
        toolbar.setNavigationOnClickListener { finish() }

        btn_share.setOnClickListener {
            val localFile = viewModel.photo.localFile
            // The local copy is shared directly; otherwise the original-size image is loaded as a
            // File and shared once the load's callback delivers it.
            if (localFile != null) {
                shareFile(localFile)
            }
            else {
                ml().load(viewModel.photo.image, PTMediaTarget.ORIGINAL).asFile().get({
                    shareFile(it)
                })
            }
        }

        btn_delete.setOnClickListener {
            // Only the positive button deletes; cancel's empty lambda just dismisses the dialog.
            AlertDialog.Builder(this)
                    .setTitle(R.string.delete_title)
                    .setMessage(R.string.delete_prompt)
                    .setNegativeButton(R.string.cancel) { _, _ -> }
                    .setPositiveButton(R.string.delete) { _, _ ->
                        viewModel.deletePhoto()
                        Toast.makeText(this, R.string.photo_was_deleted, Toast.LENGTH_SHORT).show()
                        finish()
                    }
                    .show()
        }

        ml().load(viewModel.photo.image, PTMediaTarget.Into(image_view)).asDrawable()

        // Without a file, the upload switch and the delete button are hidden together.
        if(viewModel.photo.hasFile()) {
            switch_share.visibility = View.VISIBLE
            btn_delete.visibility = View.VISIBLE
        } else {
            switch_share.visibility = View.GONE
            btn_delete.visibility = View.GONE
        }

        photo_details.text = viewModel.photo.getDetailsSpannable()

        onUI({viewModel.isFileUploaded()}, {
            switch_share.isChecked = it

            // The listener is attached only after the stored upload state is applied, so setting
            // isChecked above does not start the permission flow. Unchecking does nothing.
            switch_share.setOnCheckedChangeListener { compoundButton, check -> if (check) { checkUploadPermission() } }
        })
    }

    override fun onResume() {
        super.onResume()

        // The view is counted after the check, so the first use shows the tutorial.
        onUI({viewModel.needsToShowTutorial().also { viewModel.incrementTutorialViewCount() }}, {
            if (it) {
                tutorial_review.visibility = View.VISIBLE

                // The tutorial hides itself after 5000 ms, and it is marked complete as soon as it
                // is shown.
                tutorial_review.postDelayed({
                    tutorial_review.visibility = View.INVISIBLE
                }, 5000)

                onUI({viewModel.setTutorialComplete(true)})
            }
            else {
                tutorial_review.visibility = View.INVISIBLE
            }
        })
    }

    private fun checkUploadPermission() {
        // Ask before sharing publicly unless the user already chose not to be prompted again
        onUI({viewModel.needsToAskUploadPermission()}, {
            // "Don't allow" or cancelling the dialog turns the switch back off. The neutral OK
            // uploads without remembering consent, and the positive button remembers it.
            if (it) {
                AlertDialog.Builder(this)
                        .setTitle(R.string.share_publically)
                        .setMessage(R.string.pt_share_msg)
                        .setNegativeButton(R.string.dont_allow) { _, _ ->
                            switch_share.isChecked = false
                        }
                        .setNeutralButton(android.R.string.ok) { _, _ ->
                            confirmUpload(false)
                        }
                        .setPositiveButton(R.string.ok_dont_prompt_again) { _, _ ->
                            confirmUpload(true)
                        }
                        .setOnCancelListener { switch_share.isChecked = false }
                        .show()
            }
            else {
                confirmUpload(true)
            }
        })
    }

    private fun shareFile(file: File) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        // The authority must match a FileProvider declared as the package name plus ".pt.fancam".
        // getUriForFile throws if the file lies outside that provider's paths.
        sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "$packageName.pt.fancam", file) )
        sendIntent.type = "image/jpeg"
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_photo)))
    }

    private fun confirmUpload(confirmed: Boolean) {
        // Stores the user's choice, then asks for the upload.
        onUI({viewModel.rememberUploadPermission(confirmed)})
        onUI({viewModel.uploadPhoto()})
    }
}
