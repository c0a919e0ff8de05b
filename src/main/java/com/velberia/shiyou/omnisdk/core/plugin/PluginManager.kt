/*
 * A process-wide singleton that creates SDK plugins by reflection from a list of PluginEntity
 * records and keeps them for lookup. load() resolves each entry's class name, builds an instance,
 * stores it by plugin_name, and adds it to the general, data or ads collections by the interfaces
 * it implements. Account-switching GeneralPlugins are also recorded with their account_type. The
 * getters return nothing useful until load() has run, and the data and ads lists stay null until a
 * plugin of that kind is loaded.
 */
package com.velberia.shiyou.omnisdk.core.plugin

import com.velberia.shiyou.omnisdk.basic.LogUtils
import com.velberia.shiyou.omnisdk.basic.ReflectUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.core.manager.PluginEntity

class PluginManager private constructor() {

    /**
     * Keyed by plugin_name, so a later entry with the same name replaces the earlier instance
     * here, while the lists below keep both.
     */
    private val pluginMap = mutableMapOf<String, Plugin>()

    val generalPlugins = mutableListOf<GeneralPlugin>()

    /**
     * Null rather than empty until the first DataPlugin is loaded, so callers must handle null.
     */
    var dataPlugins: MutableList<DataPlugin>? = null
        private set

    /**
     * Same null-until-first-plugin rule as dataPlugins; exposed read-only through getAdsPlugin().
     */
    private var adsPlugins: MutableList<AdsPlugin>? = null

    // 登录注册模式 切换插件,如快速注册，手机注册,key表示plugin_name
    val accountPlugins = mutableMapOf<String, Pair<Int, GeneralPlugin>>()

    /**
     * The last list passed to load(); read back by getAllPluginModels().
     */
    private var pluginModels: List<PluginEntity>? = null

    companion object { // 单例
        val instance: PluginManager
            get() = SingletonHolder.holder
    }

    internal fun load(pluginEntity: List<PluginEntity>) {
        pluginModels = pluginEntity
        for (p in pluginEntity) {
            // An empty or null class_name falls back to a path built from plugin_name, e.g.
            // plugin_name "foo" gives com.velberia.shiyou.omnisdk.plugin.foo.OmniPlugin.
            val clsName = if (p.class_name.isNullOrEmpty()) {
                "com.velberia.shiyou.omnisdk.plugin.${p.plugin_name}.OmniPlugin"
            } else {
                p.class_name
            }
            try {
                // Any exception while creating or assigning the instance is caught below, so that
                // entry is skipped and the remaining entries still load.
                val plugin: Plugin = ReflectUtils.reflect(clsName).newInstance().get()
                pluginMap[p.plugin_name] = plugin
                (plugin as? GeneralPlugin)?.let {
                    generalPlugins.add(it)
                    // 如果支持插件切换
                    if (p.is_account == true && p.account_type > 0) {
                        accountPlugins[p.plugin_name] = Pair(p.account_type, it)
                    }
                }
                (plugin as? DataPlugin)?.let {
                    if (this.dataPlugins == null) {
                        this.dataPlugins = mutableListOf()
                    }
                    this.dataPlugins?.add(it)
                }
                (plugin as? AdsPlugin)?.let {
                    if (this.adsPlugins == null) {
                        this.adsPlugins = mutableListOf()
                    }
                    this.adsPlugins?.add(it)
                }
            } catch (e: ClassNotFoundException) {
                //类没有在本地找到
                if (DEBUG_MODE) e.printStackTrace()
            } catch (e: Exception) {
                if (DEBUG_MODE) e.printStackTrace()
            }
        }
        // Counts distinct plugin names that loaded, not the number of entries passed in.
        LogUtils.d(TAG, "plugin size " + pluginMap.size)
    }

    fun getAllPlugin(): Map<String, Plugin> {
        // Returns the same mutable map the manager writes to, not a snapshot.
        return pluginMap
    }

    fun getAdsPlugin(): List<AdsPlugin>? {
        return adsPlugins
    }

    fun getPlugin(pluginName: String): Plugin? {
        return pluginMap[pluginName]
    }

    fun getAllPluginModels(): List<PluginEntity> {
        // Empty before load() has been called.
        return pluginModels ?: emptyList()
    }

    /**
     * A Kotlin object is initialised on first access, so the single PluginManager is created
     * lazily when instance is first read.
     */
    private object SingletonHolder {
        val holder = PluginManager()
    }

}

private const val TAG = "PluginManager# "
