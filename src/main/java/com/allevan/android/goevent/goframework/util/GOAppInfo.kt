package com.allevan.android.goevent.goframework.util

import android.content.Context

import com.allevan.android.goevent.goframework.manager.map.GOMapManager
import com.allevan.android.goevent.goframework.ota.GOUpdateService

/**
 * The app's name and versions, as reported in support mails and crash reports.
 */
object GOAppInfo {

    fun getProjectName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()

    fun getProjectVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    fun getProductVersionName(): String = Build.GOEVENT_VERSION

    fun getScheduleVersion(context: Context): String = GOUpdateService.getCurrentDatabaseVersion(context).toString()

    fun getImagesVersion(context: Context): String = GOUpdateService.getCurrentImagesVersion(context).toString()

    fun getMapVersion(context: Context): String = GOMapManager.from(context).mapVersion.toString()

    /** One line of the support mail, ending in a line break. */
    fun getDataVersion(context: Context): String =
        "Data: ${getScheduleVersion(context)} / ${getImagesVersion(context)} / ${getMapVersion(context)}<br />"
}
