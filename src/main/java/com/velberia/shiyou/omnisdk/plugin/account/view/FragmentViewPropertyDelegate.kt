/*
 * Property delegate that looks up a view in the fragment's view on first read and caches it. The
 * id comes from the numeric viewId when it is positive, else from a given id name, else from the
 * fragment class name and property name joined as in buildResourceIdName.
 */
package com.velberia.shiyou.omnisdk.plugin.account.view

import android.view.View
import androidx.fragment.app.Fragment
import com.velberia.shiyou.omnisdk.basic.camelToUnderscore
import com.velberia.shiyou.omnisdk.basic.getId
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Fragment 视图属性委托
 * 通过委托的方式，在使用属性时获取 Fragment 的 View 对象，并查找 View 的 ID
 */

class FragmentViewPropertyDelegate<T : View>(private var viewId: Int = 0) : ReadOnlyProperty<Fragment, T> {
    private var viewIdName = ""
    private var targetView: T? = null

    /**
     * Sets viewId to 0 so that getValue resolves the id from the name.
     */
    constructor(idName: String) : this(0) {
        viewIdName = idName
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        // The lookup repeats on each read while the result is still null, for example before the
        // fragment has a view.
        if (targetView == null) {
            try {
                val id = if (viewId > 0) {
                    viewId
                } else if (viewIdName.isNotEmpty()) {
                    viewIdName.getId(thisRef.requireContext())
                } else {
                    buildResourceIdName(thisRef::class.simpleName!!, property.name)
                        .getId(thisRef.requireContext())
                }
                // 查找 View
                targetView = thisRef.view?.findViewById(id)
            } catch (e: Exception) {
                // Exceptions, such as requireContext on a detached fragment, are printed and leave
                // targetView null.
                e.printStackTrace()
            }
        }
        return targetView as T
    }

    private fun buildResourceIdName(className: String, propertyName: String): String {
        return "${className.camelToUnderscore()}_${propertyName.camelToUnderscore()}"
    }
}
