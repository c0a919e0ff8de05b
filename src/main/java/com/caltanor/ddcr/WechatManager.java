/*
 * Connects the game to the WeChat SDK for login, payment, sharing and mini-program launch, and
 * hands results back through GameActivity.Instance. A single lazily created instance holds the SDK
 * handle, which init creates and which checkAppInstalled triggers. login only sends the
 * authorization request; the SDK's reply must be passed to loginResponse. loginResponse then
 * starts a worker thread that exchanges the code for a token, verifies it, fetches the profile and
 * reports through LoginCallBack. The token, refresh token and openid fields are shared state
 * between these steps. pay and the share methods each build one SDK request and send it with
 * m_wxApi.
 */
package com.caltanor.ddcr;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.caltanor.ddcr.util.FileUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.util.UUID;

import org.json.JSONObject;

public class WechatManager {
    private Activity m_context;
    /**
     * Single shared instance returned by Instance(); it is created on first use and never
     * replaced.
     */
    private static WechatManager instance;

    /**
     * Created only by init, which only checkAppInstalled calls, so checkAppInstalled must run
     * before login, pay, the share methods or openMiniProgram use this handle.
     */
    private IWXAPI m_wxApi;
    private boolean m_init;
    /**
     * Authorization code from the last login response; it is overwritten on every loginResponse
     * and read by getWXAccessToken.
     */
    private String m_wxCode = "";
    private String m_refreshToken = "";
    /**
     * Written by getWXAccessToken and refreshWXAccessToken and read by the verify and user-info
     * requests, so the calls must run in that order on the same instance.
     */
    private String m_lastAccessToken = "";
    private String m_lastOpenId = "";

    private static String RequestAccessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
    private static String RequestUserInfoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";

    /**
     * The first call fixes the instance for the life of the process, so GameActivity.Instance must
     * already be set when this first runs.
     */
    public static WechatManager Instance() {
        if (instance == null) {
            instance = new WechatManager();
        }
        return instance;
    }

    /**
     * Captures the activity at construction time; later changes to GameActivity.Instance do not
     * reach m_context.
     */
    public WechatManager() {
        m_context = GameActivity.Instance;
    }

    /**
     * The flag is set before the API is created, so later calls return at once and the SDK is
     * registered only once per instance.
     */
    private void init() {
        if (m_init) return;
        m_init = true;
        m_wxApi = WXAPIFactory.createWXAPI(m_context, MyConstants.Instance().GetWX_APP_ID(), true);
        m_wxApi.registerApp(MyConstants.Instance().GetWX_APP_ID());
    }

    /**
     * Calls init as a side effect, which makes this the entry point that prepares m_wxApi; it
     * returns false and can toast a prompt when WeChat is missing.
     */
    public boolean checkAppInstalled(boolean showToast) {
        init();
        if (!m_wxApi.isWXAppInstalled()) {
            if(showToast){
                Toast.makeText(GameActivity.Instance, "请先安装微信应用", Toast.LENGTH_SHORT).show();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only sends the request; the result arrives asynchronously and must be handed to
     * loginResponse, and the random UUID state is not kept for comparison here.
     */
    public void login() {
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        UUID uuid = UUID.randomUUID();
        req.state = uuid.toString();
        m_wxApi.sendReq(req);
    }

    /**
     * Runs order parsing and sendReq on a new thread, so pay returns before the request is sent.
     */
    public void pay(String strOrder) {
        Thread payThread = new Thread(new PayThread(strOrder));
        payThread.start();
    }

    /**
     * A null response is ignored and produces no callback. Otherwise the code is stored before the
     * thread starts, because LoginThead reads m_wxCode.
     */
    public void loginResponse(SendAuth.Resp resp) {
        if (resp != null) {
            m_wxCode = resp.code;
            Thread login = new Thread(new LoginThead());
            login.start();
        }
    }

    /**
     * Login pipeline: exchange the code for tokens, verify them, then fetch the profile. Only a
     * failed verify reports here; getWXUserInfo makes its own success or error callback.
     */
    private class LoginThead implements Runnable {
        @Override
        public void run() {
            getWXAccessToken();
            if (vertifyWXAccessToken()) {
                getWXUserInfo();
            } else {
                Log.e("UnitySDK", "access token is invalid");
                GameActivity.Instance.LoginCallBack(1, "登录错误");
            }
        }
    }

    /**
     * 检查当前的access token
     */
    private boolean vertifyWXAccessToken() {
        try {
            String url = "https://api.weixin.qq.com/sns/auth?access_token=" + m_lastAccessToken + "&openid=" + m_lastOpenId;
            try {
                HttpRequest httpRequest = HttpRequest.get(url);
                if (httpRequest.ok()) {
                    byte[] responseData = httpRequest.bytes();
                    if (responseData != null && responseData.length > 0) {
                        String response = new String(responseData);
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("errcode")) {
                            int errCode = jsonObject.getInt("errcode");
                            if (errCode == 0) {
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("UnitySDK", e.toString());
            }
        } catch (Exception e) {
            Log.e("UnitySDK", e.toString());
        }

        return false;
    }

    /**
     * 请求access token
     */
    private void getWXAccessToken() {
        try {
            String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + MyConstants.Instance().GetWX_APP_ID()
                    + "&secret=" + MyConstants.Instance().GetWX_APP_SECRET()
                    + "&code=" + m_wxCode + "&grant_type=authorization_code";
            try {
                HttpRequest httpRequest = HttpRequest.get(url);
                if (httpRequest.ok()) {
                    byte[] responseData = httpRequest.bytes();
                    if (responseData != null && responseData.length > 0) {
                        String response = new String(responseData);
                        JSONObject jsonObject = new JSONObject(response);
                        // A successful reply carries no errcode key, so its absence is the test
                        // for success; getString throws if any of the three keys is missing, and
                        // the outer catch logs it.
                        if (!jsonObject.has("errcode")) {
                            m_refreshToken = jsonObject.getString("refresh_token");
                            m_lastAccessToken = jsonObject.getString("access_token");
                            m_lastOpenId = jsonObject.getString("openid");
                        } else {
                            Log.e("UnitySDK", "getWXAccessToken:"+jsonObject.getInt("errcode"));
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("UnitySDK", e.toString());
            }
        } catch (Exception e) {
            Log.e("UnitySDK", e.toString());
        }
    }

    /**
     * 刷新Access Token,保证Access Token的有效性
     */
    private void refreshWXAccessToken() {
        try {
            String url = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=" + MyConstants.Instance().GetWX_APP_ID()
                    + "&grant_type=refresh_token&refresh_token=" + m_refreshToken;
            try {
                HttpRequest httpRequest = HttpRequest.get(url);
                if (httpRequest.ok()) {
                    byte[] responseData = httpRequest.bytes();
                    if (responseData != null && responseData.length > 0) {
                        String response = new String(responseData);
                        JSONObject jsonObject = new JSONObject(response);
                        if (!jsonObject.has("errcode")) {
                            m_refreshToken = jsonObject.getString("refresh_token");
                            m_lastAccessToken = jsonObject.getString("access_token");
                            m_lastOpenId = jsonObject.getString("openid");
                        } else {
                            Log.e("UnitySDK", "refreshWXAccessToken:"+jsonObject.getInt("errcode"));
                        }
                    }
                }
            } catch (HttpRequest.HttpRequestException e) {
                Log.e("UnitySDK", e.toString());
            }
        } catch (Exception e) {
            Log.e("UnitySDK", e.toString());
        }
    }

    /**
     * 获取用户个人信息
     */
    private void getWXUserInfo() {
        try {
            String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + m_lastAccessToken + "&openid=" + m_lastOpenId;
            try {
                HttpRequest httpRequest = HttpRequest.get(url);
                if (httpRequest.ok()) {
                    byte[] responseData = httpRequest.bytes();
                    if (responseData != null && responseData.length > 0) {
                        String response = new String(responseData);
                        JSONObject jsonObject = new JSONObject(response);
                        if (!jsonObject.has("errcode")) {
                            JSONObject loginInfo = new JSONObject();
                            loginInfo.put("login_type", "WX");
                            loginInfo.put("access_token", m_lastAccessToken);
                            loginInfo.put("open_id", jsonObject.getString("openid"));
                            loginInfo.put("nick_name", jsonObject.getString("nickname"));
                            loginInfo.put("header_url", jsonObject.getString("headimgurl"));
                            // The sex value is read as a string, so a numeric value such as 1
                            // arrives as "1".
                            loginInfo.put("gender", jsonObject.getString("sex"));
                            // optString gives an empty string when unionid is absent, while the
                            // other fields use getString and throw, which routes to the outer
                            // catch and a failure callback.
                            loginInfo.put("union_id", jsonObject.optString("unionid"));

                            // The worker thread has no Looper, so prepare gives it one for the
                            // callback to use. quitSafely before loop lets loop run only the
                            // messages already queued and then return, so the thread can finish. A
                            // new thread is used for each login, so prepare is never called twice
                            // on one thread.
                            Looper.prepare();
                            GameActivity.Instance.LoginCallBack(0, loginInfo.toString());
                            Looper.myLooper().quitSafely();
                            Looper.loop();
                        } else {
                            int errCode = jsonObject.getInt("errcode");
                            String errMsg = "获取用户信息失败:" + errCode;
                            Looper.prepare();
                            GameActivity.Instance.LoginCallBack(1, errMsg);
                            Looper.myLooper().quitSafely();
                            Looper.loop();
                        }
                    }
                } else {
                    // This path calls back without preparing a Looper and passes the HTTP status,
                    // for example "获取用户信息失败:500".
                    GameActivity.Instance.LoginCallBack(1, "获取用户信息失败:" + httpRequest.code());
                }
            } catch (HttpRequest.HttpRequestException e) {
                Log.e("UnitySDK", e.toString());
                GameActivity.Instance.LoginCallBack(1, "获取用户信息失败");
            }
        } catch (Exception e) {
            Log.e("UnitySDK", e.toString());
            GameActivity.Instance.LoginCallBack(1, "获取用户信息失败");
        }
    }

    /**
     * 分享纯文本
     */
    public void shareText(String title, String description, String text, int session, String pt) {
        Log.d("UnitySDK", "shareText: " + text);

        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.description = description;
        msg.mediaObject = textObj;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = session;

        m_wxApi.sendReq(req);
    }

    /**
     * 分享本地图片
     */
    public void shareImage(String title, String description, String imagePath, int session, String pt) {
        Uri imageUri = FileUtil.GetSavedFileUri(m_context, imagePath);

        try (InputStream imageStream = m_context.getContentResolver().openInputStream(imageUri)) {
            // decodeStream returns null for undecodable data, and that null is passed on to
            // WXImageObject.
            Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
            WXImageObject imageObj = new WXImageObject(bitmap);
            WXMediaMessage msg = new WXMediaMessage();
            msg.title = title;
            msg.description = description;
            msg.mediaObject = imageObj;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = session;

            m_wxApi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享网页
     */
    public void shareWebpage(String title, String description, String webpageUrl, int session, String pt) {
        Log.d("UnitySDK", "shareWebpage: " + webpageUrl);
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.description = description;
        msg.mediaObject = webPage;
        try {
            HttpRequest httpRequest = HttpRequest.get(pt);
            if (httpRequest.ok()) {
                // Without a 2xx reply thumbData stays unset, and the page is still shared without
                // a thumbnail.
                msg.thumbData = httpRequest.bytes();
            }
        } catch (HttpRequest.HttpRequestException e) {
            Log.e("UnitySDK", e.toString());
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = session;

        m_wxApi.sendReq(req);
    }

    /**
     * 分享音乐
     */
    public void shareMusic(String title, String description, String musicUrl, int session, String pt) {
        Log.d("UnitySDK", "shareMusic: " + musicUrl);
        WXMusicObject musicObj = new WXMusicObject();
        musicObj.musicUrl = musicUrl;
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.description = description;
        msg.mediaObject = musicObj;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("music");
        req.message = msg;
        req.scene = session;

        m_wxApi.sendReq(req);
    }

    /**
     * 分享视频
     */
    public void shareVideo(String title, String description, String videoUrl, int session, String pt) {
        Log.d("UnitySDK", "shareVideo: " + videoUrl);
        WXVideoObject videoObj = new WXVideoObject();
        videoObj.videoUrl = videoUrl;
        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.description = description;
        msg.mediaObject = videoObj;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video");
        req.message = msg;
        req.scene = session;

        m_wxApi.sendReq(req);
    }

    /**
     * 打开第三方开发者小程序
     * @param id 小程序原始id
     * @param path 跳转的小程序路径
     */
    public void openMiniProgram(String id, String path){
        Log.i("UnitySDK", String.format("openMiniProgram->id:%s path:%s", id, path));
        WXLaunchMiniProgram.Req launchMiniProgramReq = new WXLaunchMiniProgram.Req();
        launchMiniProgramReq.userName = id;  // 填小程序原始id
        launchMiniProgramReq.path = path;  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        // Always opens the release build; the path may carry query parameters, and an empty path
        // opens the home page.
        launchMiniProgramReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        m_wxApi.sendReq(launchMiniProgramReq);
    }

    /**
     * 创建发送请求的ID
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Holds the order JSON for one payment; all seven keys must be present, or getString throws
     * and the exception is logged with no request sent.
     */
    private class PayThread implements Runnable {
        private String strOrder;

        public PayThread(String order) {
            super();
            strOrder = order;
        }

        @Override
        public void run() {
            try {
                Log.d("UnitySDK", strOrder);
                JSONObject jsonObject = new JSONObject(strOrder);
                PayReq req = new PayReq();
                req.appId = jsonObject.getString("appid");
                req.partnerId = jsonObject.getString("partnerid");
                req.prepayId = jsonObject.getString("prepayid");
                req.nonceStr = jsonObject.getString("noncestr");
                req.timeStamp = jsonObject.getString("timestamp");
                req.packageValue = jsonObject.getString("package");
                req.sign = jsonObject.getString("sign");
                m_wxApi.sendReq(req);
            } catch (Exception e) {
                Log.e("UnitySDK", e.toString());
            }
        }
    }
}
