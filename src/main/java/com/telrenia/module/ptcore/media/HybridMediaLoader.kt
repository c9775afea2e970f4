/*
 * Implements PTMediaLoader with a file cache under cacheDir/ptmedia, where each file is named by
 * the SHA-1 hex of a URL or image string. Each request is lazy: its work runs on Dispatchers.IO
 * and its callbacks run on Main. bitmap downloads URLs through download before decoding. For view
 * targets, the latest map ties each view to its most recent drawable call, so only that call's
 * result is applied. preload fills the cache ahead of time, and load(media, view) plays a cached
 * video file when one exists.
 */
package com.telrenia.module.ptcore.media

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import com.telrenia.module.ptcore.logging.warn
import com.telrenia.module.ptcore.models.PTImage
import com.telrenia.module.ptcore.models.PTMedia
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import java.util.WeakHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Loads images and videos: URLs are downloaded once into cacheDir/ptmedia and served from there,
 * Uris are read through the content resolver, colours and resources are drawn locally.
 */
class HybridMediaLoader(context: Context) : PTMediaLoader {
    /**
     * Keeping the application context means the loader holds no Activity.
     */
    private val ctx = context.applicationContext
    private val client = OkHttpClient()
    /**
     * The getter calls mkdirs on every access, so the folder is recreated if it is deleted while
     * the app runs.
     */
    private val dir: File get() = File(ctx.cacheDir, "ptmedia").apply { mkdirs() }
    /**
     * Weak keys let views be collected once they are gone; each value is the last call started for
     * that view.
     */
    private val latest = WeakHashMap<View, PTMediaCall<*>>()

    override fun load(image: PTImage, target: PTMediaTarget, options: BitmapFactory.Options?): PTMediaRequest =
        object : PTMediaRequest {
            // Only Into and MatchView targets are applied to a view here; for other targets the
            // caller must call get itself.
            override fun asDrawable() = call { drawable(image, target, options) }.also { mediaCall ->
                when (target) {
                    is PTMediaTarget.Into -> mediaCall.latestInto(target.view) { target.view.setImageDrawable(it) }
                    is PTMediaTarget.MatchView -> mediaCall.latestInto(target.view) { target.view.background = it }
                    else -> Unit
                }
            }
            // asBitmap and asFile do no work until get or getAsync is called on the returned call.
            override fun asBitmap() = call { bitmap(image, target, options) }
            override fun asFile() = call { file(image) }
        }

    override fun load(media: PTMedia, view: PTMediaView) {
        val video = media.video
        if (video == null) {
            view.imageView.visibility = View.VISIBLE
            // A media with neither video nor img leaves the image view visible with its current
            // content.
            media.img?.let { load(it, PTMediaTarget.Into(view.imageView)).asDrawable() }
            return
        }
        view.imageView.visibility = View.GONE
        GlobalScope.launch(Dispatchers.Main) {
            // Only a file already in the cache is used; otherwise the video Uri is played from its
            // source, and nothing is downloaded here.
            val local = withContext(Dispatchers.IO) { cached(video.toString()) }
            view.videoView.setVideoURI(local?.let { Uri.fromFile(it) } ?: video)
            view.videoView.start()
        }
    }

    override suspend fun preload(media: PTMedia) {
        // The image URL wins when both img and video are set, and Uri, colour and resource images
        // give none; only strings starting with "http" are downloaded.
        val url = (media.img as? PTImage.FromUrl)?.url ?: media.video?.toString()
        if (url != null && url.startsWith("http")) withContext(Dispatchers.IO) { download(url) }
    }

    private fun <T> call(work: () -> T) = object : PTMediaCall<T> {
        override fun get(onOk: (T) -> Unit, onErr: ((Throwable) -> Unit)?) {
            GlobalScope.launch(Dispatchers.Main) {
                // An error goes to onErr when one is given, and is otherwise logged as a warning.
                try { onOk(getAsync()) } catch (e: Exception) { onErr?.invoke(e) ?: warn(e) }
            }
        }
        override suspend fun getAsync(): T = withContext(Dispatchers.IO) { work() }
    }

    /** Sets the result unless a later load into the same view has started since: the later one replaces it. */
    private fun <T> PTMediaCall<T>.latestInto(view: View, set: (T) -> Unit) {
        // Registering before get means a call started later replaces this entry, and the identity
        // check below then drops this call's result.
        latest[view] = this
        get({ if (latest[view] === this) set(it) }, { warn(it) })
    }

    /**
     * Each digest byte is formatted as two lowercase hex digits, giving a 40-character name that
     * is the same for the same string on every run.
     */
    private fun cacheFile(url: String) =
        File(dir, MessageDigest.getInstance("SHA-1").digest(url.toByteArray()).joinToString("") { "%02x".format(it) })

    private fun cached(url: String) = cacheFile(url).takeIf { it.exists() }

    /**
     * A cache hit returns without network access; a miss downloads synchronously on the calling
     * thread, which is IO when reached through call or preload.
     */
    private fun download(url: String): File = cached(url) ?: client.newCall(Request.Builder().url(url).build()).execute().use { response ->
        if (!response.isSuccessful) throw IOException("Failed to download media: $response")
        // The body is written to a ".part" file and then renamed, so cached() does not find the
        // final name while it is still being written.
        val tmp = File(dir, "${cacheFile(url).name}.part")
        tmp.outputStream().use { out -> response.body()!!.byteStream().copyTo(out) }
        cacheFile(url).also { tmp.renameTo(it) }
    }

    /**
     * Colours and resources become drawables directly, without decoding or scaling to the target;
     * other kinds go through bitmap.
     */
    private fun drawable(image: PTImage, target: PTMediaTarget, options: BitmapFactory.Options?): Drawable = when (image) {
        is PTImage.Color -> ColorDrawable(image.color)
        is PTImage.Local -> ctx.getDrawable(image.res)!!
        else -> BitmapDrawable(ctx.resources, bitmap(image, target, options))
    }

    private fun bitmap(image: PTImage, target: PTMediaTarget, options: BitmapFactory.Options?): Bitmap {
        val decoded = when (image) {
            is PTImage.FromUrl -> BitmapFactory.decodeFile(download(image.url).path, options)
            is PTImage.FromUri -> ctx.contentResolver.openInputStream(image.uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            is PTImage.Local -> BitmapFactory.decodeResource(ctx.resources, image.res, options) ?: draw(ctx.getDrawable(image.res)!!)
            is PTImage.Color -> Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).apply { eraseColor(image.color) }
        } ?: throw IOException("Cannot decode image $image")
        // MatchView sides of zero or less count as unknown, as happens before layout; MatchSize
        // sides may be null.
        val (w, h) = when (target) {
            is PTMediaTarget.MatchSize -> target.width to target.height
            is PTMediaTarget.MatchView -> target.view.width.takeIf { it > 0 } to target.view.height.takeIf { it > 0 }
            else -> null to null
        }
        if (w == null && h == null) return decoded
        // A missing side keeps the aspect ratio; for example, a 400×200 image with only h = 100
        // gives width 400*100/200 = 200.
        val width = w ?: (decoded.width * h!! / decoded.height)
        val height = h ?: (decoded.height * w!! / decoded.width)
        // Both sides are at least 1, so createScaledBitmap never gets a zero size.
        return Bitmap.createScaledBitmap(decoded, maxOf(width, 1), maxOf(height, 1), true)
    }

    /**
     * Used for resources that BitmapFactory cannot decode, such as vector drawables; an intrinsic
     * size of -1 becomes 1.
     */
    private fun draw(drawable: Drawable): Bitmap =
        Bitmap.createBitmap(maxOf(drawable.intrinsicWidth, 1), maxOf(drawable.intrinsicHeight, 1), Bitmap.Config.ARGB_8888).also {
            drawable.setBounds(0, 0, it.width, it.height)
            drawable.draw(Canvas(it))
        }

    /**
     * URLs resolve to their download, and file Uris to their path. Content Uris are copied into
     * the cache, while colours and resources are rendered to PNG, both under the key
     * image.toString().
     */
    private fun file(image: PTImage): File = when {
        image is PTImage.FromUrl -> download(image.url)
        image is PTImage.FromUri && image.uri.scheme == "file" -> File(image.uri.path!!)
        else -> cacheFile(image.toString()).also { file ->
            if (image is PTImage.FromUri) ctx.contentResolver.openInputStream(image.uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            else file.outputStream().use { bitmap(image, PTMediaTarget.ORIGINAL, null).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
