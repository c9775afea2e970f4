/*
 * Turns a PTForm into a flat list of Epoxy models, giving each form item a header caption, its
 * input model (one per option for Multi items) and an error caption. setData stores the form and
 * style, and setError and resetErrors edit an error map keyed by item id. Each of these calls
 * requestModelBuild, which reruns buildModels. During every build the controller sets itself as
 * each item's updateListener, so an item can report edits through onDataUpdated, which clears the
 * errors and rebuilds.
 */
package com.telrenia.module.formmodule.form

import android.content.Context
import android.graphics.Color
import android.os.Handler
import com.airbnb.epoxy.EpoxyController
import com.telrenia.module.formmodule.form.items.CaptionViewItemModel_
import com.telrenia.module.formmodule.form.items.CheckBoxSubItemModel_
import com.telrenia.module.formmodule.form.items.DatePickerItemViewModel_
import com.telrenia.module.formmodule.form.items.DropDownItemViewModel_
import com.telrenia.module.formmodule.form.items.EditTextItemViewModel_
import com.telrenia.module.formmodule.form.items.RadioSubItemModel_
import com.telrenia.module.formmodule.form.items.SeekBarItemViewModel_
import com.telrenia.module.formmodule.form.types.PTForm
import com.telrenia.module.formmodule.form.types.PTFormItem
import com.telrenia.module.formmodule.form.types.PTFormStyle
import com.telrenia.module.ptcore.models.PTText
import com.telrenia.module.ptcore.models.PTTextStyle

/**
 * An {@link com.airbnb.epoxy.EpoxyController} that is responsible for
 * showing each of the forms fields one by one on the screen. It relies on individual
 * epoxy models to render each item on the screen.
 */
class PTFormController(private val context: Context, handler: Handler) : EpoxyController(), UpdateListener
{
    // Stays null until setData runs, and while it is null buildModels adds no models.
    private var form:PTForm? = null
    private var style:PTFormStyle? = null
    // Red fallback style for error captions, used when the style is null or has no errorTemplate.
    private val defaultErrorStyle = PTTextStyle(PTText.EMPTY, Color.parseColor("#cc0000"), null, null)
    // Holds one message per item id; an item with no entry here gets null from getErrorMsg.
    private val errorsMap = HashMap<String, PTText>()

    init
    {
        setDebugLoggingEnabled(true)
    }

    private fun getErrorMsg(formItem:PTFormItem):PTText?
    {
        return errorsMap[formItem.id]
    }

    override fun buildModels() {
        // Returns before adding any model when there is no form, so the list stays empty.
        val formItems = form?.formItems ?: return
        formItems.forEach { formItem ->
            formItem.updateListener = this
            CaptionViewItemModel_().run{
                // Model ids must differ, so the header and error captions add suffixes to the item
                // id: item "age" yields "ageh", then "age" for the input, then "agef".
                id(formItem.id+"h")
                captionStyle(style?.getStyleForText(formItem))
                text(formItem.title)
                addTo(this@PTFormController)
            }
            when(formItem) {
                is PTFormItem.Text -> {
                    EditTextItemViewModel_().run {
                        id(formItem.id)
                        listener(formItem.watcher)
                        text(formItem.formItemValue.answer)
                        inputType(formItem.type)
                        style(style?.textTemplate)
                        addTo(this@PTFormController)
                    }
                }
                is PTFormItem.Date -> {
                    DatePickerItemViewModel_().run {
                        id(formItem.id)
                        formItem(formItem)
                        style(style?.datePickerTemplate)
                        addTo(this@PTFormController)
                    }
                }
                is PTFormItem.Multi -> {
                    formItem.options.forEach { option ->
                        if(formItem.singleSelect) {
                            RadioSubItemModel_().run {
                                // Each option gets its own model with the id item id, "/", option,
                                // for example "color/Red".
                                id(formItem.id+"/"+option)
                                style(style?.multiTemplate)
                                option(option)
                                selected(formItem.formItemValue.answers.contains(option))
                                listener(formItem.listener)
                                addTo(this@PTFormController)
                            }
                        } else {
                            CheckBoxSubItemModel_().run {
                                id(formItem.id+"/"+option)
                                style(style?.multiTemplate)
                                option(option)
                                selected(formItem.formItemValue.answers.contains(option))
                                listener(formItem.listener)
                                addTo(this@PTFormController)
                            }
                        }
                    }
                }
                is PTFormItem.Dropdown -> {
                    DropDownItemViewModel_().run {
                        id(formItem.id)
                        prompt(style?.dropdownTemplate?.prompt?.text)
                        formItem(formItem)
                        style(style?.dropdownTemplate)
                        listener(formItem.listener)
                        addTo(this@PTFormController)
                    }
                }
                is PTFormItem.Scale -> {
                    SeekBarItemViewModel_().run {
                        id(formItem.id)
                        progress(formItem.formItemValue.scale)
                        low(formItem.lowCaption)
                        high(formItem.highCaption)
                        min(formItem.low)
                        // The seek bar range is given as a span: low 1 and high 5 give max 4, with
                        // min carrying the low value of 1.
                        max(formItem.high - formItem.low)
                        style(style?.scaleTemplate)
                        listener(formItem.listener)
                        addTo(this@PTFormController)
                    }
                }
                is PTFormItem.Section -> Unit
            }
            CaptionViewItemModel_().run{
                id(formItem.id+"f")
                // The error caption is added for every item even when it has no error, in which
                // case its text is null.
                captionStyle(style?.errorTemplate?:defaultErrorStyle)
                text(getErrorMsg(formItem)?.text)
                addTo(this@PTFormController)
            }
        }
    }

    fun getData(): PTForm? {
        return form
    }

    override fun onDataUpdated(throttle:Boolean) {
        // Any data update drops all error messages before the list is rebuilt.
        resetErrors();
        // A throttled update waits 650 ms before rebuilding instead of rebuilding at once.
        if(throttle) requestDelayedModelBuild(650)
        else requestModelBuild()
    }

    fun resetErrors()
    {
        errorsMap.clear()
        requestModelBuild()
    }

    // Form and style are replaced together; a null style passes null to every style argument, and
    // error captions then fall back to the default style.
    fun setData(form:PTForm, style:PTFormStyle?) {
        this.form = form
        this.style = style
        requestModelBuild()
    }

    fun setError(formItem:PTFormItem, error:PTText?) {
        val key = formItem.id
        // A null error removes the item's entry, so its error caption goes empty; a non-null error
        // replaces any earlier message.
        if(error == null) errorsMap.remove(key)
        else errorsMap[key] = error
        requestModelBuild()
    }
}
