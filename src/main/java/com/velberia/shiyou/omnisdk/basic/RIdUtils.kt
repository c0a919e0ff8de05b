/*
 * Resolves resources by name at run time rather than through generated R fields. Each get*Id asks
 * Resources.getIdentifier for one resource type in the app's package. The value getters pass that
 * id straight to the matching Resources or ContextCompat call, so a missing name fails at the
 * value read, not at the lookup.
 */
package com.velberia.shiyou.omnisdk.basic

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/**
 * Looks resources up by name in the app's own package; a name that is not there gives id 0, and
 * reading a value through id 0 throws Resources.NotFoundException.
 */
object RIdUtils {
    /**
     * getIdentifier searches by name on every call, which is why lint flags it; a caller that
     * needs an id often should keep the result.
     */
    @SuppressLint("DiscouragedApi")
    private fun getIdentifier(context: Context, name: String, type: String): Int =
        context.resources.getIdentifier(name, type, context.packageName)

    fun getLayoutId(context: Context, name: String): Int = getIdentifier(context, name, "layout")

    fun getId(context: Context, name: String): Int = getIdentifier(context, name, "id")

    fun getStyleId(context: Context, name: String): Int = getIdentifier(context, name, "style")

    fun getDrawableId(context: Context, name: String): Int = getIdentifier(context, name, "drawable")

    /**
     * For example, getDrawable(ctx, "icon") looks up the drawable named icon; the !! turns a null
     * drawable into a NullPointerException.
     */
    fun getDrawable(context: Context, name: String): Drawable = ContextCompat.getDrawable(context, getDrawableId(context, name))!!

    fun getColorId(context: Context, name: String): Int = getIdentifier(context, name, "color")

    fun getColor(context: Context, name: String): Int = ContextCompat.getColor(context, getColorId(context, name))

    fun getStringId(context: Context, name: String): Int = getIdentifier(context, name, "string")

    fun getString(context: Context, name: String): String = context.getString(getStringId(context, name))

    /**
     * Resolves its id inline, since no integer-id helper exists.
     */
    fun getInt(context: Context, name: String): Int = context.resources.getInteger(getIdentifier(context, name, "integer"))

    fun getAnimId(context: Context, name: String): Int = getIdentifier(context, name, "anim")

    fun getDimenId(context: Context, name: String): Int = getIdentifier(context, name, "dimen")

    /**
     * getDimension returns pixels already scaled for screen density; for example, 10dp gives 20.0
     * on a screen of density 2.
     */
    fun getDimen(context: Context, name: String): Float = context.resources.getDimension(getDimenId(context, name))

    /** Navigation graphs stand under res/xml: Debian's aapt v1 knows no navigation folder. */
    fun getNavigationId(context: Context, name: String): Int = getIdentifier(context, name, "xml")
}
