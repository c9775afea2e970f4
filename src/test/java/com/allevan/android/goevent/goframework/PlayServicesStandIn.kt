// Stand-in for the device's Google Play services advertising-id service (a Robolectric device has no Play
// services): the Play Store and Play services packages, their availability check (ShadowPlayServicesAvailability,
// applied by a test's @Config(shadows)), and the IAdvertisingIdService that the real AdvertisingIdClient binds.
package com.allevan.android.goevent.goframework

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Parcel
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailabilityLight
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.UUID

object PlayServicesStandIn {
    private const val GMS = "com.google.android.gms"
    private const val SERVICE = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService"

    /** The device's advertising id. */
    val id: String = UUID.randomUUID().toString()

    fun install(app: Application) {
        listOf("com.android.vending", GMS).forEach {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = it })
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent("com.google.android.gms.ads.identifier.service.START").setPackage(GMS),
            ComponentName(GMS, "com.google.android.gms.ads.identifier.service.AdvertisingIdService"),
            AdvertisingIdService()
        )
    }

    private class AdvertisingIdService : Binder() {
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            if (code != 1 && code != 2) return super.onTransact(code, data, reply, flags)
            data.enforceInterface(SERVICE)
            reply!!.writeNoException()
            if (code == 1) reply.writeString(id) else reply.writeInt(0) // getId; isLimitAdTrackingEnabled: no
            return true
        }
    }
}

@Implements(GoogleApiAvailabilityLight::class)
class ShadowPlayServicesAvailability {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context, minApkVersion: Int): Int = try {
        context.packageManager.getPackageInfo("com.google.android.gms", 0)
        ConnectionResult.SUCCESS
    } catch (e: PackageManager.NameNotFoundException) {
        ConnectionResult.SERVICE_MISSING
    }
}
