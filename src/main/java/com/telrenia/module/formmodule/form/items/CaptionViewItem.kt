package com.telrenia.module.formmodule.form.items

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.epoxy.AfterPropsSet
import com.airbnb.epoxy.ModelProp
import com.airbnb.epoxy.ModelView
import com.telrenia.module.ptcore.models.PTTextStyle

/**
 * A caption of a form item (its title or its error); hidden while it has no text.
 */
@ModelView(autoLayout = ModelView.Size.MATCH_WIDTH_WRAP_HEIGHT)
class CaptionViewItem(context: Context) : AppCompatTextView(context) {
    private val defColor = textColors
    private val defSize = textSize
    private var style: PTTextStyle? = null
    private var caption: CharSequence? = null

    @ModelProp(ModelProp.Option.DoNotHash)
    fun captionStyle(style: PTTextStyle?) { this.style = style }

    @ModelProp
    fun text(text: CharSequence?) { caption = text }

    @AfterPropsSet
    fun apply() {
        // Title and error captions share this view type, so each bind starts from the defaults.
        setTextColor(defColor)
        setTextSize(TypedValue.COMPLEX_UNIT_PX, defSize)
        setTypeface(null, Typeface.NORMAL)
        style?.applyTo(this, true)
        setText(caption)
        visibility = if (caption.isNullOrEmpty()) GONE else VISIBLE
    }
}
