package com.allevan.android.goevent.goframework.util

import android.view.View

/** Binding adapter: the view shown only when the list has items. */
fun setVisibleForList(view: View, list: List<*>?) {
    view.visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
}

fun convertBooleanToVisibility(visible: Boolean): Int = if (visible) View.VISIBLE else View.GONE
