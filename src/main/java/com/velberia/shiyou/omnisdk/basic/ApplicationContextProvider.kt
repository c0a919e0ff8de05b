/*
 * Exposes a process-wide application context through autoContext. SDK helpers such as
 * SharePreferenceUtils fall back to it when they are called without a context. Every
 * ContentProvider operation is a stub: queries, inserts and type lookups give null, and deletes
 * and updates give 0.
 */
package com.velberia.shiyou.omnisdk.basic

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri

/**
 * Declared in the manifest, so the system creates it before Application.onCreate; it only keeps
 * the application context for the SDK's code that has none at hand. It serves no data.
 */
class ApplicationContextProvider : ContentProvider() {

    companion object {
        /**
         * Null until the provider's onCreate has run. It holds the application context, which
         * lives as long as the process, so keeping it in a static field holds no activity alive.
         */
        var autoContext: Context? = null
    }

    override fun onCreate(): Boolean {
        autoContext = context?.applicationContext
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
