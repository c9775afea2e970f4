/*
 * Loads the images of an event pass in the background and publishes each result through LiveData
 * for observers. loadBackground fetches the background drawable, while loadFrame fetches the card
 * frame, asks the detector for a white rectangle on it, encodes the code payload to that
 * rectangle's size and posts frame and code together. When loading throws, bundled resources
 * replace the fetched images, and failures reach observers as DataWrapper errors. Work runs on
 * GlobalScope and switches to Dispatchers.Main only to set LiveData values.
 */
package com.telrenia.module.eventpass.pass

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.telrenia.module.eventpass.R
import com.telrenia.module.eventpass.detector.CodeAreaDetector
import com.telrenia.module.eventpass.detector.OpenCvDetector
import com.telrenia.module.eventpass.models.CodeSpec
import com.telrenia.module.eventpass.models.DataWrapper
import com.telrenia.module.eventpass.models.ImgSpec
import com.telrenia.module.eventpass.models.PositionedBitmap
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.api.repositories.PTRepository
import com.telrenia.module.ptcore.logging.warn
import com.telrenia.module.ptcore.media.PTMediaLoader
import com.telrenia.module.ptcore.media.PTMediaTarget
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.max

class PTEventPassRepository(
        internal val context: Context,
        internal val mediaLoader: PTMediaLoader,
        internal val codeAreaDetector: CodeAreaDetector = OpenCvDetector()
) : PTRepository(PTCore.core.getApiForEvent()) {

    private val barcodeEncoder = BarcodeEncoder()
    /**
     * Only this class writes these holders, always inside a Dispatchers.Main block, and the
     * getters below expose them read-only.
     */
    private val bgLiveData = MutableLiveData<DataWrapper<Drawable>>()
    private val cardBgLiveData = MutableLiveData<DataWrapper<Bitmap>>()
    private val codeLiveData = MutableLiveData<DataWrapper<PositionedBitmap>>()

    val bgData: LiveData<DataWrapper<Drawable>>
        get() = bgLiveData
    val cardBgData: LiveData<DataWrapper<Bitmap>>
        get() = cardBgLiveData
    val codeData: LiveData<DataWrapper<PositionedBitmap>>
        get() = codeLiveData

    /**
     * The returned spec's payload and barcodeFormat are what loadFrame encodes.
     */
    suspend fun getCodeSpec(): CodeSpec {
        return CodeSpec(qr())
    }

    /**
     * Returns at once, and the result arrives later through bgData. MatchSize receives the height
     * before the width.
     */
    fun loadBackground(bgSpec: ImgSpec) {
        GlobalScope.launch {
            var background: Drawable? = null
            try {
                background = mediaLoader.load(
                        bgSpec.img,
                        PTMediaTarget.MatchSize(bgSpec.height, bgSpec.width),
                        options = drawableOptions
                ).asDrawable().getAsync()
            } catch (e: Exception) {
                background = ContextCompat.getDrawable(context, R.drawable.badgeqr_bg)!!
                warn(e)
            } finally {
                // The finally block runs after the catch has set the fallback, so a value is
                // posted whether loading succeeded or threw.
                withContext(Dispatchers.Main) {
                    // The error branch is reached only when no drawable was obtained from either
                    // source.
                    if (background != null)
                        bgLiveData.value = DataWrapper(background)
                    else
                        bgLiveData.value = DataWrapper(RuntimeException("Failed to load BG"))
                }
            }
        }
    }

    /**
     * The frame is decoded with bitmapOptions, and its result reaches cardBgData while the encoded
     * code reaches codeData.
     */
    fun loadFrame(cardSpec: ImgSpec,
                  codeSpec: CodeSpec
    ) {
        GlobalScope.launch {
            var frame: Bitmap? = null
            try {
                frame = mediaLoader.load(
                        cardSpec.img,
                        PTMediaTarget.MatchSize(cardSpec.height, cardSpec.width),
                        options = bitmapOptions
                ).asBitmap().getAsync()
            } catch (e: Exception) {
                // BitmapFactory.decodeResource returns null when it cannot decode, which leads to
                // the error branch below.
                frame = BitmapFactory.decodeResource(context.resources, R.drawable.badgeqr_frame)
                warn(e)
            } finally {
                if (frame != null) {
                    // A null rect from the detector makes resolveRect compute a fallback box from
                    // the frame size.
                    val useRect = resolveRect(codeAreaDetector.getWhiteRect(frame),
                            frame.width,
                            frame.height
                    )
                    // The code is encoded off the main thread and sized to the chosen rect, so it
                    // fills the white area found by the detector, or the fallback box. An empty
                    // payload (no user) fails to encode and reaches observers as an error.
                    val codeImage = try {
                        DataWrapper(PositionedBitmap(barcodeEncoder.encodeBitmap(codeSpec.payload,
                                codeSpec.barcodeFormat,
                                useRect.width(),
                                useRect.height()), useRect))
                    } catch (e: Exception) {
                        DataWrapper<PositionedBitmap>(e)
                    }

                    // Both values are set in one main-thread block, so observers get a matching
                    // pair, and the frame is posted as a success even when encoding failed.
                    withContext(Dispatchers.Main) {
                        cardBgLiveData.value = DataWrapper(frame)
                        codeLiveData.value = codeImage
                    }
                } else {
                    // Both holders receive an error, so observers of either one still get a value.
                    withContext(Dispatchers.Main) {
                        cardBgLiveData.value = DataWrapper(RuntimeException("Failed to load Frame"))
                        codeLiveData.value = DataWrapper(RuntimeException("Failed to get code pos"))
                    }
                }
            }
        }
    }

    // Falls back to a box centred horizontally and placed in the upper part of the bitmap
    private fun resolveRect(rect: Rect?, bitmapWidth: Int, bitmapHeight: Int): Rect {
        // Example: for a 600x800 bitmap, codeW = max(150, 200) = 200 and codeH = max(150, 200) =
        // 200, so left = (600 - 200) / 2 = 200 and top = (800 - 200) / 4 = 150, giving Rect(200,
        // 150, 400, 350).
        return rect ?: run {
            val codeW = codeWidth(bitmapWidth)
            val codeH = codeHeight(bitmapHeight)
            val left = (bitmapWidth - codeW) / 2
            val top = (bitmapHeight - codeH) / 4
            Rect(left,
                    top,
                    left + codeW,
                    top + codeH)
        }
    }

    private fun codeWidth(bitmapWidth: Int): Int {
        // A third of the width with a floor of 150 pixels, so any width under 450 gives 150, for
        // example 300 gives 150.
        return max(150, bitmapWidth / 3)
    }

    private fun codeHeight(bitmapHeight: Int): Int {
        // A quarter of the height with a floor of 150 pixels, so any height under 600 gives 150.
        return max(150, bitmapHeight / 4)
    }

}

/** Decoding options of the pass background and of the frame (the detector reads its pixels). */
internal val drawableOptions = BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.RGB_565 }
/**
 * ARGB_8888 keeps four bytes per pixel with alpha, while RGB_565 for the background uses two bytes
 * and no alpha.
 */
internal val bitmapOptions = BitmapFactory.Options().apply { inPreferredConfig = Bitmap.Config.ARGB_8888 }
