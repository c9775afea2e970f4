/*
 * A spinner for a Dropdown item: row 0 is the prompt and rows 1 to n are the options in set order.
 * Each bind rebuilds the adapter, styles row 0 with the prompt style and the other rows with the
 * selection style, and selects the stored answer. A choice goes to the listener as the option, or
 * as null for the prompt row.
 */
package com.telrenia.module.formmodule.form.items

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import com.airbnb.epoxy.AfterPropsSet
import com.airbnb.epoxy.CallbackProp
import com.airbnb.epoxy.ModelProp
import com.airbnb.epoxy.ModelView
import com.telrenia.module.formmodule.form.types.PTDropdownItemTemplate
import com.telrenia.module.formmodule.form.types.PTFormItem
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.media.PTMediaTarget
import com.telrenia.module.ptcore.models.PTText

/**
 * A spinner: the prompt first (no answer), then the item's options.
 */
@ModelView(autoLayout = ModelView.Size.MATCH_WIDTH_WRAP_HEIGHT)
class DropDownItemView(context: Context) : AppCompatSpinner(context) {
    private var prompt: PTText? = null
    /**
     * Both apply and the selection callback read this, so formItem must be bound first.
     */
    private lateinit var item: PTFormItem.Dropdown
    private var style: PTDropdownItemTemplate? = null
    private var listener: ((String?) -> Unit)? = null

    init {
        onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Positions are shifted by one for the prompt row: position 3 gives the option at
                // index 2, and position 0 gives null.
                listener?.invoke(if (position == 0) null else item.options.elementAt(position - 1))
            }
            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
    }

    @ModelProp(ModelProp.Option.DoNotHash)
    fun prompt(prompt: PTText?) { this.prompt = prompt }

    @ModelProp(ModelProp.Option.DoNotHash)
    fun formItem(item: PTFormItem.Dropdown) { this.item = item }

    @ModelProp(ModelProp.Option.DoNotHash)
    fun style(style: PTDropdownItemTemplate?) { this.style = style }

    @CallbackProp
    fun listener(listener: ((String?) -> Unit)?) { this.listener = listener }

    @AfterPropsSet
    fun apply() {
        // An absent prompt still takes row 0, as an empty string, so the shift by one holds.
        val entries = listOf(prompt?.text?.toString().orEmpty()) + item.options
        adapter = object : ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, entries) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup) = super.getView(position, convertView, parent).also {
                (if (position == 0) style?.prompt else style?.selection)?.applyTo(it as TextView, true)
            }
        }
        // indexOf gives -1 for no answer or an unknown answer, so row 0, the prompt, is selected;
        // an answer at index 1 selects row 2.
        setSelection(item.options.indexOf(item.formItemValue.answer) + 1)
        style?.bg?.let { PTCore.core.mediaLoader().load(it, PTMediaTarget.MatchView(this)).asDrawable() }
    }
}
