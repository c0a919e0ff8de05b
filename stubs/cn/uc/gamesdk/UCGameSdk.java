// Stand-in for the UC game SDK (sign-in and billing service, not served by any registry). It
// answers each call through the registered receivers' @Subscribe methods, with the event numbers
// the channel subscribes to: init succeeds, login hands back a session id made from the game id
// and a counter, logout and exit report through their events. Pay answers unpaid (the user left
// the pay screen); only a test's own call to setPayAnswersPaid makes it answer paid (order
// created); a test's requestAccountSwitch stands for the user's switch request in UC's own menu.
// Pay parameters, role data and switch answers are logged.
package cn.uc.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk {
    private static final String TAG = "UCGameSdk";
    private static final int INIT_SUCCEEDED = 1;
    private static final int LOGIN_SUCCEEDED = 4;
    private static final int ORDER_CREATED = 7;
    private static final int PAY_USER_EXIT = 8;
    private static final int LOGOUT_SUCCEEDED = 13;
    private static final int LOGOUT_FAILED = 14;
    private static final int EXIT_SUCCEEDED = 15;
    private static final int ACCOUNT_SWITCH_REQUEST = 23;

    private static final UCGameSdk DEFAULT = new UCGameSdk();
    private static volatile boolean payAnswersPaid = false;

    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
    /** The application (this process) that initSdk ran in; calls from any other are not initialised. */
    private Context initializedIn;
    private int gameId;
    private String sid;
    private int loginCount;
    private int orderCount;

    public static UCGameSdk defaultSdk() {
        return DEFAULT;
    }

    /** Only tests call this: makes pay answer paid (order created) instead of unpaid. */
    public static void setPayAnswersPaid(boolean paid) {
        payAnswersPaid = paid;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (!receivers.contains(receiver)) receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        checkActivity(activity);
        ParamInfo gameParams = (ParamInfo) params.get("gameParams");
        gameId = gameParams == null ? 0 : gameParams.getGameId();
        initializedIn = activity.getApplicationContext();
        post(INIT_SUCCEEDED);
    }

    public void login(Activity activity, String loginParams) throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        sid = gameId + "-" + (++loginCount);
        post(LOGIN_SUCCEEDED, sid);
    }

    public void logout(Activity activity, String logoutParams) throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        if (sid == null) {
            post(LOGOUT_FAILED);
            return;
        }
        sid = null;
        post(LOGOUT_SUCCEEDED);
    }

    public void pay(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        String amount = String.valueOf(params.get("amount"));
        OrderInfo order = new OrderInfo("UC" + gameId + "-" + (++orderCount), Float.parseFloat(amount));
        Log.i(TAG, "pay " + params);
        post(payAnswersPaid ? ORDER_CREATED : PAY_USER_EXIT, order);
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        Log.i(TAG, "submitRoleData " + params);
    }

    public void switchAccountCallback(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        Log.i(TAG, "switchAccountCallback " + params);
    }

    /** Only tests call this: the user asks for another account in UC's own account menu. */
    public void requestAccountSwitch() {
        sid = gameId + "-" + (++loginCount);
        post(ACCOUNT_SWITCH_REQUEST, sid);
    }

    public void exit(Activity activity, String exitParams) throws AliLackActivityException, AliNotInitException {
        checkReady(activity);
        post(EXIT_SUCCEEDED);
    }

    private void checkActivity(Activity activity) throws AliLackActivityException {
        if (activity == null) throw new AliLackActivityException();
    }

    private void checkReady(Activity activity) throws AliLackActivityException, AliNotInitException {
        checkActivity(activity);
        if (initializedIn != activity.getApplicationContext()) throw new AliNotInitException("initSdk has not been called");
    }

    /** Calls every registered receiver's @Subscribe(event = event) methods with the event's arguments. */
    private void post(int event, Object... args) {
        Log.i(TAG, "event " + event + " " + Arrays.toString(args));
        for (SDKEventReceiver receiver : receivers) {
            for (Class<?> type = receiver.getClass(); type != SDKEventReceiver.class; type = type.getSuperclass()) {
                for (Method method : type.getDeclaredMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe == null || subscribe.event() != event) continue;
                    try {
                        method.setAccessible(true);
                        method.invoke(receiver, Arrays.copyOf(args, method.getParameterCount()));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("event " + event + " to " + method, e);
                    }
                }
            }
        }
    }
}
