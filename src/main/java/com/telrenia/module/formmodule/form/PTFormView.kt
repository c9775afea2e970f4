/*
 * Wraps a vertical RecyclerView whose adapter and data belong to a PTFormController, and forwards
 * form display, error marking and rebuilds to it. The controller is built in init with a Handler
 * on a single background thread shared by every instance. The form property reads back the
 * controller's current data, which is what the fragment caches and submits.
 */
package com.telrenia.module.formmodule.form

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.telrenia.module.formmodule.form.types.PTForm
import com.telrenia.module.formmodule.form.types.PTFormItem
import com.telrenia.module.formmodule.form.types.PTFormStyle
import com.telrenia.module.ptcore.models.PTText

class PTFormView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val recyclerView = RecyclerView(context)
    private val controller: PTFormController

    val form: PTForm?
        get() = controller.getData()

    private companion object {
        // One thread for all form views, started once, whose looper backs the handlers given to the controllers.
        val handlerThread = HandlerThread("worker").apply { start() }
    }

    init {
        // Each instance gets its own Handler, but all of them post to the one worker looper.
        val handler = Handler(handlerThread.looper)
        controller = PTFormController(context, handler)
        addView(recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = controller.adapter
    }

    fun showForm(form: PTForm, style: PTFormStyle?) {
        controller.setData(form, style)
    }

    /**
     * Rebuilds the list from the controller's current data without passing a new form or style.
     */
    fun update() {
        controller.requestModelBuild()
    }

    fun resetErrors() {
        controller.resetErrors()
    }

    fun showError(formItem: PTFormItem, error: PTText?) {
        controller.setError(formItem, error)
    }
}
