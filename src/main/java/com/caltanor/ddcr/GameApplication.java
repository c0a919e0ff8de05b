/*
 * Initializes OmniSDK in attachBaseContext, before any activity exists, taking debug mode from
 * BuildConfig.DEBUG and using a fixed production environment.
 */
package com.caltanor.ddcr;

import android.content.Context;

import com.velberia.shiyou.omnisdk.api.OmniApplication;
import com.velberia.shiyou.omnisdk.api.OmniSDK;
import com.velberia.shiyou.omnisdk.api.entity.InitParams;

public class GameApplication extends OmniApplication {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        InitParams params = new InitParams();
        params.setDebug(BuildConfig.DEBUG);
        params.setEnvironment("Production");
        OmniSDK.getInstance().initialize(params);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
