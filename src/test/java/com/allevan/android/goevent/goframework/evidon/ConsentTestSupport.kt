package com.allevan.android.goevent.goframework.evidon

import android.content.Context
import com.allevan.android.goevent.goframework.manager.GOTextManager

/** Points the consent address (text 501732) of the app's texts at the given base, as an updated text would. */
fun pointConsentAt(context: Context, base: String) {
    val texts = GOTextManager::class.java.getDeclaredField("texts").apply { isAccessible = true }
    @Suppress("UNCHECKED_CAST")
    (texts.get(GOTextManager.from(context)) as HashMap<Int, String>)[501732] = base
}

/** Waits (up to 10 s) until the condition holds. */
fun waitFor(condition: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
    return condition()
}
