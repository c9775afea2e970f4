package com.allevan.android.goevent.goframework.util

import android.graphics.drawable.Drawable
import android.widget.Button
import com.allevan.android.goevent.goframework.manager.GOColorManager

/** Binding adapter: the button's background, kept when none is given. */
fun setGoButtonBackgroundDrawable(button: Button, drawable: Drawable?) {
    drawable?.let { button.background = it.constantState?.newDrawable()?.mutate() ?: it }
}

/** Binding adapter: the button's background in the colour of the colour key. */
fun setGoButtonBackgroundColor(button: Button, colorKey: String) {
    button.setBackgroundColor(GOColorManager.from(button.context).getColor(colorKey))
}
