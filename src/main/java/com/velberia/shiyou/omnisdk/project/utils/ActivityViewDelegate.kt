/*
 * Looks up an Activity view lazily as a delegated property. On first read it builds a resource id
 * name from rootLayoutName (or the activity's simple class name) plus the property name, each
 * passed through camelToUnderscore and joined by an underscore. It then finds the view and caches
 * it.
 */
package com.velberia.shiyou.omnisdk.project.utils

import android.app.Activity
import android.view.View
import com.velberia.shiyou.omnisdk.basic.camelToUnderscore
import com.velberia.shiyou.omnisdk.basic.getId
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ActivityViewDelegate<T : View>(private val rootLayoutName: String = "") : ReadOnlyProperty<Activity, T> {
    private var targetView: T? = null

    override fun getValue(thisRef: Activity, property: KProperty<*>): T {
        if (targetView == null) {
            targetView = try {
                val viewIdName = if (rootLayoutName.isNotBlank()) {
                    "${rootLayoutName}_${property.name.camelToUnderscore()}"
                } else {
                    "${thisRef::class.simpleName.camelToUnderscore()}_${property.name.camelToUnderscore()}"
                }
                thisRef.findViewById(viewIdName.getId(thisRef.baseContext))
            } catch (e: Exception) {
                null
            }
        }
        // A throwing or null lookup leaves targetView null, so this throws NullPointerException
        // and the next read tries again.
        return targetView!!
    }
}
