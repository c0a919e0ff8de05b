/*
 * Receives the WeChat SDK's login and share results and turns them into game callbacks. Each
 * delivered intent, first through onCreate and later through onNewIntent, goes to handle. There
 * the SDK's IWXAPI parses it and calls onReq or onResp on this activity. onResp routes by command
 * type and then finishes the activity, which shows no screen of its own.
 */
package com.caltanor.ddcr.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.caltanor.ddcr.GameActivity;
import com.caltanor.ddcr.MyConstants;
import com.caltanor.ddcr.WechatManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat hands its answers to the activity named <applicationId>.wxapi.WXEntryActivity; the
 * manifest gives this class that name. A login answer goes on to WechatManager, a share answer to
 * the game through ShareCallBack (0 shared, 1 cancelled or failed), as QQManager does.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest delivery, so a later read does not see the first
        // intent.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (!WXAPIFactory.createWXAPI(this, MyConstants.Instance().GetWX_APP_ID(), true).handleIntent(intent, this)) {
            // The SDK returns false for an intent it cannot parse; finishing here avoids leaving
            // an empty activity open.
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of any other command type produce no callback, only the finish below.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                WechatManager.Instance().loginResponse((SendAuth.Resp) resp);
            } else {
                GameActivity.Instance.LoginCallBack(1, resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "取消登录" : "登录错误");
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                GameActivity.Instance.ShareCallBack(0, "分享成功");
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                GameActivity.Instance.ShareCallBack(1, "取消分享");
            } else {
                GameActivity.Instance.ShareCallBack(1, "分享错误:" + resp.errStr);
            }
        }
        finish();
    }
}
