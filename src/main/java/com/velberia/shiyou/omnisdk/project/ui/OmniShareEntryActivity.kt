/*
 * A bottom-anchored, full-width share picker that reads a list of platform names and a ShareParam
 * from the launching intent. It then either shares at once, when exactly one platform is left
 * after cleanup, or shows the platforms in a four-column grid. Picking a platform calls share(),
 * which hands the work to ShareManager. If ShareManager holds both a cached caller activity and a
 * callback, those are used; otherwise this activity hosts the share and waits for the result.
 * Every failure route (bad intent, back key, tap on the root view, share failure) goes through
 * failedAndExit, which reports to ShareManager's cached callback and clears that cache before
 * finishing.
 */
package com.velberia.shiyou.omnisdk.project.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.getDrawableId
import com.velberia.shiyou.omnisdk.basic.getId
import com.velberia.shiyou.omnisdk.basic.getLayoutId
import com.velberia.shiyou.omnisdk.basic.getStringId
import com.velberia.shiyou.omnisdk.basic.getSafeBundleExtra
import com.velberia.shiyou.omnisdk.basic.toSafeLowercase
import com.velberia.shiyou.omnisdk.basic.view.BaseActivity
import com.velberia.shiyou.omnisdk.core.callback.inner.ResponseCallback
import com.velberia.shiyou.omnisdk.core.config.OmniResponseCode
import com.velberia.shiyou.omnisdk.core.entity.ShareParam
import com.velberia.shiyou.omnisdk.project.SdkProject
import com.velberia.shiyou.omnisdk.project.manager.ShareManager
import com.velberia.shiyou.omnisdk.project.utils.ActivityViewDelegate

internal class OmniShareEntryActivity : BaseActivity() {

    private val TAG = "OmniShareEntryActivity# "

    /**
     * Layout resolved by name at runtime through getLayoutId rather than through R; the same name
     * is also passed to both view delegates below.
     */
    private val rootLayoutName = "omni_share_entry_activity"
    /**
     * Options per grid row; for example, 6 platforms give one row of 4 and one row of 2.
     */
    private val gridSpanCount = 4

    private val optionRecyclerView by ActivityViewDelegate<RecyclerView>(rootLayoutName)
    private val rootView by ActivityViewDelegate<ViewGroup>(rootLayoutName)

    /**
     * Cleaned platform names in display order, with any "system" entry moved to the end; the
     * adapter reads both its size and its positions from this list.
     */
    private val platformOptions = mutableListOf<String>()
    /**
     * Filled in onCreate; share() dereferences it with !!, relying on onCreate having exited
     * already when it is null.
     */
    private var currentShareParam: ShareParam? = null

    private val shareOptionItemLayout = "omni_share_option_item_layout"
    /**
     * Resolved on first use, in onCreateViewHolder, so the lookup only happens when the grid is
     * actually shown.
     */
    private val itemLayoutId by lazy { shareOptionItemLayout.getLayoutId(baseContext) }

    /**
     * View ids are built from the item layout name plus a suffix, for example
     * "omni_share_option_item_layout_share_iv".
     */
    private val shareIvId by lazy { "${shareOptionItemLayout}_share_iv".getId(baseContext) }
    private val shareTvId by lazy { "${shareOptionItemLayout}_share_tv".getId(baseContext) }

    /**
     * Exact comparison; names reach this check only after trimming and toSafeLowercase in
     * onCreate.
     */
    private fun String.isSystemPlatform() = this == "system"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(rootLayoutName.getLayoutId(this))

        //让window达到可填充全屏的效果
        window.decorView.setPadding(0, 0, 0, 0)

        //让dialog的宽度变成match_parent
        val layoutParams = window.attributes
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.gravity = Gravity.BOTTOM
        // Assigning the attributes back to the window is what applies the new width and gravity.
        window.attributes = layoutParams

        //点空白处可关闭当前activity
        setFinishOnTouchOutside(true)

        // Declared outside the try block so they stay definitely assigned after it; the catch
        // branch always returns.
        val intent: Intent
        val optionsBundle: Bundle?

        try {
            intent = this.intent
            optionsBundle = intent.getSafeBundleExtra("share_bundle_key")
        } catch (e: Exception) {
            if (DEBUG_MODE) e.printStackTrace()
            failedAndExit()
            return
        }

        // A missing bundle or a missing key yields an empty list, and that ends in failedAndExit
        // below.
        val optionsSource = optionsBundle?.getStringArrayList("share_platform_key").orEmpty()

        if (DEBUG_MODE) Log.i("OmniSDK=> $TAG", "platformOptions = $optionsSource")

        platformOptions.clear()

        // Only one "system" entry is remembered and appended last, while other duplicates are kept
        // as they are; for example, ["wx", " ", "system", " qq ", "system"] becomes ["wx", "qq",
        // "system"].
        var systemPlatform = ""
        optionsSource.forEach {
            if (it.trim().isBlank()) return@forEach

            val platform = it.trim().toSafeLowercase()
            if (platform.isSystemPlatform()) systemPlatform = platform
            else platformOptions.add(platform)
        }
        if (systemPlatform.isNotBlank()) platformOptions.add(systemPlatform)

        // The as? cast leaves currentShareParam null when the stored object is not a ShareParam,
        // which also ends in failure.
        optionsBundle?.getSerializable("share_param_key")?.let {
            currentShareParam = it as? ShareParam
        }
        if (DEBUG_MODE) Log.i("OmniSDK=> $TAG", "currentShareParam = $currentShareParam")

        if (platformOptions.isEmpty() || currentShareParam == null) {
            failedAndExit()
            return
        }

        initialize()
    }

    /**
     * With one platform there is nothing to choose, so the grid is hidden and the share starts at
     * once; otherwise the grid is built and the share waits for a tap.
     */
    private fun initialize() {
        if (platformOptions.size == 1) {
            rootView.visibility = View.GONE
            share(platformOptions.first())

        } else {
            rootView.visibility = View.VISIBLE
            // A tap on the root view outside any option counts as a failed share.
            rootView.setOnClickListener { failedAndExit() }

            optionRecyclerView.layoutManager = GridLayoutManager(this, gridSpanCount)
            optionRecyclerView.adapter = PlatformOptionsAdapter()
            optionRecyclerView.adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * With a cached caller and callback, the share runs on the caller activity and this activity
     * finishes immediately. The cache is cleared first, so a later failedAndExit cannot report
     * again. Without them, this activity stays open until the callback either finishes it or
     * routes to failedAndExit.
     */
    private fun share(platform: String) {
        val activity = ShareManager.instance.cacheActivity?.get()
        val callback = ShareManager.instance.cacheCallback
        if (activity != null && callback != null) {
            ShareManager.instance.share(activity, platform, currentShareParam!!, callback)
            ShareManager.instance.cacheActivity?.clear()
            ShareManager.instance.cacheCallback = null
            this.finish()

        } else ShareManager.instance.share(this, platform, currentShareParam!!, object : ResponseCallback {
            override fun onSuccess() = finish()
            override fun onFailure(responseCode: Pair<Int, String>) = failedAndExit()
        })
    }

    /**
     * Defaults to OmniResponseCode.shareFailed. The callback is nulled after use, so a second call
     * (for example, the back key after a root tap) only finishes the activity.
     */
    private fun failedAndExit(responseCode: Pair<Int, String> = OmniResponseCode.shareFailed) {
        if (DEBUG_MODE) Log.e("OmniSDK=> $TAG", "failedAndExit(...) called, $responseCode")
        ShareManager.instance.cacheCallback?.onFailure(responseCode)
        ShareManager.instance.cacheCallback = null
        ShareManager.instance.cacheActivity?.clear()
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed and reported as a failure instead of just closing the activity.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            failedAndExit()
            true
        } else super.onKeyDown(keyCode, event)
    }

    /**
     * Capitalises only the first character, for example "qq" becomes "Qq". sb[0] would throw on an
     * empty string, but onCreate drops blank names, so no empty name reaches this.
     */
    private fun String.toFirstUpperCase(): String {
        val sb = StringBuilder(this)
        sb.replace(0, 1, Character.toUpperCase(sb[0]).toString())
        return sb.toString()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every activity result to SdkProject, with this activity as the host.
        SdkProject.instance.onActivityResult(this, requestCode, resultCode, data)
    }

    private inner class PlatformOptionsAdapter : RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(baseContext).inflate(itemLayoutId, parent, false)
            )
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val platform = platformOptions[position]

            if (platform.isSystemPlatform()) {
                holder.shareOptionIv.setImageResource(
                    "omni_system_share_icon".getDrawableId(baseContext)
                )

            } else {
                // Other platforms use icons found by a naming pattern, such as
                // "omni_wx_account_icon"; when the lookup gives no positive id, the image view is
                // left as inflated.
                val iconName = "omni_${platform}_account_icon"
                iconName.getDrawableId(baseContext).takeIf { it > 0 }?.let {
                    holder.shareOptionIv.setImageResource(it)
                }
            }
            holder.shareOptionIv.setOnClickListener { share(platform) }

            // Label string found by the pattern "omni_share_with_<platform>_text"; when it is
            // missing, the capitalised platform name is shown instead.
            val tvContentId = "omni_share_with_${platform}_text"
            val stringId = tvContentId.getStringId(baseContext)

            if (stringId > 0) holder.shareOptionTv.setText(stringId)
            else holder.shareOptionTv.text = platform.toFirstUpperCase()
        }

        override fun getItemCount() = platformOptions.size

        /**
         * Every position gets its own view type, so a holder is never rebound to a different
         * platform.
         */
        override fun getItemViewType(position: Int) = position
    }

    private inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Both casts throw if the item layout lacks these ids or they are not of these view types.
         */
        val shareOptionIv = view.findViewById<View>(shareIvId) as ImageView
        val shareOptionTv = view.findViewById<View>(shareTvId) as TextView
    }

}
