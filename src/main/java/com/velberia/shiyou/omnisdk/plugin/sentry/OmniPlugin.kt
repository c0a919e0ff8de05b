/*
 * Reports errors, messages, events, user data and breadcrumbs to Sentry through the SDK's
 * IErrorTrack interface. onApplicationCreate reads SentryConfiguration and, when tracking is
 * enabled, calls initialize with only the DSN; initialize configures SentryAndroid, sets
 * hasInitialized and then applies the global tags and contexts. Every public tracking or scope
 * method returns early until hasInitialized is true, and shutdown clears it again. setTagData,
 * setContextData and setBreadcrumb write to Sentry's global scope, while the three track methods
 * put their EventData into a temporary Sentry.withScope scope. Both paths go through
 * configureScope, and every event passes through beforeSendCallback before it is sent.
 */
package com.velberia.shiyou.omnisdk.plugin.sentry

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log

import com.velberia.shiyou.omnisdk.basic.AppUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.entity.EventBreadcrumb
import com.velberia.shiyou.omnisdk.core.entity.EventData
import com.velberia.shiyou.omnisdk.core.entity.EventLevel
import com.velberia.shiyou.omnisdk.core.interfaces.IErrorTrack
import com.velberia.shiyou.omnisdk.core.plugin.GeneralPlugin

import io.sentry.Attachment
import io.sentry.Breadcrumb
import io.sentry.ILogger
import io.sentry.IScope
import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.core.SentryAndroid
import io.sentry.protocol.Message
import io.sentry.protocol.User

import java.io.File

class OmniPlugin : GeneralPlugin(), IErrorTrack {

    companion object {
        /**
         * Used as a suffix after "OmniSDK=> " in every Log tag this class writes.
         */
        private const val tag = "SentryTrackPlugin# "
    }

    /**
     * Becomes true only after SentryAndroid.init returns without throwing in initialize, and
     * shutdown sets it back to false. setUser, setContextData, setTagData, setBreadcrumb and the
     * three track methods check it, so they do nothing before initialization or after shutdown.
     */
    private var hasInitialized = false

    /**
     * Logs each event before sending and tags the ones related to the OmniSDK.
     */
    private val beforeSendCallback = SentryOptions.BeforeSendCallback { event, _ ->
        if (null == event) {
            // A null event has nothing to log or tag, so it is passed straight back unchanged.
            return@BeforeSendCallback event
        }
        if (DEBUG_MODE) Log.d(
            "OmniSDK=> $tag",
            "beforeSend: [ ${event.message?.message} , ${event.eventId} ]"
        )
        // The tag key and value come from the first and second parts of the OMNI_SDK_RELATED pair;
        // the value is converted to a string because Sentry tags are strings.
        if (eventIsRelatedWithOmniSdk(event.throwable)) {
            event.setTag(
                SentryConfiguration.Tags.OMNI_SDK_RELATED.first,
                SentryConfiguration.Tags.OMNI_SDK_RELATED.second.toString()
            )
        }
        // The same event is always returned, so this callback only logs and tags and never drops
        // an event.
        event
    }

    /**
     * Logs each breadcrumb before it is recorded.
     */
    private val beforeBreadcrumbCallback = SentryOptions.BeforeBreadcrumbCallback { breadcrumb, _ ->
        if (DEBUG_MODE) Log.d(
            "OmniSDK=> $tag",
            "beforeBreadcrumb: [ ${breadcrumb?.category} : ${breadcrumb?.message} ] "
        )
        // Every breadcrumb is returned unchanged, so none are filtered out.
        breadcrumb
    }

    /**
     * Forwards the Sentry SDK's own log output to the plugin log.
     */
    private val sentryLogger = object : ILogger {

        // All three ILogger overloads end up here. The Sentry level picks the Android Log
        // priority, ERROR and FATAL both use Log.e, and a null or any other level prints nothing.
        // Every branch is also gated by DEBUG_MODE.
        private fun log(level: SentryLevel?, logMessage: String?) {
            val sentryLog = "sentryLog : [ $logMessage ]"
            when (level) {
                SentryLevel.DEBUG -> {
                    if (DEBUG_MODE) Log.d("OmniSDK=> $tag", sentryLog)
                }
                SentryLevel.INFO -> {
                    if (DEBUG_MODE) Log.i("OmniSDK=> $tag", sentryLog)
                }
                SentryLevel.WARNING -> {
                    if (DEBUG_MODE) Log.w("OmniSDK=> $tag", sentryLog)
                }
                SentryLevel.ERROR, SentryLevel.FATAL -> {
                    if (DEBUG_MODE) Log.e("OmniSDK=> $tag", sentryLog)
                }
                else -> {
                }
            }
        }

        override fun log(level: SentryLevel, message: String, vararg args: Any?) {
            // The level is repeated in the text because the helper uses it only to pick the Log
            // priority.
            log(level, "$level , $message , $args")
        }

        override fun log(
            level: SentryLevel,
            message: String,
            throwable: Throwable?
        ) {
            log(level, "$level , $message , $throwable")
        }

        override fun log(
            level: SentryLevel,
            throwable: Throwable?,
            message: String,
            vararg args: Any?
        ) {
            log(level, "$level ,  $throwable , $message , $args")
        }

        // The level argument is ignored, so SentryConfiguration.debug alone decides whether Sentry
        // sends its diagnostics here; DEBUG_MODE then separately gates the actual Log output.
        override fun isEnabled(level: SentryLevel?): Boolean {
            return SentryConfiguration.debug
        }
    }

    override fun onApplicationCreate(application: Application) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onApplicationCreate(...) called")
        // Only the DSN is passed on; initialize reads the release and environment itself.
        when (SentryConfiguration.enabled) {
            true -> {
                if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "Using cached sentry data to initialize sentry")
                initialize(
                    application.applicationContext, mapOf(
                        "dsn"   to SentryConfiguration.sentryDsn
                    )
                )
            }
            false -> if (DEBUG_MODE) Log.w("OmniSDK=> $tag","Sentry track disabled, initialization skipped")
        }
    }

    override fun initialize(context: Context, initMap: Map<String, Any?>?) {
        try {
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "initialize(...) called")
            // A missing "dsn" key or a null value throws here, and the catch below swallows it, so
            // hasInitialized stays false and every tracking call becomes a no-op. A value that is
            // not a String is converted with toString.
            val sentryDsn = initMap?.get("dsn")?.let { it.toString() } ?: throw IllegalArgumentException("Dsn is invalid (empty or null)")
            // Example: versionCode 12 and versionName "1.3.0" give the release "12_1.3.0".
            val sentryRelease = "${AppUtils.getAppVersionCode(context)}_${AppUtils.getAppVersionName(context)}"
            val sentryEnvironment = SentryConfiguration.environment

            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "Initialize [ $sentryRelease , $sentryEnvironment ]")
            if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "sentryDsn: $sentryDsn")

            // Besides the DSN, release and environment, this block copies the debug flag, points
            // the cache directory at the app's cache dir and installs both callbacks.
            // hasInitialized is set only after this returns, and it must come before setTagData
            // and setContextData below, which would otherwise return early at their guards.
            SentryAndroid.init(context, sentryLogger) {
                // A blank DSN such as "  " gets past the null check above but is not applied here,
                // so the DSN option is left unset.
                if (sentryDsn.isNotBlank()) {
                    it.dsn = sentryDsn
                }
                // release name: "<versionCode>_<versionName>"
                if (sentryRelease.isNotBlank()) {
                    it.release = sentryRelease
                }
                // Sentry environment
                if(sentryEnvironment.isNotBlank()) {
                    if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "Sentry environment: $sentryEnvironment")
                    it.environment = sentryEnvironment
                }

                /**
                 * When enabled, debug infos are printed to the console.
                 */
                it.isDebug = SentryConfiguration.debug

                // 开启的手机cache目录
                it.cacheDirPath = context.cacheDir.absolutePath

                // before send
                it.beforeSend = beforeSendCallback

                // before Breadcrumb filter/callback
                it.beforeBreadcrumb = beforeBreadcrumbCallback
            }

            // *** finish initializing ***
            hasInitialized = true

            // set global tagData
            setTagData(SentryConfiguration.Tags.globalTags)

            // set global contextData
            setContextData(SentryConfiguration.Contexts.globalContexts)

        } catch (e: Exception) {
            // Exceptions and Errors are both swallowed. If the failure happens before the flag is
            // set, the plugin stays uninitialized. If setTagData or setContextData throws
            // afterwards, the flag is already true.
            if (DEBUG_MODE) e.printStackTrace()
        } catch (e: Error) {
            if (DEBUG_MODE) e.printStackTrace()
        }
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag", "onCreate(...) called")
        // Each Activity creation is recorded as a breadcrumb in the global scope, named after the
        // Activity's simple class name. It is dropped if Sentry is not initialized yet, because
        // setBreadcrumb checks the flag.
        val crumb = EventBreadcrumb(
            "Activity Created: ${activity.javaClass.simpleName}"
        ).apply {
            category = "omni.ui.ActivityCreated"
        }
        setBreadcrumb(listOf(crumb))
    }

    override fun setUser(id: String, username: String?, extMap: Map<String, String>?) {
        if (!hasInitialized) {
            if (DEBUG_MODE) Log.w("OmniSDK=> $tag", "Sentry Track Disabled")
            return
        }
        if (DEBUG_MODE) Log.d("OmniSDK=> $tag","setUser: [ $id, $username, $extMap ]")
        // The id is always set, even if it is empty. username is set only when it is not blank,
        // and extMap is set as the user data only when it is not empty.
        val user = User().apply {
            this.id = id
            if (!username.isNullOrBlank())
                this.username = username
            if (!extMap.isNullOrEmpty())
                this.data = extMap
        }
        Sentry.setUser(user)
    }

    override fun setContextData(contextMap: Map<String, Any>) {
        if (!hasInitialized) {
            if (DEBUG_MODE) Log.w("OmniSDK=> $tag", "Sentry Track Disabled")
            return
        }
        // This loop only logs the entries; the whole map is handed to configureScope below.
        contextMap.forEach { entry ->
            if (DEBUG_MODE) Log.d(
                "OmniSDK=> $tag",
                "configure global contextMap: [ ${entry.key} = ${entry.value} ]"
            )
        }
        // configureScope on the global scope keeps these contexts on all later events until they
        // are overwritten under the same key.
        Sentry.configureScope { scope ->
            configureScope(scope, contextMap = contextMap)
        }
    }

    override fun setTagData(tagMap: Map<String, Any>) {
        if (!hasInitialized) {
            if (DEBUG_MODE) Log.w("OmniSDK=> $tag", "Sentry Track Disabled")
            return
        }
        tagMap.forEach { entry ->
            if (DEBUG_MODE) Log.d(
                "OmniSDK=> $tag",
                "configure global tagMap: [ ${entry.key} = ${entry.value} ]"
            )
        }
        // Tags set here stay on all later events; a tag with the same key replaces the earlier
        // value.
        Sentry.configureScope { scope ->
            configureScope(scope, tagMap = tagMap)
        }
    }

    override fun setBreadcrumb(breadcrumbs: List<EventBreadcrumb>) {
        if (!hasInitialized) {
            if (DEBUG_MODE) Log.w("OmniSDK=> $tag", "Sentry Track Disabled")
            return
        }
        breadcrumbs.forEach { crumb ->
            if (DEBUG_MODE) Log.d(
                "OmniSDK=> $tag",
                "configure global breadcrumbs: $crumb"
            )
        }
        // Breadcrumbs added to the global scope build up across calls instead of replacing earlier
        // ones.
        Sentry.configureScope { scope ->
            configureScope(scope, breadcrumbs = breadcrumbs)
        }
    }

    override fun trackMessage(message: String, eventLevel: EventLevel, eventData: EventData?) {
        if (!hasInitialized) {
            if (DEBUG_MODE) Log.w("OmniSDK=> $tag", "Sentry Track Disabled")
            return
        }
        if (DEBUG_MODE) Log.d(
            "OmniSDK=> $tag",
            "trackMessage : [ $message , $eventLevel , ${eventData?.getDescription()} ]"
        )
        // With no EventData, the message is captured with whatever the global scope already holds.
        // Otherwise withScope gives a temporary scope, so the per-call data applies to this
        // message only and does not leak into later events.
        when (eventData) {
            null -> {
                Sentry.captureMessage(message, eventLevel.toSentryLevel())
            }
            else -> {
                Sentry.withScope { scope ->
                    configureScope(
                        scope = scope,
                        contextMap = eventData.contextMap,
                        tagMap = eventData.tagMap,
                        breadcrumbs = eventData.breadcrumbs,
                        attachments = eventData.attachments
                    )
                    Sentry.captureMessage(message, eventLevel.toSentryLevel())
                }
            }
        }
    }

    override fun trackException(throwable: Throwable, eventData: EventData?) {
        if (!hasInitialized) {
            if (DEBUG_MODE) Log.w("OmniSDK=> $tag", "Sentry Track Disabled")
            return
        }
        if (DEBUG_MODE) Log.d(
            "OmniSDK=> $tag",
            "trackingException : [ ${throwable.message} , ${eventData?.getDescription()} ]"
        )
        // Same scope handling as trackMessage. The throwable is what beforeSendCallback later
        // inspects when it decides on the OMNI_SDK_RELATED tag.
        when (eventData) {
            null -> {
                Sentry.captureException(throwable)
            }
            else -> {
                Sentry.withScope { scope ->
                    configureScope(
                        scope = scope,
                        contextMap = eventData.contextMap,
                        tagMap = eventData.tagMap,
                        breadcrumbs = eventData.breadcrumbs,
                        attachments = eventData.attachments
                    )
                    Sentry.captureException(throwable)
                }
            }
        }
    }

    override fun trackEvent(eventName: String, eventLevel: EventLevel, eventData: EventData?) {
        if (!hasInitialized) {
            if (DEBUG_MODE) Log.w("OmniSDK=> $tag", "Sentry Track Disabled")
            return
        }
        if (DEBUG_MODE) Log.d(
            "OmniSDK=> $tag",
            "trackEvent : [ $eventName , $eventLevel , ${eventData?.getDescription()} ]"
        )
        // The event is built before the scope decision, with the event name as its message text
        // and the converted level, so both branches send the same object.
        val event = SentryEvent().apply {
            message = Message().apply {
                message = eventName
            }
            level = eventLevel.toSentryLevel()
        }
        when (eventData) {
            null -> {
                Sentry.captureEvent(event)
            }
            else -> {
                Sentry.withScope { scope ->
                    configureScope(
                        scope = scope,
                        contextMap = eventData.contextMap,
                        tagMap = eventData.tagMap,
                        breadcrumbs = eventData.breadcrumbs,
                        attachments = eventData.attachments
                    )
                    Sentry.captureEvent(event)
                }
            }
        }
    }

    /**
     * The flag is cleared before Sentry.close, so if close throws the plugin still counts as shut
     * down. A second call finds the flag false and does nothing.
     */
    override fun shutdown() {
        try {
            if (hasInitialized) {
                if (DEBUG_MODE) Log.w("OmniSDK=> $tag", "Sentry Track Closed")
                hasInitialized = false
                Sentry.close()
            }
        } catch (e: Exception) {
            if (DEBUG_MODE) e.printStackTrace()
        } catch (e: Error) {
            if (DEBUG_MODE) e.printStackTrace()
        }
    }

    // region private methods

    private fun configureScope(
        scope: IScope,
        contextMap: Map<String, Any>? = null,
        tagMap: Map<String, Any>? = null,
        breadcrumbs: List<EventBreadcrumb>? = null,
        attachments: List<File>? = null
    ) {
        // A null or empty map is skipped. For each value type, the smart cast picks the matching
        // setContexts overload at compile time. The try block is inside the loop, so one failing
        // entry does not stop the others.
        contextMap?.let {
            if (it.isNotEmpty()) {
                it.forEach { entry ->
                    val key = entry.key
                    val value = entry.value
                    try {
                        when (value) {
                            is String -> scope.setContexts(key, value)
                            is Int -> scope.setContexts(key, value)
                            is Long -> scope.setContexts(key, value)
                            is Float -> scope.setContexts(key, value)
                            is Double -> scope.setContexts(key, value)
                            is Boolean -> scope.setContexts(key, value)
                            else -> scope.setContexts(key, value)
                        }
                    } catch (e: Exception) {
                        if (DEBUG_MODE) e.printStackTrace()
                    }
                }
            }
        }

        tagMap?.let {
            if (it.isNotEmpty()) {
                // Every tag value is converted with toString; for example 3 becomes "3" and true
                // becomes "true".
                it.forEach { entry -> scope.setTag(entry.key, entry.value.toString()) }
            }
        }

        breadcrumbs?.let {
            if (it.isNotEmpty()) {
                it.forEach { crumb ->
                    val omniBreadcrumb = Breadcrumb(crumb.message).apply {
                        category = crumb.category
                        level = crumb.level.toSentryLevel()
                    }
                    crumb.extraData?.let { dataMap ->
                        if (dataMap.isNotEmpty()) {
                            dataMap.forEach { entry ->
                                omniBreadcrumb.setData(entry.key, entry.value)
                            }
                        }
                    }
                    // Breadcrumbs are added in list order, so their order in the scope follows the
                    // input list.
                    scope.addBreadcrumb(omniBreadcrumb)
                }
            }
        }

        attachments?.let {
            if (it.isNotEmpty()) {
                it.forEach { file ->
                    if (file.exists()) {
                        if (DEBUG_MODE) Log.d(
                            "OmniSDK=> $tag",
                            "adding the attachment file: ${file.absolutePath}"
                        )
                        scope.addAttachment(Attachment(file.absolutePath))
                    }
                }
            }
        }
    }

    // endregion

    override fun isSupported(functionName: String): Boolean {
        // Returns false for every functionName, so this plugin reports no supported functions.
        return false
    }

}
