package com.velberia.shiyou.omnisdk.basic

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.PixelCopy
import android.view.View

import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.network.HttpClient
import com.velberia.shiyou.omnisdk.basic.network.fetchImage

import java.io.File
import java.io.IOException

import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

import okio.buffer
import okio.source

/**
 * Unified Image Utils
 */
object ImageUtils {

    // # Constants
    private const val TAG = "ImageUtils# "

    // # Function API

    /**
     * Image file to bitmap
     * Sync
     *
     * @param imagePath The local image file path
     * @return Bitmap or null
     */
    fun toBitmapByLocal(imagePath: String): Bitmap? = toBitmap(File(imagePath))

    /**
     * Image file to bitmap
     * Sync
     *
     * @param imageFile The local image file
     * @return Bitmap or null
     */
    fun toBitmap(imageFile: File): Bitmap? {
        var bitmap: Bitmap? = null
        // An invalid file returns null before any stream is opened.
        if (!FileUtils.isFileValid(imageFile)) {
            if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "File is no valid")
            return null
        }
        try {
            val source = imageFile.source().buffer()
            // decodeStream yields null for data it cannot decode, and any thrown exception also
            // ends in a null result.
            bitmap = BitmapFactory.decodeStream(source.inputStream())
            FileUtils.close(source)
        } catch (e: IOException) {
            if (DEBUG_MODE) e.printStackTrace()
        } catch (e: Exception) {
            if (DEBUG_MODE) e.printStackTrace()
        }
        return bitmap
    }

    /**
     * Http image address to await bitmap
     * Async Suspend
     *
     * @param imageUrl The network image address
     * @return Bitmap or null
     */
    suspend fun toBitmap(imageUrl: String): Bitmap? = HttpClient().fetchImage(imageUrl)

    /**
     * The Activity Screenshot
     * Async
     *
     * Not support `Dialog`
     * Below API 26 the height is offset by the status bar height
     *
     * @param activity Activity
     * @param config Bitmap Config: Default is `Bitmap.Config.ARGB_8888`
     * @return `Flow<Bitmap?>`
     */
    fun screenshot(activity: Activity, config: Bitmap.Config = Bitmap.Config.ARGB_8888): Flow<Bitmap?> = callbackFlow {
        // A decor view not laid out yet has no pixels to copy, so it also gives null and ends the
        // flow.
        if (!activity.checkNotNull() || activity.window.decorView.run { width == 0 || height == 0 }) {
            trySend(null)
            close()
            return@callbackFlow
        }
        val window = activity.window
        val view = window.decorView
        val rect = Rect(0, 0, view.width, view.height)
        // The PixelCopy overload taking a Window needs API 26. Older devices use the drawing-cache
        // path, which crops off the status bar.
        if (PlatformUtils.is26OrHigher()) {
            // The bitmap matches the decor view size and holds valid pixels only after a
            // successful copy result.
            val bitmap = Bitmap.createBitmap(rect.width(), rect.height(), config)
            if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "screenshot PixelCopy bitmap $bitmap")
            // The copy finishes asynchronously, and its callback is delivered on the main looper.
            PixelCopy.request(window, rect, bitmap,
                copyResult@{ result ->
                    if (DEBUG_MODE) {
                        Log.d("OmniSDK=> $TAG", "screenshot PixelCopy copyResult isSuccess ${result == PixelCopy.SUCCESS}")
                    }
                    // Every code other than PixelCopy.SUCCESS sends null.
                    if (result == PixelCopy.SUCCESS) {
                        trySend(bitmap)
                        return@copyResult
                    }
                    if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "screenshot PixelCopy copyResult onFailure $result")
                    trySend(null)
                },
                Handler(Looper.getMainLooper())
            )
        } else {
            // This fallback runs synchronously on the collecting coroutine's thread.
            val bitmap = screenshot(activity)
            if (bitmap == null) {
                trySend(null)
            } else {
                trySend(bitmap)
            }
        }
        // The flow stays open until its collector stops; Activity.screenshot() takes only the
        // first value.
        awaitClose {
            if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "wait screenshot")
            cancel("screenshot fail")
        }
    }

    /**
     * The Activity screenshot
     * This function does not wrap any thread, It's returned synchronously and returned in the current thread
     *
     * @param activity Activity
     * @return Bitmap or null
     */
    private fun screenshot(activity: Activity): Bitmap? {
        var bitmap: Bitmap? = null
        // # Drawing Cache View
        val view: View = activity.window.decorView
        try {
            view.isDrawingCacheEnabled = true
            view.buildDrawingCache()
            // A null cache returns null immediately.
            val drawingCache = view.drawingCache ?: return null

            // # Status bar height
            val rect = Rect()
            view.getWindowVisibleDisplayFrame(rect)
            val display = activity.windowManager.defaultDisplay
            // The top of the visible frame is the status bar height. For a 1080x2340 display with
            // top 80, the result is 1080x2260.
            val statusHeight = rect.top
            val screenWidth = display.width
            val screenHeight = display.height
            // If the crop exceeds the cache bounds, createBitmap throws; the catch below then
            // returns null.
            bitmap = Bitmap.createBitmap(drawingCache, 0, statusHeight, screenWidth, screenHeight - statusHeight)
            if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "screenshot bitmap isNull ${bitmap == null}")
        } catch (e: Exception) {
            if (DEBUG_MODE) e.printStackTrace()
        } finally {
            // # Close, also after a failed crop
            view.isDrawingCacheEnabled = false
            view.destroyDrawingCache()
        }
        return bitmap
    }

    /**
     * Bitmap save media store
     *
     * @param context Context
     * @param bitmap Bitmap
     * @param title title
     * @return The content Uri of the saved image, or null when writing it fails
     */
    @SuppressLint("InlinedApi")
    fun toUri(context: Context, bitmap: Bitmap, title: String = System.currentTimeMillis().toString()): Uri? {
        // MediaStore date columns take seconds, so the millisecond time is divided by 1000.
        val time = System.currentTimeMillis()
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, title)
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
            put(MediaStore.Images.Media.DATE_ADDED, time / 1000L)
            put(MediaStore.Images.Media.DATE_MODIFIED, time / 1000L)
        }
        if (PlatformUtils.is29OrHigher()) {
            contentValues.apply {
                // 24 * 60 * 60 * 1000 = 86,400,000 ms, so the entry expires one day after
                // insertion, stored in seconds.
                put(MediaStore.Images.Media.DATE_EXPIRES, (time + (24 * 60 * 60 * 1000)) / 1000L)
                // While pending, other apps cannot see the entry; the flag is cleared after
                // writing.
                put(MediaStore.Images.Media.IS_PENDING, true)
            }
            if (DEBUG_MODE) Log.i("OmniSDK=> $TAG", "Version-Q")
        }
        val resolver = context.contentResolver
        // insert can return null.
        val uri: Uri? = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        return try {

            uri!!.apply {
                (resolver.openOutputStream(this) ?: throw IOException("No output stream")).use {
                    // A compress failure counts as a failed write, like an I/O error.
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)) {
                        if (DEBUG_MODE) Log.d("OmniSDK=> $TAG", "Failed to compress")
                        throw IOException("Failed to compress")
                    }
                }
                // Clearing first makes the update change only IS_PENDING.
                contentValues.clear()
                // Below API 29, no pending flag was set, so there is nothing to update.
                if (!PlatformUtils.is29OrHigher()) {
                    return@apply
                }
                contentValues.put(MediaStore.Images.Media.IS_PENDING, false)
                resolver.update(this, contentValues, null, null)
            }
        } catch (e: IOException) {
            // Removes the inserted entry when writing fails, so there is no uri to give.
            resolver.delete(uri!!, null, null)
            if (DEBUG_MODE) e.printStackTrace()
            null
        } catch (e: Exception) {
            if (DEBUG_MODE) e.printStackTrace()
            uri
        }
    }

    /**
     * Release bitmap
     *
     * @param bitmap Bitmap
     */
    fun recycleBitmap(bitmap: Bitmap?) {
        // Null or already recycled bitmaps are ignored, so calling this twice is harmless.
        if (bitmap == null || bitmap.isRecycled) {
            return
        }
        try {
            bitmap.recycle()
        } catch (e: Exception) {
            if (DEBUG_MODE) e.printStackTrace()
        }
    }
}
