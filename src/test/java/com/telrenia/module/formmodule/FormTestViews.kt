package com.telrenia.module.formmodule

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs the main looper (past the form's 650 ms edit throttle) until cond holds, while IO threads finish. */
fun waitUntil(cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        if (cond()) return
        Thread.sleep(20)
    }
    assertTrue("timed out", cond())
}

fun View.tree(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).tree() } } ?: emptyList())

inline fun <reified T : View> View.all(): List<T> = tree().filterIsInstance<T>()

/** The texts of the visible TextViews of type T. */
inline fun <reified T : TextView> View.texts(): List<String> = all<T>().filter { it.visibility == View.VISIBLE }.map { it.text.toString() }
