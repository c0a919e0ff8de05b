/*
 * Mutable container that gathers context, tags, breadcrumbs and files for one event and renders
 * them as one line of text.
 */
package com.velberia.shiyou.omnisdk.core.entity

import java.io.File

class EventData {
    var hint:Any?=null
    /**
     * LinkedHashMap keeps insertion order, so getDescription lists entries in the order they were
     * added.
     */
    var contextMap:MutableMap<String,Any> = LinkedHashMap()
    var tagMap:MutableMap<String,Any> = LinkedHashMap()
    var breadcrumbs:MutableList<EventBreadcrumb> = ArrayList()
    var attachments:MutableList<File> = ArrayList()


    fun getDescription(): String {
        return """
        EventData{ context:${contextMap} , tag:${tagMap} , breadcrumb:${breadcrumbs} , hint:${hint} , attachment:${attachments} }
    """.trimIndent()
    }

}
