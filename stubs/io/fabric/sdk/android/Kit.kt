// Stand-in for Fabric's kit base class (io.fabric.sdk.android, Fabric repository shut down, not served).
package io.fabric.sdk.android

import android.content.Context

abstract class Kit {
    var context: Context? = null
        internal set
}
