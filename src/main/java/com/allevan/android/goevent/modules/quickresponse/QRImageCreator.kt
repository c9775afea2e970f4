/*
 * Encodes a string as a QR code bitmap on a background thread and reports the result to a
 * QRCodeListener. doInBackground turns zxing's bit matrix into black and white pixels.
 * onPostExecute then passes the bitmap on, or reports failure when the result is null.
 */
package com.allevan.android.goevent.modules.quickresponse

import android.graphics.Bitmap
import android.graphics.Color
import android.os.AsyncTask
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.util.Hashtable

class QRImageCreator (private val qrValue: String, private val listener: QRCodeListener) :
	AsyncTask<Void, Void, Bitmap?>() {

	/**
	 * Requested width and height in pixels for the encoded matrix.
	 */
	private val dimension = 1200

	interface QRCodeListener{
		fun onQRCodeLoaded(qrCode: Bitmap)
		fun onQRCodeFailedToLoad()
	}

	override fun doInBackground(vararg params: Void): Bitmap? {
		val hints = Hashtable<EncodeHintType, Any>()

		// Level L is the lowest error correction, which leaves the most room for data.
		hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.L
		val codeWriter = QRCodeWriter()

		val byteMatrix = try {
			codeWriter.encode(qrValue, BarcodeFormat.QR_CODE, dimension, dimension, hints)
		} catch (e: WriterException) {
			// This return leaves doInBackground with null, which onPostExecute treats as failure.
			return null
		}
		val w = byteMatrix.width
		val h = byteMatrix.height
		val pixels = IntArray(w * h)

		for (y in 0 until h) {
			// Pixels are stored row by row: with w = 1200, point (5, 2) lands at 2 * 1200 + 5 =
			// 2405.
			val offset = y * w

			for (x in 0 until w) {
				pixels[offset + x] = if (byteMatrix.get(x, y)) Color.BLACK else Color.WHITE
			}
		}

		val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565)
		bmp.setPixels(pixels, 0, dimension, 0, 0, dimension, dimension)
		return bmp
	}

	override fun onPostExecute(result: Bitmap?) {
		super.onPostExecute(result)
		// The elvis branch runs only for a null result, because onQRCodeLoaded returns Unit.
		result?.let { listener.onQRCodeLoaded(it)} ?: listener.onQRCodeFailedToLoad()
	}
}
