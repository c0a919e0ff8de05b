/*
 * Declares an error-tracking contract. Setup comes first, then attaching tags, context,
 * breadcrumbs and user data, and finally reporting exceptions, messages or events at a given
 * level.
 */
package com.velberia.shiyou.omnisdk.core.interfaces

import android.content.Context

import com.velberia.shiyou.omnisdk.core.entity.EventBreadcrumb
import com.velberia.shiyou.omnisdk.core.entity.EventData
import com.velberia.shiyou.omnisdk.core.entity.EventLevel

interface IErrorTrack {

    fun initialize(context: Context, initMap: Map<String, Any?>?)

    fun setTagData(tagMap: Map<String, Any>)

    fun setContextData(contextMap: Map<String, Any>)

    fun setBreadcrumb(breadcrumbs: List<EventBreadcrumb>)

    /**
     * Default arguments declared here are used by callers going through the interface. Kotlin does
     * not let overriding implementations redeclare them.
     */
    fun setUser(id: String, username: String? = null, extMap: Map<String, String>? = null)

    fun trackException(throwable: Throwable, eventData: EventData? = null)

    fun trackMessage(message: String, eventLevel: EventLevel, eventData: EventData? = null)

    fun trackEvent(eventName: String, eventLevel: EventLevel, eventData: EventData? = null)

    /**
     * The interface itself does not say whether tracking calls are valid after this.
     */
    fun shutdown()
}
