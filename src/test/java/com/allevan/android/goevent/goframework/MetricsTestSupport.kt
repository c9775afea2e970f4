package com.allevan.android.goevent.goframework

import android.app.Application
import com.allevan.android.goevent.derivation.FeatureHelper
import com.allevan.android.goevent.root.GoeventApplication
import com.allevan.android.goevent.root.mobile.MainMobileActivity
import org.robolectric.Robolectric
import java.io.File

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
