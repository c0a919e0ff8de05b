// Stand-in for the QQ open SDK (not served): the signed-in user's token.
package com.tencent.connect.auth;

public class QQToken {
    private final String openId;

    public QQToken(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }
}
