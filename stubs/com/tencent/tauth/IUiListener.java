// Stand-in for the QQ open SDK (not served; a sign-in and share service): the listener that
// receives a QQ result.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
