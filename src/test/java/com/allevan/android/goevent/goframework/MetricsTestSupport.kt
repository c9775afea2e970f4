package com.allevan.android.goevent.goframework

import android.content.Context
import android.app.Application
import com.allevan.android.goevent.derivation.FeatureHelper
import com.allevan.android.goevent.goframework.evidon.ConsentProvider
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.root.GoeventApplication
import com.allevan.android.goevent.root.mobile.MainMobileActivity
import org.robolectric.Robolectric
import java.io.File

/** Sets a text of the app's texts, as an updated text file would. */
fun setText(context: Context, id: Int, value: String) {
    val texts = GOTextManager::class.java.getDeclaredField("texts").apply { isAccessible = true }
    @Suppress("UNCHECKED_CAST")
    (texts.get(GOTextManager.from(context)) as HashMap<Int, String>)[id] = value
}

/** Settings of an update over the shipped ones (a JSON object's members), as the app reads them. */
fun config(app: Application, json: String) {
    File(app.filesDir, "config").apply { mkdirs() }.resolve("test.json").writeText("{$json}")
    (app as GoeventApplication).flushManagers()
}

/** Starts the app's launcher with a main screen to show. */
fun startApp(app: Application, settings: String = ""): MainMobileActivity {
    resetSingleton(FeatureHelper::class.java, "lastFeature") // kept from an earlier test's app
    config(app, """"features": [{"id":"home","fragment":"${GOFragment::class.java.name}"}]""" + settings)
    return Robolectric.buildActivity(MainMobileActivity::class.java).setup().get()
}

/** Points the consent address (text 501732) at the given base, also for the provider the app's start made. */
fun pointConsentAt(context: Context, base: String) {
    setText(context, 501732, base)
    ConsentProvider::class.java.getDeclaredField("baseUrl").apply { isAccessible = true }
        .set(ConsentProvider.from(context), "$base/api/v1")
}
