package com.allevan.android.goevent.goframework.util

import android.graphics.drawable.Drawable
import android.widget.Button

/** Binding adapter: the button's background, kept when none is given. */
fun setGoButtonBackgroundDrawable(button: Button, drawable: Drawable?) {
    drawable?.let { button.background = it.constantState?.newDrawable()?.mutate() ?: it }
}
