/*
 * Bridges the game's account, exit and payment requests to OmniSDK and routes the SDK's
 * asynchronous results back through callback methods on GameActivity.Instance. Init must run
 * first, because it registers the init, account and pay notifiers; without them, login, bind,
 * logout, switch and pay results never reach the game. Account and pay callbacks use 0 for
 * success, 1 for cancel and 2 for failure. Pay stores the product it submits so that the pay
 * notifier can report the completed purchase to DataReportSDK along with the order id.
 */
package com.caltanor.ddcr;

import android.app.Activity;
import android.util.Log;

import com.velberia.shiyou.omnisdk.api.OmniSDK;
import com.velberia.shiyou.omnisdk.api.callback.AccountNotifier;
import com.velberia.shiyou.omnisdk.api.callback.ExitCallback;
import com.velberia.shiyou.omnisdk.api.callback.InitNotifier;
import com.velberia.shiyou.omnisdk.api.callback.PayNotifier;
import com.velberia.shiyou.omnisdk.api.entity.OmniConstant;
import com.velberia.shiyou.omnisdk.api.entity.Order;
import com.velberia.shiyou.omnisdk.api.entity.Product;
import com.velberia.shiyou.omnisdk.api.entity.SkuType;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

public class GameSDK {

    private static GameSDK instance;
    /**
     * Taken from GameActivity.Instance at construction and passed as the Activity to every OmniSDK
     * call; it is never refreshed.
     */
    private Activity m_context;
    /**
     * Holds the last product submitted by Pay and is overwritten on each call. If two payments
     * overlap, a success for the earlier order is reported with the later product's details.
     */
    private Product m_currentProudct;

    public static GameSDK Instance()
    {
        if(instance == null)
            instance = new GameSDK();
        return instance;
    }

    public GameSDK()
    {
        m_context = GameActivity.Instance;
    }

    public void Init()
    {
        setInitNotifer();
        setAccountNotifier();
        setPayNotifier();
    }

    /**
     * The integer type travels to OmniSDK as a string extra, so 2 becomes "2". The result arrives
     * later through the account notifier. SwitchAccount and BindAccount work the same way.
     */
    public void Login(int loginType)
    {
        Log.i(MyConstants.TAG, "Login:"+loginType);

        Map<String, String> extras = new HashMap<>();
        extras.put("loginType", String.valueOf(loginType));
        OmniSDK.getInstance().login(m_context, extras);
    }

    public void SwitchAccount(int switchType)
    {
        Map<String, String> extras = new HashMap<>();
        extras.put("switchType", String.valueOf(switchType));
        OmniSDK.getInstance().switchAccount(m_context, extras);
    }

    public void Logout()
    {
        OmniSDK.getInstance().logout(m_context);
    }

    public void Exit()
    {
        OmniSDK.getInstance().onExit(m_context, new ExitCallback() {
            @Override
            public void onExit(boolean isAppExit) {
                Log.d(MyConstants.TAG, "GameSDK.onExit:"+ isAppExit);
                // When true, the game shuts itself down after ExitCallBack(0, ...). When false,
                // the activity is finished and the process is stopped right here.
                if (isAppExit) {
                    GameActivity.Instance.ExitCallBack(0, "exit success");
                }
                else{
                    //  调用渠道退出提示框失败, 游戏执行自己的退出流程;

                    GameActivity.Instance.finish();
                    // Runs after finish() and ends the process immediately, so no code after it
                    // runs.
                    System.exit(0);
                }
            }
        }, true);
    }

    public void BindAccount(int bindType)
    {
        Map<String, String> extras = new HashMap<>();
        extras.put("bindType", String.valueOf(bindType));
        OmniSDK.getInstance().bindAccount(m_context, extras);
    }

    /**
     * productOrignalPrice is divided by 100 in the same way as productPrice, so 648 and 1000
     * become 6.48 and 10.0. productName also gets a fixed title prefix before it reaches the SDK.
     */
    public void Pay
            (
                    String productId, String productName, String productDesc,
                    double productPrice, double productOrignalPrice,
                    String currency,
                    String roleId, String roleVipLevel,
                    String serverId, String zoneId, String partyName,
                    String gameTradeNo,
                    String roleName, String roleLevel,
                    String jsonExt
            ) {
        Log.d(
                MyConstants.TAG,
                String.format(
                        "productId:%s productName:%s roleName=%s roleLevel=%s",
                        productId, productName, roleName, roleLevel));

        // prices arrive in cents
        m_currentProudct = new Product(
                SkuType.INAPP,
                productId,
                "全民泡泡超人-" + productName,
                productDesc,
                productPrice/100,
                productOrignalPrice/100,
                currency,
                serverId,
                roleId,
                gameTradeNo,
                "",
                jsonExt,
                zoneId,
                roleName,
                roleLevel,
                roleVipLevel);

        // The product is submitted and also kept in m_currentProudct for the pay notifier's
        // report.
        OmniSDK.getInstance().pay(m_context, m_currentProudct);
    }

    private void setInitNotifer() {
        OmniSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                Log.i(MyConstants.TAG, "setInitNotifer.onSuccess");
                // Init results go to InitCallBack with 0 for success and 1 for failure, each with
                // a fixed message.
                GameActivity.Instance.InitCallBack(0, "初始化成功");
            }

            @Override
            public void onFailure(String result) {
                Log.i(MyConstants.TAG, "setInitNotifer.onFailure");
                GameActivity.Instance.InitCallBack(1, "初始化失败");
            }
        });
    }

    private void setAccountNotifier() {
        OmniSDK.getInstance().setAccountNotifier(new AccountNotifier() {
            @Override
            public void onLoginSuccess() {
                // On login success, and likewise on switch success, the SDK's user-info JSON is
                // read at once and passed as the callback message.
                String userInfoJson = OmniSDK.getInstance().getUserInfo();
                Log.i(MyConstants.TAG, "onLoginSuccess:"+userInfoJson);
                GameActivity.Instance.LoginCallBack(0, userInfoJson);
            }

            @Override
            public void onBindSuccess() {
                GameActivity.Instance.BindAccountCallBack(0, "绑定成功");
            }

            @Override
            public void onLogoutSuccess() {
                GameActivity.Instance.LogoutCallBack(0, "登出成功");
            }

            @Override
            public void onSwitchSuccess() {
                String userInfoJson = OmniSDK.getInstance().getUserInfo();
                Log.i(MyConstants.TAG, "onSwitchSuccess:"+userInfoJson);
                GameActivity.Instance.SwitchAccountCallBack(0, userInfoJson);
            }

            @Override
            public void onFailure(AccountNotifier.Type type, Pair<Integer, String> omni, Pair<Integer, String> oaid) {
                Log.i(MyConstants.TAG, "onFailure:type="+type);
                Log.i(MyConstants.TAG, "onFailure : [ " +type + " , " + omni + " , " +
                        oaid + " ]");
                // A cancel is recognised only when the first value of omni equals
                // accountCancelled; any other code counts as failure and sends 2.
                boolean isCancel = omni.getFirst().intValue() == OmniConstant.ResultCode.accountCancelled;
                // Only the LOGIN, BIND and LOGOUT types get a callback; any other type is only
                // logged.
                if (type == AccountNotifier.Type.LOGIN)
                {
                    if(isCancel)
                    {
                        GameActivity.Instance.LoginCallBack(1, "取消登录");
                    }else{
                        // Login failures pass on the SDK's own message from omni.getSecond(),
                        // while bind and logout failures send a fixed text.
                        GameActivity.Instance.LoginCallBack(2, omni.getSecond());
                    }
                } else if (type == AccountNotifier.Type.BIND)
                {
                    if(isCancel)
                    {
                        GameActivity.Instance.BindAccountCallBack(1, "绑定取消");
                    }else{
                        GameActivity.Instance.BindAccountCallBack(2, "绑定失败");
                    }
                }
                else if (type == AccountNotifier.Type.LOGOUT)
                {
                    if(isCancel)
                    {
                        GameActivity.Instance.LogoutCallBack(1, "登出取消");
                    }else{
                        GameActivity.Instance.LogoutCallBack(2, "登出失败");
                    }
                }
            }

            @Override
            public void onKickedOut(boolean isUserActive) {
                Log.d(MyConstants.TAG, "onKickedOut(...) called, forceLogout = " + isUserActive);
                // True kills the process at once without telling the game. False lets the game
                // react through TickAccountCallBack with code 1.
                if (isUserActive) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    GameActivity.Instance.TickAccountCallBack(1, "踢出账号");
                }
            }
        });
    }

    private void setPayNotifier() {
        OmniSDK.getInstance().setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(Pair<Integer, String> omni, Order order) {
                String orderId = order.getOrderId();
                Log.d(MyConstants.TAG, "pay successfully, orderId = " + orderId);
                GameActivity.Instance.PayCallBack(0, orderId);

                // The report runs after the game callback and is skipped if Pay was never called
                // in this process. It relies on DataReportSDK already having a role set.
                if(m_currentProudct != null)
                {
                    DataReportSDK.Instance().onPayFinish(m_currentProudct, order.getOrderId());
                }
            }

            @Override
            public void onFailure(Pair<Integer, String> omni, Pair<Integer, String> platform, Order order) {

                // Every failure reports code 2 with the order id; the SDK result pairs are not
                // passed on, and nothing is sent to DataReportSDK.
                String orderId = order.getOrderId();
                GameActivity.Instance.PayCallBack(2, orderId);
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
