/*
 * Watches one directory and streams its current image files as lists of PTPhoto through a
 * single-consumer flow. getChannel creates the directory if needed, starts watching and sends an
 * initial scan; after that, each modify, create or delete event triggers a full rescan, not an
 * update for just the changed path. Each scan reads every photo's EXIF position on one worker
 * thread and reverse-geocodes it into a short place name. A photo whose location lookup fails is
 * still returned, with a null location.
 */
package com.telrenia.module.fancammodule.gallery.support

import android.location.Geocoder
import android.net.Uri
import android.os.FileObserver

import androidx.exifinterface.media.ExifInterface

import com.telrenia.module.fancammodule.types.PTPhoto
import com.telrenia.module.ptcore.PTCore
import com.telrenia.module.ptcore.logging.verbose
import com.telrenia.module.ptcore.logging.warn
import com.telrenia.module.ptcore.models.PTImage

import java.io.File
import java.io.FileInputStream
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PhotoFileObserver(val dir: File): FileObserver(dir.absolutePath) {

    /**
     * A single thread means EXIF reads and geocoder calls run one at a time, off the caller's
     * thread.
     */
    internal val dispatcher = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "locationLookupWorker")
    }.asCoroutineDispatcher()
    private val geocoder = Geocoder(PTCore.core.context, Locale.getDefault())
    private val extensions = arrayOf(".jpg", ".jpeg", ".png")
    /**
     * With RENDEZVOUS, each send suspends until the flow's collector takes the list, so scans
     * launched with no active collector stay suspended.
     */
    private val channel = Channel<List<PTPhoto>>(Channel.RENDEZVOUS)

    override fun onEvent(event: Int, path: String?) {
        when (event) {
            MODIFY, CREATE, DELETE -> {
                verbose("File system update")
                GlobalScope.launch(Dispatchers.IO) {
                    channel.send(readFiles())
                }
            }
            else -> verbose("File system event ignored: $event")
        }
    }

    /**
     * Must be called for changes to be reported at all. The returned flow comes from
     * consumeAsFlow, so it can be collected only once.
     */
    fun getChannel(): Flow<List<PTPhoto>> {
        if(!this.dir.exists()) {
            this.dir.mkdirs()
        }
        startWatching()
        GlobalScope.launch(Dispatchers.IO) {
            channel.send(readFiles())
        }
        return channel.consumeAsFlow()
    }

    suspend fun readFiles(): List<PTPhoto> {
        // When the directory is missing, it is created, and this scan reports no photos.
        if(!this.dir.exists() || !this.dir.isDirectory) {
            this.dir.mkdirs()
            return emptyList()
        }
        // The suffix match ignores case, so "IMG.JPG" passes. A null result from listFiles yields
        // an empty list.
        val files = this.dir.listFiles { _, name ->
            name?.let { name ->
                this.extensions.any { name.endsWith(it, true) }
            } ?: false
        } ?: return emptyList()

        val photos = ArrayList<PTPhoto>(files.size)
        // Photos load one after another in listing order, which is not sorted here.
        files.forEach { photoFile ->
            photos.add(loadPhoto(photoFile))
        }
        return photos
    }

    private suspend fun loadPhoto(file: File): PTPhoto = withContext(dispatcher) {
        // Any throwable from the EXIF read or the geocoder is logged and becomes a null location.
        val location = try {
            val exif = FileInputStream(file).use { ExifInterface(it) }
            val latLong = exif.latLong
            lookupLocation(latLong)
        } catch (t: Throwable) {
            warn(t, "Failed to fetch a location for photo")
            null
        }

        // The timestamp is the file's last-modified time, not the EXIF capture date.
        val timestamp = Date(file.lastModified())
        val uri = Uri.fromFile(file)

        PTPhoto(
                PTImage.FromUri(uri),
                timestamp,
                location,
                file
        )
    }

    private suspend fun lookupLocation(latLong: DoubleArray?): String? = withContext(dispatcher) {
        // ExifInterface returns null for latLong when the image has no GPS tags.
        if(latLong == null || latLong.size != 2) {
            return@withContext null
        }

        // Asks the geocoder for at most one address. The blocking lookup runs on the worker
        // dispatcher.
        val address = geocoder.getFromLocation(latLong[0], latLong[1], 1)?.firstOrNull()
        if(address == null) {
            return@withContext null
        }

        // For example, locality "Springfield" with no sub-locality gives "Springfield, ". When
        // both are null, the result is an empty string, not null.
        return@withContext StringBuilder()
            .append(address.locality?.let { "$it, " } ?: "")
            .append(address.subLocality ?: "")
            .toString()

    }

}
