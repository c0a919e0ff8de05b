/*
 * Hosts every account flow in one activity whose layout holds a navigation host. Each companion
 * launcher builds an Intent with an "action" string and, for some actions, one int extra. onCreate
 * applies the night mode, inflates the layout, resolves the NavController, then maps the action to
 * a navigation graph and passes the int extra as the graph's start arguments. An unknown action or
 * an exception while dispatching closes the activity. The hardware back key is swallowed, and
 * activity results are relayed to the fragments inside the navigation host.
 */
package com.velberia.shiyou.omnisdk.plugin.account.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatDelegate
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.velberia.shiyou.omnisdk.basic.RIdUtils
import com.velberia.shiyou.omnisdk.basic.build.DEBUG_MODE
import com.velberia.shiyou.omnisdk.basic.getId
import com.velberia.shiyou.omnisdk.basic.getLayoutId
import com.velberia.shiyou.omnisdk.basic.getSafeIntExtra
import com.velberia.shiyou.omnisdk.basic.getSafeStringExtra
import com.velberia.shiyou.omnisdk.basic.startSafeActivity
import com.velberia.shiyou.omnisdk.basic.view.BaseActivity
import com.velberia.shiyou.omnisdk.core.config.SDKInfo
import com.velberia.shiyou.omnisdk.plugin.account.gameUIDark

class OmniAccountMainActivity : BaseActivity() {

    private val TAG = "OmniAccountMainActivity"

    /**
     * Set in init(); the flow methods and onActivityResult rely on it, so init() must run before
     * executeAction().
     */
    private lateinit var navHostFragment: NavHostFragment
    private lateinit var navController: NavController

    private var action: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate so the night mode chosen from SDKInfo.gameUIDark is in effect
        // when the activity is created; setDefaultNightMode is a process-wide AppCompat setting,
        // so it also affects other AppCompat activities.
        AppCompatDelegate.setDefaultNightMode(if (SDKInfo.gameUIDark) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
        super.onCreate(savedInstanceState)
        // init() sits outside the try below, so a failure to inflate or find the host fragment is
        // not caught here and does not reach the finish() fallback.
        init()
        try {
            // Reading the action and setting a graph share one try: any exception, such as a graph
            // name that cannot be resolved, finishes the activity, and the stack trace is printed
            // only in debug builds.
            action = intent.getSafeStringExtra("action")
            executeAction()
        } catch (e: Exception) {
            // 启动失败
            if (DEBUG_MODE) {
                e.printStackTrace()
            }
            finish()
        }
    }

    private fun init() {
        // Layout and view ids are resolved by name at runtime, so the layout must contain a
        // fragment with the id omni_account_nav_host_fragment; otherwise the cast to
        // NavHostFragment throws.
        setContentView("omni_account_main_activity".getLayoutId(baseContext))
        navHostFragment =
            supportFragmentManager.findFragmentById("omni_account_nav_host_fragment".getId(baseContext)) as NavHostFragment
        navController = navHostFragment.navController
    }

    private fun executeAction() {
        // A null action (no extra) and any unlisted string fall through to else and close the
        // activity without showing anything.
        when (action) {
            "login" -> {
                // 登录
                doLogin()
            }
            "bind" -> {
                // 绑定
                doBind()
            }
            "switch" -> {
                // 切换
                doSwitch()
            }
            "delete_account" -> {
                // 删除账号
                doDeleteAccount()
            }
            "cancel_delete_account" -> {
                // 取消删除账号
                doCancelDeleteAccount()
            }
            "user_center" -> {
                // 用户中心
                doUserCenter()
            }
            "welcome" -> {
                // 欢迎页
                doWelcome()
            }
            else -> finish()
        }
    }

    private fun doLogin() {
        // setGraph both loads the graph and starts its start destination with the given bundle.
        // Example: login(ctx, 2) stores loginType=2, which is copied here as loginType=2; if the
        // extra is missing, 0 is used.
        navController.setGraph(
            RIdUtils.getNavigationId(
                baseContext,
                "omni_login_nav_graph"
            ),
            Bundle().apply {
                putInt(
                    "loginType",
                    intent.getSafeIntExtra("loginType", 0)
                )
            }
        )
    }

    private fun doBind() {
        navController.setGraph(
            RIdUtils.getNavigationId(
                baseContext,
                "omni_bind_nav_graph"
            ),
            Bundle().apply {
                putInt(
                    "bindType",
                    intent.getSafeIntExtra("bindType", 0)
                )
            }
        )
    }

    private fun doSwitch() {
        navController.setGraph(
            RIdUtils.getNavigationId(
                baseContext,
                "omni_switch_nav_graph"
            ),
            Bundle().apply {
                putInt(
                    "switchType",
                    intent.getSafeIntExtra("switchType", 0)
                )
            }
        )
    }

    private fun doDeleteAccount() {
        // These graphs get null start arguments, so their start destinations receive no extras
        // from this activity.
        navController.setGraph(
            RIdUtils.getNavigationId(
                baseContext,
                "omni_delete_account_nav_graph"
            ),
            null
        )
    }

    private fun doCancelDeleteAccount() {
        navController.setGraph(
            RIdUtils.getNavigationId(
                baseContext,
                "omni_restore_account_nav_graph"
            ),
            null
        )
    }

    private fun doUserCenter() {
        navController.setGraph(
            RIdUtils.getNavigationId(
                baseContext,
                "omni_account_center_nav_graph"
            ),
            null
        )
    }

    private fun doWelcome() {
        navController.setGraph(
            RIdUtils.getNavigationId(
                baseContext,
                "omni_welcome_nav_graph"
            ),
            Bundle().apply {
                putInt(
                    "welcomeFrom",
                    intent.getSafeIntExtra("welcomeFrom", 0)
                )
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (DEBUG_MODE) {
            Log.i("OmniSDK=> $TAG", "onActivityResult(...) called")
        }
        super.onActivityResult(requestCode, resultCode, data)
        // Every fragment currently attached to the host's child manager gets the same result,
        // whichever one made the request, so each fragment has to filter by requestCode itself.
        val fragments = navHostFragment.childFragmentManager.fragments
        fragments.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed on both key down and key up, so the key never reaches the default back
        // handling; each flow must finish the activity itself.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    companion object {

        fun login(context: Context, type: Int) {
            // The unbraced if guards only the Log call; the Intent is built and started in every
            // build.
            if (DEBUG_MODE)
            Log.d("OmniSDK=> OmniAccountMainActivity", "Start Login Process")
            // The extra keys written here must match the names read in onCreate and the flow
            // methods, or the flow gets the default type 0.
            val intent = Intent(context, OmniAccountMainActivity::class.java).apply {
                putExtra("action", "login")
                putExtra("loginType", type)
            }
            context.startSafeActivity(intent)
        }

        fun bind(context: Context, type: Int) {
            if (DEBUG_MODE)
            Log.d("OmniSDK=> OmniAccountMainActivity", "Start Bind Process")
            val intent = Intent(context, OmniAccountMainActivity::class.java).apply {
                putExtra("action", "bind")
                putExtra("bindType", type)
            }
            context.startSafeActivity(intent)
        }

        fun switch(context: Context, type: Int) {
            if (DEBUG_MODE)
            Log.d("OmniSDK=> OmniAccountMainActivity", "Start Switch Process")
            val intent = Intent(context, OmniAccountMainActivity::class.java).apply {
                putExtra("action", "switch")
                putExtra("switchType", type)
            }
            context.startSafeActivity(intent)
        }

        /**
         * Opens a screen that takes no extra beside its action, such as ACTION.DELETE_ACCOUNT.
         */
        fun start(context: Context, action: String) {
            // Any string is accepted; one that executeAction does not list opens the activity only
            // to finish it at once.
            context.startSafeActivity(Intent(context, OmniAccountMainActivity::class.java).putExtra("action", action))
        }

        fun welcome(context: Context, from: Int) {
            if (DEBUG_MODE)
            Log.d("OmniSDK=> OmniAccountMainActivity", "Start welcome Process")
            val intent = Intent(context, OmniAccountMainActivity::class.java).apply {
                putExtra("action", "welcome")
                putExtra("welcomeFrom", from)
            }
            context.startSafeActivity(intent)
        }
    }

}
