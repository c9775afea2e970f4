/*
 * Shows a QR code for a contact-card string read from encrypted shared preferences, with the raw
 * string also shown as text. A non-empty string is rendered in the background by QRImageCreator,
 * which calls back onQRCodeLoaded or onQRCodeFailedToLoad. setQrContentVisible switches between
 * the main layout and the unavailable layout. An empty string or a failed encoding leaves the
 * unavailable layout showing. The action button shows a text-managed title and opens a
 * text-managed URL, or is hidden when that URL is blank.
 */
package com.allevan.android.goevent.modules.quickresponse

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.allevan.android.goevent.R
import com.allevan.android.goevent.databinding.QrDisplayLayoutBinding
import com.allevan.android.goevent.goframework.GOFragment
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUrlHelper
import com.allevan.android.goevent.goframework.util.GOUtils

/**
 * Implementing the listener lets the background task hand its result back to this fragment.
 */
class QRDisplayFragment: GOFragment(), QRImageCreator.QRCodeListener {

	/**
	 * These view fields stay null until onCreateView runs, so every later use goes through ?.
	 */
	var qrCodeTextview: TextView? = null
	var qrImageView: ImageView? = null
	var qrActionButton: Button? = null
	var mainConstraintLayout: ConstraintLayout? = null
	var unavailableConstraintLayout: ConstraintLayout? = null

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val binding = DataBindingUtil.inflate<ViewDataBinding>(
				inflater, R.layout.qr_display_layout, container, false)

		binding.let {
			// The cast is needed because inflate is typed to the generic ViewDataBinding.
			val qrDisplayBinding = it as QrDisplayLayoutBinding
			qrCodeTextview = qrDisplayBinding.qrCodeText
			qrImageView = qrDisplayBinding.qrImageview
			mainConstraintLayout = qrDisplayBinding.mainConstraint
			unavailableConstraintLayout = qrDisplayBinding.codeUnavailableLayout
			qrActionButton = qrDisplayBinding.qrActionButton
		}

		val encryptedSharedPreferences = context?.let { SecureSharedPreferences("goevent", it) }
		// A missing context, a missing key or a null value all become an empty string, which takes
		// the unavailable branch below.
		val contactCard: String = encryptedSharedPreferences?.getString(GOUtils.getQRCodeKey(), null) ?: ""

		qrCodeTextview?.text = contactCard

		if (contactCard.isNotEmpty()) {
			QRImageCreator(contactCard, this).execute()
			// Content is shown before encoding finishes, and onQRCodeFailedToLoad switches it back
			// if encoding fails.
			setQrContentVisible(true)
		} else if(contactCard.isEmpty()){
			setQrContentVisible(false)
		}

		context?.let { context ->
			// 1003705: text id of the action button URL
			val qrActionButtonUrl = GOTextManager.from(context).getString(1003705)

			if(qrActionButtonUrl.isNullOrBlank()) {
				// INVISIBLE, unlike GONE, keeps the button's space in the layout.
				qrActionButton?.visibility = View.INVISIBLE
			} else {
				// 1003703: text id of the action button title
				qrActionButton?.text = GOTextManager.from(context).getString(1003703)
				qrActionButton?.setOnClickListener {
					// openQrUrl reads the URL again when clicked instead of reusing the value
					// checked here.
					openQrUrl()
				}
			}
		}

		return binding.root
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	/**
	 * Both callbacks arrive through the task's onPostExecute, on the main thread.
	 */
	override fun onQRCodeFailedToLoad() {
		setQrContentVisible(false)
	}

	override fun onQRCodeLoaded(qrCode: Bitmap) {
		qrImageView?.setImageBitmap(qrCode)
	}

	/**
	 * One layout is always VISIBLE and the other GONE, so only one of them takes space.
	 */
	private fun setQrContentVisible(visible: Boolean){
		if (visible){
			mainConstraintLayout?.visibility = View.VISIBLE
			unavailableConstraintLayout?.visibility = View.GONE
		} else {
			mainConstraintLayout?.visibility = View.GONE
			unavailableConstraintLayout?.visibility = View.VISIBLE
		}
	}

	private fun openQrUrl(){
		context?.let {context ->
			val url = GOTextManager.from(context).getString(1003705)
			GOUrlHelper().openUrl(context, this, url)
		}
	}
}
