/*
 * Stand-in for the ThinkingData analytics SDK's instance settings (no registry serves that SDK):
 * the app id, server address and instance name that ThinkingAnalyticsSDK.sharedInstance takes.
 */
package cn.thinkingdata.android;

import android.content.Context;

public class TDConfig {
    private final Context context;
    private final String appId;
    private final String serverUrl;
    private final String name;

    private TDConfig(Context context, String appId, String serverUrl, String name) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.serverUrl = serverUrl;
        this.name = name;
    }

    public static TDConfig getInstance(Context context, String appId, String serverUrl, String name) {
        return new TDConfig(context, appId, serverUrl, name);
    }

    public Context getContext() {
        return context;
    }

    public String getAppId() {
        return appId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getName() {
        return name;
    }
}
