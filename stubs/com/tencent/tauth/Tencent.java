// Stand-in for the QQ open SDK (not served; a sign-in and share service): it checks that the QQ app
// is installed, hands each login or share to the QQ app as an activity for result, and turns the
// result that comes back into a listener call: RESULT_OK gives onComplete with the result's extras
// as JSON, RESULT_CANCELED gives onCancel, any other code gives onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

public class Tencent {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final int REQUEST_QZONE_SHARE = 10104;

    private final String appId;
    private String accessToken;
    private long expiresAt;
    private String openId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context, String authority) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expiresAt;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        activity.startActivityForResult(request("LOGIN").putExtra("scope", scope), REQUEST_LOGIN);
    }

    public void logout(Context context) {
        accessToken = null;
        openId = null;
    }

    public void setAccessToken(String token, String expiresInSeconds) {
        accessToken = token;
        expiresAt = System.currentTimeMillis() + Long.parseLong(expiresInSeconds) * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    public QQToken getQQToken() {
        return new QQToken(openId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        activity.startActivityForResult(request("SHARE_TO_QQ").putExtras(params), REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        activity.startActivityForResult(request("SHARE_TO_QZONE").putExtras(params), REQUEST_QZONE_SHARE);
    }

    /**
     * requestCode is never read and true always comes back, so results of the app's other requests
     * also reach the listener; the QQ SDK handles only its own request codes and returns false for
     * any other.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (resultCode == Activity.RESULT_OK) {
            JSONObject response = new JSONObject();
            Bundle extras = data == null ? null : data.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    try {
                        response.put(key, extras.get(key));
                    } catch (Exception e) {
                        listener.onError(new UiError(-2, e.toString(), key));
                        return true;
                    }
                }
            }
            listener.onComplete(response);
        } else {
            listener.onError(new UiError(resultCode, "QQ result " + resultCode, null));
        }
        return true;
    }

    private Intent request(String action) {
        return new Intent("com.tencent.tauth.action." + action).setPackage(QQ_PACKAGE).putExtra("app_id", appId);
    }
}
