/*
 * A radio button bound to one option of a multi item. The props are only stored, and the
 * AfterPropsSet step draws them through bindOption, so the shown state comes from the selected
 * prop.
 */
package com.telrenia.module.formmodule.form.items

import android.content.Context
import androidx.appcompat.widget.AppCompatRadioButton
import com.airbnb.epoxy.AfterPropsSet
import com.airbnb.epoxy.CallbackProp
import com.airbnb.epoxy.ModelProp
import com.airbnb.epoxy.ModelView
import com.telrenia.module.formmodule.form.types.PTMultiItemTemplate

/**
 * One option of a multi item; a tap reports (option, checked) to the listener.
 */
@ModelView(autoLayout = ModelView.Size.MATCH_WIDTH_WRAP_HEIGHT)
class RadioSubItem(context: Context) : AppCompatRadioButton(context) {
    private var style: PTMultiItemTemplate? = null
    private var option = ""
    private var selected = false
    private var listener: ((String, Boolean) -> Unit)? = null

    init {
        // A radio button only toggles from unchecked to checked, so tapping one that is already
        // checked still reports (option, true); clearing it is left to the listener and the next
        // bind.
        setOnClickListener { listener?.invoke(option, isChecked) }
    }

    @ModelProp(ModelProp.Option.DoNotHash)
    fun style(style: PTMultiItemTemplate?) { this.style = style }

    @ModelProp
    fun option(option: String) { this.option = option }

    @ModelProp
    fun selected(selected: Boolean) { this.selected = selected }

    @CallbackProp
    fun listener(listener: ((String, Boolean) -> Unit)?) { this.listener = listener }

    @AfterPropsSet
    fun apply() = bindOption(style, option, selected)
}
