/*
 * Shows a Date item's answer, or a prompt, and edits it through the platform date dialog. The
 * props are only stored; apply then chooses the prompt or the selection text style and the text to
 * show. A tap seeds the dialog from the stored answer, writes the picked day back through setDate,
 * and redraws.
 */
package com.telrenia.module.formmodule.form.items

import android.app.DatePickerDialog
import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.epoxy.AfterPropsSet
import com.airbnb.epoxy.ModelProp
import com.airbnb.epoxy.ModelView
import com.telrenia.module.formmodule.R
import com.telrenia.module.formmodule.form.types.PTDatePickerTemplate
import com.telrenia.module.formmodule.form.types.PTFormItem
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.media.PTMediaTarget
import java.util.Calendar

/**
 * Shows the chosen date (or the prompt); a tap opens a date picker.
 */
@ModelView(autoLayout = ModelView.Size.MATCH_WIDTH_WRAP_HEIGHT)
class DatePickerItemView(context: Context) : AppCompatTextView(context) {
    /**
     * Both apply and the click handler read this, so formItem must be bound before either runs.
     */
    private lateinit var item: PTFormItem.Date
    private var style: PTDatePickerTemplate? = null

    init {
        setOnClickListener {
            val calendar = Calendar.getInstance()
            // A stored "y-m-d" answer is split into three numbers, and Calendar months count from
            // 0, hence m - 1; with no answer the dialog opens on today.
            item.formItemValue.answer?.split("-")?.map { it.toInt() }?.let { (y, m, d) -> calendar.set(y, m - 1, d) }
            // The dialog's month is 0-based, so m + 1 restores the calendar month before padding
            // to yyyy-MM-dd; apply then redraws the new answer straight away.
            DatePickerDialog(context, { _, y, m, d -> item.setDate("%04d-%02d-%02d".format(y, m + 1, d)); apply() },
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show()
        }
    }

    @ModelProp(ModelProp.Option.DoNotHash)
    fun formItem(item: PTFormItem.Date) { this.item = item }

    @ModelProp(ModelProp.Option.DoNotHash)
    fun style(style: PTDatePickerTemplate?) { this.style = style }

    @AfterPropsSet
    fun apply() {
        val date = item.formItemValue.answer
        (if (date == null) style?.prompt else style?.selection)?.applyTo(this, true)
        style?.bg?.let { PTCore.core.mediaLoader().load(it, PTMediaTarget.MatchView(this)).asDrawable() }
        text = date ?: style?.prompt?.text?.text ?: context.getString(R.string.form_pick_date)
    }
}
