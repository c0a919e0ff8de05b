/*
 * Drives GameActivity's static game calls under the start's Robolectric runner and checks what
 * each one sends back. Every message to the game prints to standard output as "SDKProxy <method>
 * <message>", so the tests read that output. Before each test the share managers' singletons are
 * cleared, output goes to a buffer, Start.launch starts the launcher activity, and the buffer is
 * emptied. Start.settle runs wherever a result arrives through the main looper or background work.
 * Other apps are made present by installing packages into Robolectric's package manager. Their
 * answers come back as activity results or, for WeChat, as the intent its SDK sends.
 */
package com.caltanor.ddcr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;

import androidx.test.core.app.ApplicationProvider;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.caltanor.ddcr.util.FileUtil;
import com.caltanor.ddcr.wxapi.WXEntryActivity;
import com.seasun.data.client.whalesdk.MissionInfo;
import com.velberia.shiyou.omnisdk.api.OmniSDK;
import com.seasun.data.client.whalesdk.impl.WhaleSDK;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.github.kevinsawicki.http.HttpRequest;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The game's calls on GameActivity, run as the start runs them, with what they send the game. */
@RunWith(Start.Runner.class)
@Config(application = GameApplication.class, instrumentedPackages = {"com.tencent.mm.opensdk", "com.sina.weibo.sdk", "com.weibo.ssosdk"})
public class GameActivityJobsTest {
    // The WeChat tests install com.tencent.mm with this as its only signature, in Signature's
    // hex-string form.
    private static final String WECHAT_SIGNATURE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    // The real standard output, kept so restore can put it back after launch has redirected it.
    private final PrintStream out = System.out;
    // Holds everything the app prints during a test, including each SDKProxy line sent to the
    // game; messages decodes it.
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final Application app = ApplicationProvider.getApplicationContext();
    // Created fresh by launch for every test; tests use it to deliver new intents to the running
    // activity.
    private ActivityController<? extends Activity> controller;
    // The launched activity, whose shadow records the activities it starts for a result and takes
    // their results.
    private GameActivity activity;

    // The server is shared by every test of the class, so it starts once before the first test.
    @BeforeClass
    public static void startServer() throws Exception {
        Start.startServer();
    }

    @AfterClass
    public static void stopServer() {
        Start.stopServer();
    }

    // Runs before each test, and the order matters. Singletons are cleared before the activity is
    // built, so the managers are made again with it. The buffer is emptied only after launch, so
    // start-up messages never reach a test's assertions.
    @Before
    public void launch() throws Exception {
        // The managers are one per process and keep the activity they were made with.
        for (Class<?> manager : new Class<?>[] {QQManager.class, WechatManager.class, WebiboManager.class}) {
            // Each manager must have a static field named instance; setting it to null through the
            // null receiver makes the next use build a new manager.
            java.lang.reflect.Field instance = manager.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Autoflush puts each println into the buffer at once, and UTF-8 matches how messages
        // decodes it, so the Chinese result texts compare equal.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        controller = Start.launch();
        activity = (GameActivity) controller.get();
        printed.reset();
    }

    @After
    public void restore() {
        System.setOut(out);
    }

    // All output since the last reset, as one string of newline-ended lines.
    private String messages() {
        return printed.toString(StandardCharsets.UTF_8);
    }

    // Adds a package to Robolectric's package manager; a null signature leaves signatures null,
    // which is how QQ and Weibo are installed here.
    private void install(String packageName, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = signature == null ? null : new Signature[] {signature};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void channelCallsAnswerFromTheProjectConfig() throws Exception {
        // The channel values come from the project config read at start: channel 2, named uc, with
        // SDK version 4.1.2.
        assertEquals("2", GameActivity.GetChannelId());
        assertEquals("uc", GameActivity.GetChannelName());
        assertEquals("uc", GameActivity.GetCpsName());
        assertEquals("4.1.2", GameActivity.GetSDKVersion());
        // The UC channel has one extra method; others are not supported and not invoked.
        assertTrue(OmniSDK.getInstance().isMethodSupported("setUserInfo"));
        assertFalse(OmniSDK.getInstance().isMethodSupported("openUserCenter"));
        // Only the migu channel takes migu data.
        GameActivity.reportMiguData("level_1");
        // Settling before the check makes sure nothing is sent later either, since a uc build must
        // print no message at all for migu data.
        Start.settle();
        assertEquals("", messages());
    }

    @Test
    public void clipboardGivesBackWhatWasCopiedAndNothingWhenEmpty() {
        // An empty clipboard gives an empty string, not null.
        assertEquals("", GameActivity.GetTextFromClipboard());
        GameActivity.CopyTextToClipboard("邀请码 42");
        assertEquals("邀请码 42", GameActivity.GetTextFromClipboard());
    }

    @Test
    public void deviceCallsReadTheDevice() {
        // The shadow vibrator records the duration asked for, here 120 ms.
        GameActivity.Vibrate(120);
        assertEquals(120, shadowOf((Vibrator) app.getSystemService(Vibrator.class)).getMilliseconds());
        // Rotation status follows the ACCELEROMETER_ROTATION system setting: false while it is
        // unset, true once it is 1.
        assertFalse(GameActivity.GetRotationStatus());
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        assertTrue(GameActivity.GetRotationStatus());
        // Neither check reports true on the Robolectric device.
        assertFalse(GameActivity.IsEmulator());
        assertFalse(GameActivity.IsHarmonyOs());
    }

    @Test
    public void locationIsTheLastFixOnlyWithPermission() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Without location permission the game still gets an answer, with both coordinates 0.
        GameActivity.GetLocation();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Once ACCESS_FINE_LOCATION is granted, the answer is the GPS provider's last fix, 31.25
        // and 121.5; the key names are compared exactly as the game receives them.
        GameActivity.GetLocation();
        assertEquals("SDKProxy GetLocationCallBack {\"latitude\":0,\"lontitude\":0}\n"
                + "SDKProxy GetLocationCallBack {\"latitude\":31.25,\"lontitude\":121.5}\n", messages());
    }

    @Test
    public void permissionsAreCheckedAndAskedThroughTheSystem() throws Exception {
        // Permissions are named by short words; neither camera nor contacts is granted at first.
        assertFalse(GameActivity.CheckPermission("camera"));
        assertFalse(GameActivity.CheckPermission("contacts"));
        // Asking for contacts opens no explanation dialog and, as the final message list shows,
        // sends the game nothing.
        GameActivity.RequestPermission("contacts");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Declined in the explanation dialog: the system is not asked.
        GameActivity.RequestPermission("camera");
        // Declining sends code 1 at once, the first of the three callbacks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Allowed there, then denied by the system.
        GameActivity.RequestPermission("camera");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets any work posted by the click run before the system's request is looked for.
        Start.settle();
        // The system request shows up as an activity started for a result, carrying the permission
        // names in REQUEST_PERMISSIONS_NAMES.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        // Answering -1, PackageManager.PERMISSION_DENIED, for CAMERA is the system's denial, and
        // it gives the second code 1 callback.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {-1}));
        // Granted already: no dialog.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(GameActivity.CheckPermission("camera"));
        // With CAMERA already granted, the request answers code 0 at once, with no dialog.
        GameActivity.RequestPermission("camera");
        assertEquals("SDKProxy RequestPermissionCallBack {\"code\":1,\"result\":\"获取权限失败\"}\n"
                + "SDKProxy RequestPermissionCallBack {\"code\":1,\"result\":\"获取权限失败\"}\n"
                + "SDKProxy RequestPermissionCallBack {\"code\":0,\"result\":\"获取权限成功\"}\n", messages());
    }

    @Test
    public void urlsAndAppsOpenAsViewIntents() {
        // OpenUrl starts an ACTION_VIEW intent through the application context, with the URL as
        // its data.
        GameActivity.OpenUrl("https://example.com/news");
        Intent url = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        assertEquals("https://example.com/news", url.getDataString());
        // OpenApp opens its second argument as the intent's data. The check covers only that data
        // and FLAG_ACTIVITY_NEW_TASK, which an intent started outside an activity needs.
        GameActivity.OpenApp("com.example.other", "other://open?id=3");
        // this.app is needed because the local variable named app hides the field.
        Intent app = shadowOf(this.app).getNextStartedActivity();
        assertEquals("other://open?id=3", app.getDataString());
        assertTrue((app.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void deepLinkReachesTheGameAsItsUrl() throws Exception {
        // A VIEW intent with a ddcr link reaches the running activity as a new intent and is
        // passed to the game as its URL.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("ddcr://invite?code=7")));
        // The following MAIN intent must not send a URL of its own, or the output would no longer
        // end with the link's message; endsWith allows for other messages before it.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        Start.settle();
        assertTrue(messages(), messages().endsWith("SDKProxy URLCallBack ddcr://invite?code=7\n"));
    }

    @Test
    public void savedFilesAreWhereTheirPathSaysAndShareThroughTheProvider() throws Exception {
        byte[] note = "第一关".getBytes(StandardCharsets.UTF_8);
        // SaveFile writes the bytes unchanged to the path that FileUtil.GetSavedFilePath gives for
        // the name.
        GameActivity.SaveFile("note.txt", note);
        assertArrayEquals(note, Files.readAllBytes(new File(FileUtil.GetSavedFilePath(app, "note.txt")).toPath()));
        // The saved file is shared through the app's own provider, whose authority is the package
        // name plus .paopao.FileProvider.
        Uri shared = FileUtil.GetSavedFileUri(app, "note.txt");
        assertEquals(app.getPackageName() + ".paopao.FileProvider", shared.getAuthority());
        // Querying the provider gives the file's display name and its size in bytes: 9 here, since
        // each of the three characters takes three bytes in UTF-8.
        try (Cursor file = app.getContentResolver().query(shared, null, null, null, null)) {
            file.moveToFirst();
            assertEquals("note.txt", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(note.length, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
        // SavePhoto stores its bytes the same way, under its own name.
        GameActivity.SavePhoto("shot.png", note);
        assertArrayEquals(note, Files.readAllBytes(new File(FileUtil.GetSavedFilePath(app, "shot.png")).toPath()));
        File recorded = File.createTempFile("recorded", ".mp4");
        Files.write(recorded.toPath(), note);
        // SaveVideo takes a path instead of bytes and copies that file's contents to the saved
        // location.
        GameActivity.SaveVideo("clip.mp4", recorded.getPath());
        assertArrayEquals(note, Files.readAllBytes(new File(FileUtil.GetSavedFilePath(app, "clip.mp4")).toPath()));
    }

    @Test
    public void takePhotoSendsThePickedImagesSavedPathOrTheCancel() throws Exception {
        File picked = File.createTempFile("picked", ".png");
        Files.write(picked.toPath(), new byte[] {1, 2, 3});
        // TakePhoto starts an ACTION_PICK intent; the picked image's URI comes back as the
        // result's data.
        GameActivity.TakePhoto(0);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Pulls the path out of the last TakePhotoCallBack line. The greedy (?s).* skips
        // everything before it, so output ending in "result":"\/x\/a.png"}\n becomes just
        // \/x\/a.png.
        String path = messages().replaceAll("(?s).*TakePhotoCallBack \\{\"code\":0,\"result\":\"([^\"]+)\"\\}\n", "$1");
        // The JSON escapes each slash as \/, so that is undone before reading; the saved copy must
        // hold the picked bytes 1, 2, 3.
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(path.replace("\\/", "/")).toPath()));
        GameActivity.TakePhoto(0);
        // A cancelled pick with no data intent answers code 1.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(messages(), messages().endsWith("SDKProxy TakePhotoCallBack {\"code\":1,\"result\":\"取消选择图片\"}\n"));
    }

    @Test
    public void qqShareGoesToQqAndItsResultToTheGame() throws Exception {
        // The app ids are set before sharing; the QQ check is false while no QQ package is
        // installed.
        GameActivity.SetAppID("wx1", "101");
        assertFalse(GameActivity.CheckAppInstalled("QQ", false));
        install("com.tencent.mobileqq", null);
        // A gif share to QQ starts nothing and sends the game nothing.
        GameActivity.Share("QQ", 0, "gif", "t", "d", "https://example.com", "https://example.com/i.png");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        GameActivity.Share("QQ", 0, "url", "泡泡", "来玩", "https://example.com", "https://example.com/i.png");
        // A url share goes to the QQ package as an activity started for a result, with the page
        // URL as targetUrl.
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mobileqq", share.getPackage());
        assertEquals("https://example.com", share.getStringExtra("targetUrl"));
        // RESULT_OK for that share gives the first message, code 0.
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, new Intent());
        GameActivity.Share("QQ", 0, "video", "泡泡", "来玩", "https://example.com/v.mp4", "");
        share = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A video share has req_type 2 and the video's URL as targetUrl; no result is given for
        // it, so it adds no message.
        assertEquals(2, share.getIntExtra("req_type", 0));
        assertEquals("https://example.com/v.mp4", share.getStringExtra("targetUrl"));
        // With 1 as its second argument, a text share still carries its URL as targetUrl;
        // cancelling it gives the code 1 message.
        GameActivity.Share("QQ", 1, "text", "泡泡", "来玩", "https://example.com/t", "");
        share = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("https://example.com/t", share.getStringExtra("targetUrl"));
        shadowOf(activity).receiveResult(share, Activity.RESULT_CANCELED, null);
        assertEquals("SDKProxy ShareCallBack {\"code\":0,\"result\":\"分享成功\"}\n"
                + "SDKProxy ShareCallBack {\"code\":1,\"result\":\"取消分享\"}\n", messages());
    }

    @Test
    public void wechatShareGoesToWechatAndItsAnswerComesThroughTheEntryActivity() throws Exception {
        GameActivity.SetAppID("wx1", "101");
        // WeChat counts as not installed until the package with its signature and a MAIN/LAUNCHER
        // activity in it have all been added.
        assertFalse(GameActivity.CheckAppInstalled("WX", false));
        install("com.tencent.mm", new Signature(WECHAT_SIGNATURE));
        ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        assertTrue(GameActivity.CheckAppInstalled("WX", false));
        // The text share goes through WeChat's SDK, which starts a com.tencent.mm activity from
        // the application context; the share by itself sends the game nothing.
        GameActivity.Share("WX", 0, "text", "泡泡", "来玩", "一起来玩", "");
        Start.settle();
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // Opening a mini program also starts a com.tencent.mm activity and sends no message.
        GameActivity.OpenMiniProgram("gh_1", "pages/index");
        Start.settle();
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // WeChat's cancel answer reaches the game as a share cancel, code 1.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answerFromWechat(resp);
        assertEquals("SDKProxy ShareCallBack {\"code\":1,\"result\":\"取消分享\"}\n", messages());
    }

    /** WeChat's answer, sent as WeChat sends it, to the entry activity that WeChat names. */
    private void answerFromWechat(BaseResp resp) throws Exception {
        Bundle bundle = new Bundle();
        // The response writes its own fields into the bundle, as WeChat's side does before
        // sending.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The target is the package's wxapi.WXEntryActivity name, which the manifest must resolve
        // to WXEntryActivity; the assertion below checks this through the activity's
        // targetActivity.
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        args.bundle = bundle;
        // send starts the target through the context, and the shadow records that intent instead
        // of running the activity.
        MMessageActV2.send(app, args);
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), app.getPackageManager().getActivityInfo(answer.getComponent(), 0).targetActivity);
        // Building and creating the entry activity with that intent runs its handling of the
        // answer.
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
    }

    @Test
    public void wechatLoginSendsTheUserOrTheFailureAndEndsItsThread() throws Exception {
        GameActivity.SetAppID("wx1", "101");
        install("com.tencent.mm", new Signature(WECHAT_SIGNATURE));
        Map<String, String> wechat = new HashMap<>();
        // Answers are chosen by URL path: the code exchange, the token check and the user info;
        // any other path fails.
        wechat.put("/sns/oauth2/access_token", "{\"access_token\":\"at\",\"refresh_token\":\"rt\",\"openid\":\"o1\"}");
        wechat.put("/sns/auth", "{\"errcode\":0}");
        wechat.put("/sns/userinfo", "{\"openid\":\"o1\",\"nickname\":\"泡泡\",\"headimgurl\":\"h\",\"sex\":1}");
        // HttpRequest then opens every connection through this factory, so each request is
        // answered from the map.
        HttpRequest.setConnectionFactory(new HttpRequest.ConnectionFactory() {
            @Override
            public HttpURLConnection create(URL url) {
                return new HttpURLConnection(url) {
                    @Override
                    public int getResponseCode() throws IOException {
                        // An unknown path fails with an IOException when the status is read, which
                        // the second half of the test relies on.
                        if (!wechat.containsKey(url.getPath())) throw new IOException("offline");
                        return 200;
                    }

                    @Override
                    public InputStream getInputStream() {
                        // The body is the mapped JSON, encoded as UTF-8.
                        return new ByteArrayInputStream(wechat.get(url.getPath()).getBytes(StandardCharsets.UTF_8));
                    }

                    @Override
                    public void connect() {
                    }

                    @Override
                    public void disconnect() {
                    }

                    @Override
                    public boolean usingProxy() {
                        return false;
                    }
                };
            }

            @Override
            public HttpURLConnection create(URL url, Proxy proxy) {
                return create(url);
            }
        });
        try {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            // An OK auth answer with a code starts the login on its own thread.
            resp.code = "c1";
            answerFromWechat(resp);
            // The login's result is complete only once its thread has ended.
            assertTrue("the login thread ends", loginThreadsEnd());
            // The user info has no union id, which WeChat sends only for linked accounts.
            JSONObject login = new JSONObject(messages().replace("SDKProxy LoginCallBack ", ""));
            assertEquals(0, login.getInt("code"));
            JSONObject user = new JSONObject(login.getString("result"));
            assertEquals("泡泡", user.getString("nick_name"));
            assertEquals("", user.getString("union_id"));
            // Emptied so that the second login's message is compared alone.
            printed.reset();
            // With the map empty the first request already fails, so the login must end with code
            // 1.
            wechat.clear();
            answerFromWechat(resp);
            assertTrue("the login thread ends", loginThreadsEnd());
            assertEquals("SDKProxy LoginCallBack {\"code\":1,\"result\":\"登录错误\"}\n", messages());
        } finally {
            // Passing null puts HttpRequest back on its default factory, so later tests do not get
            // these answers.
            HttpRequest.setConnectionFactory(null);
        }
    }

    // Scans every live thread's stack for a frame of WechatManager's LoginThead class, or a class
    // nested in it, up to 100 times 100 ms apart, about 10 seconds in all. It returns true as soon
    // as no such frame is found and false if one is still there at the end.
    private static boolean loginThreadsEnd() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            boolean running = false;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                for (StackTraceElement frame : stack) {
                    running |= frame.getClassName().startsWith(WechatManager.class.getName() + "$LoginThead");
                }
            }
            if (!running) return true;
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    public void weiboResultsReachTheGameOnceWeiboIsSetUp() throws Exception {
        assertFalse(GameActivity.CheckAppInstalled("WB", false));
        install("com.sina.weibo", null);
        ResolveInfo identity = new ResolveInfo();
        identity.serviceInfo = new ServiceInfo();
        identity.serviceInfo.packageName = "com.sina.weibo";
        identity.serviceInfo.name = "com.sina.weibo.SdkIdentityService";
        // Weibo counts as installed once its package is present and a service answers the
        // sdkidentity action.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.sina.weibo.action.sdkidentity").addCategory(Intent.CATEGORY_DEFAULT), identity);
        assertTrue(GameActivity.CheckAppInstalled("WB", false));
        // Weibo's answer arrives as an activity result for request code 1: error code 0 is a share
        // success and 1 a cancel.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("_weibo_resp_errcode", 0));
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("_weibo_resp_errcode", 1));
        assertEquals("SDKProxy ShareCallBack {\"code\":0,\"result\":\"分享成功\"}\n"
                + "SDKProxy ShareCallBack {\"code\":1,\"result\":\"分享取消\"}\n", messages());
    }

    @Test
    public void killProcessEndsTheActivityAndTheProcess() {
        // The current security manager, which may be null, is kept so it can be put back
        // afterwards.
        SecurityManager none = System.getSecurityManager();
        int[] status = {-1};
        // Allows everything except exit. On exit it records the status and throws, so KillProcess
        // cannot end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            // The SecurityException thrown from exit is expected and ends the call.
            GameActivity.KillProcess();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(none);
        }
        // The activity must already be finishing, so it is finished before the process exits with
        // status 0.
        assertTrue(activity.isFinishing());
        assertEquals(0, status[0]);
    }

    @Test
    public void autoTrackAndTheGamesDataReachThinkingDataAndWhale() throws Exception {
        // Enables auto-tracking for the app id with event type 1 and the given properties, which
        // ThinkingData's instance for that id then holds.
        GameActivity.TA_enableAutoTrack("ddcr-game", 1, new JSONObject().put("level", 3));
        ThinkingAnalyticsSDK ta = ThinkingAnalyticsSDK.sharedInstance(activity, "ddcr-game");
        assertEquals(java.util.Collections.singletonList(1), ta.getAutoTrackEventTypes());
        assertEquals(3, ta.getAutoTrackProperties().getInt("level"));
        // WhaleSDK keeps every call as an event, so counting events shows whether a call got
        // through.
        int before = WhaleSDK.instance().getEvents().size();
        // Dropped until the game has set its role.
        DataReportSDK.Instance().onMissionBegin("m1", "Tutorial", 1, 2, "{}");
        assertEquals(before, WhaleSDK.instance().getEvents().size());
        // The role info takes 18 string arguments; the two times are seconds, written as strings.
        DataReportSDK.Instance().onSetRoleInfo("u1", "r1", "Hero", "10", "s1", "Server 1", "z1", "Zone 1", "cn", "sh", "CN",
                "Guild", "g1", "Boss", "1700000000", "1700000100", "party", "0");
        // After the role is set, the same mission call goes through as an onMissionBegin event
        // whose MissionInfo holds the id, name and the two numbers; the {} argument is not part of
        // it.
        DataReportSDK.Instance().onMissionBegin("m1", "Tutorial", 1, 2, "{}");
        java.util.List<WhaleSDK.Event> events = WhaleSDK.instance().getEvents();
        // before now indexes the newest event.
        before = events.size() - 1;
        assertEquals("onMissionBegin", events.get(before).getName());
        assertEquals(new MissionInfo("m1", "Tutorial", 1, 2), events.get(before).getArgs().get(0));
        // The role reaches whale under the names that DataReportSDK gives its arguments.
        DataReportSDK.Instance().onCreateRole();
        events = WhaleSDK.instance().getEvents();
        assertEquals("onRoleRegister", events.get(events.size() - 1).getName());
        com.seasun.data.client.whalesdk.RoleInfo role = (com.seasun.data.client.whalesdk.RoleInfo) events.get(events.size() - 1).getArgs().get(0);
        // Of the role arguments, Hero, 10, s1, z1, Zone 1 and the final 0 become the role's name,
        // level, server id, zone id, zone name and vip level.
        assertEquals("Hero 10 s1 z1 Zone 1 0", String.join(" ", role.getRoleName(), role.getRoleLevel(), role.getServerId(), role.getZoneId(), role.getZoneName(), role.getRoleVipLevel()));
        // The create time 1700000000, in seconds, becomes a Date of 1700000000000 ms, that is,
        // times 1000.
        assertEquals(1700000000000L, role.getRoleCreateTime().getTime());
    }
}
