// Stand-in for the QQ open SDK (not served): QQ's user-profile service cannot be had, so a profile
// request ends with an error that says so.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        // The error is sent at once on the calling thread, where the QQ SDK answers later, after a
        // network request.
        listener.onError(new UiError(-1, "no QQ profile service", "no profile for openid " + token.getOpenId()));
    }
}
