/*
 * A horizontal row for a scale: the low caption, a seek bar taking the free width, the high
 * caption, and then the value. The bar counts steps from 0 to max, and the shown value adds min,
 * so min 1 with progress 4 shows "5". Moves are reported to the listener as raw progress. The
 * props are only stored, and apply draws them.
 */
package com.telrenia.module.formmodule.form.items

import android.content.Context
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.airbnb.epoxy.AfterPropsSet
import com.airbnb.epoxy.CallbackProp
import com.airbnb.epoxy.ModelProp
import com.airbnb.epoxy.ModelView
import com.telrenia.module.formmodule.form.types.PTScaleItemTemplate
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.media.PTMediaTarget

/**
 * A scale: the low caption, a seek bar over max steps, the high caption and the chosen value
 * (min + progress).
 */
@ModelView(autoLayout = ModelView.Size.MATCH_WIDTH_WRAP_HEIGHT)
class SeekBarItemView(context: Context) : LinearLayout(context) {
    private val lowText = TextView(context)
    private val seekBar = SeekBar(context)
    private val highText = TextView(context)
    private val valueText = TextView(context)
    /**
     * Null means no value yet: the bar sits at 0 and the value text is empty.
     */
    private var progress: Int? = null
    private var min = 0
    private var style: PTScaleItemTemplate? = null
    private var listener: ((Int) -> Unit)? = null

    init {
        addView(lowText)
        addView(seekBar, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(highText)
        addView(valueText)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Only user drags are reported, not the progress set in apply, and every step during a
            // drag is sent.
            override fun onProgressChanged(bar: SeekBar, value: Int, fromUser: Boolean) { if (fromUser) listener?.invoke(value) }
            override fun onStartTrackingTouch(bar: SeekBar) = Unit
            // The final position is reported again when the touch ends; a listener that ignores
            // repeats, such as Scale.listener, acts on it only once.
            override fun onStopTrackingTouch(bar: SeekBar) { listener?.invoke(bar.progress) }
        })
    }

    @ModelProp
    fun progress(progress: Int?) { this.progress = progress }

    @ModelProp
    fun low(caption: String?) { lowText.text = caption }

    @ModelProp
    fun high(caption: String?) { highText.text = caption }

    @ModelProp
    fun min(min: Int) { this.min = min }

    /**
     * max is set straight on the bar, so it is a count of steps, not the top value of the scale.
     */
    @ModelProp
    fun max(max: Int) { seekBar.max = max }

    @ModelProp(ModelProp.Option.DoNotHash)
    fun style(style: PTScaleItemTemplate?) { this.style = style }

    @CallbackProp
    fun listener(listener: ((Int) -> Unit)?) { this.listener = listener }

    @AfterPropsSet
    fun apply() {
        seekBar.progress = progress ?: 0
        valueText.text = progress?.let { (min + it).toString() }
        style?.prompt?.let { it.applyTo(lowText, true); it.applyTo(highText, true); it.applyTo(valueText, true) }
        style?.bg?.let { PTCore.core.mediaLoader().load(it, PTMediaTarget.MatchView(this)).asDrawable() }
    }
}
