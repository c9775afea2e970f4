// Stand-in for Fabric (io.fabric.sdk.android, not served): registers the kits the app starts with.
package io.fabric.sdk.android

import android.content.Context

class Fabric private constructor(val kits: List<Kit>) {
    companion object {
        @Volatile
        var singleton: Fabric? = null
            private set

        @JvmStatic
        fun with(context: Context, vararg kits: Kit): Fabric {
            kits.forEach { it.context = context.applicationContext }
            return Fabric(kits.toList()).also { singleton = it }
        }

        @JvmStatic
        fun <T : Kit> getKit(type: Class<T>): T? = singleton?.kits?.filterIsInstance(type)?.firstOrNull()
    }
}
