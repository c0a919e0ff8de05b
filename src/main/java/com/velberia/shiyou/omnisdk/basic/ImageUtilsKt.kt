/*
 * Extension functions that let files, path strings, URLs, bitmaps and activities be converted by
 * calling a method on the value itself, mostly forwarding to ImageUtils. File.toUri and
 * String.toUri build a Uri directly instead. Activity.screenshot takes only the first value of the
 * screenshot flow, so collection ends after one bitmap or null.
 */
@file:JvmName("ImageUtilsKt")

package com.velberia.shiyou.omnisdk.basic

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import java.io.File

import kotlinx.coroutines.flow.first

// # File.toBitmap
fun File.toBitmap(): Bitmap? = ImageUtils.toBitmap(this)

// # File.toUri
fun File.toUri(): Uri =
    Uri.fromFile(this)

// # String.toBitmapByLocal
fun String.toBitmapByLocal(): Bitmap? = ImageUtils.toBitmapByLocal(this)

// # String.toBitmap
suspend fun String.toBitmap(): Bitmap? = ImageUtils.toBitmap(this)

// # String.toUri
fun String.toUri(): Uri = Uri.parse(this)

// # Uri.toFile
fun Uri.toFile(): File {
    // Only file-scheme Uris map to a local path, so a content Uri, such as one returned by
    // Bitmap.toUri, throws IllegalArgumentException here.
    require(scheme == ContentResolver.SCHEME_FILE) { "Uri lacks 'file' scheme: $this" }
    val path: String = this.path ?: throw IllegalArgumentException("Uri path is null: $this")
    return File(path)
}

// # Bitmap.toUri
fun Bitmap.toUri(context: Context, title: String = System.currentTimeMillis().toString()): Uri? =
    ImageUtils.toUri(context, this, title)

// # Activity.screenshot
suspend fun Activity.screenshot(): Bitmap? = ImageUtils.screenshot(this).first()
