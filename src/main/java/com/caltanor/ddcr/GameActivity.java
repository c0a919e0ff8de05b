/*
 * Hosts the Unity player and bridges Unity to the native SDKs. Unity calls the public static
 * methods, and they route through the single static Instance to GameSDK, the share managers,
 * OmniSDK, DataReportSDK and the analytics SDK. Results go back asynchronously: the *CallBack
 * methods wrap a status and message in JSON and send it with UnitySendMessage to the Unity object
 * named by mCallBackObject. Activity lifecycle, result and permission events are forwarded to
 * OmniSDK after the superclass runs. Every static entry point that touches Instance needs onCreate
 * to have run first, or it fails with a NullPointerException.
 */
package com.caltanor.ddcr;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.velberia.shiyou.omnisdk.api.OmniSDK;
import com.velberia.shiyou.omnisdk.api.entity.PayInfo;
import com.snail.antifake.jni.EmulatorDetectUtil;
import com.caltanor.ddcr.picture.ImageSelector;
import com.caltanor.ddcr.util.FileUtil;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class GameActivity extends UnityPlayerActivity {

	/**
	 * Name of the Unity GameObject that receives every callback. The fields below are the method
	 * names invoked on it, so any rename on the Unity side must be matched here exactly.
	 */
	private final String mCallBackObject = "SDKProxy";
    private final String mCallBackInit = "InitCallBack";
    private final String mCallBackLogin = "LoginCallBack";
    private final String mCallBackLogout = "LogoutCallBack";
    private final String mCallBackSwitchAccount = "SwitchAccountCallBack";
    private final String mCallBackBindAccount = "BindAccountCallBack";
    private final String mCallBackTickAccount = "TickAccountCallBack";
    private final String mCallBackPay = "PayCallBack";
    private final String mCallBackShare = "ShareCallBack";
    private final String mCallBackPermission = "RequestPermissionCallBack";
	private final String mCallBackTakePhoto = "TakePhotoCallBack";
	private final String mCallBackGetLocation = "GetLocationCallBack";
	private final String mCallBackExit = "ExitCallBack";
	private final String mURLCallBack = "URLCallBack";

	/**
	 * Set at the very start of onCreate and never cleared in the shown code; static entry points
	 * and anonymous listeners reach the activity through it.
	 */
	public static GameActivity Instance;
	/**
	 * Kept so onDestroy can unregister the same receiver instance registered in onCreate.
	 */
	private BroadcastReceiver mScreenReceiver;

	/**
	 * Filled only by SetAppID, which overwrites both values on each call; they stay empty until
	 * then.
	 */
	public static String WX_APP_ID = "";
	public static String QQ_APP_ID = "";

	@Override
	protected void onCreate(Bundle bundle) {
		// Assigned before super.onCreate so that Instance is already set while the superclass and
		// GameSDK.Init run.
		Instance = this;
		super.onCreate(bundle);
		// GameSDK is initialised before OmniSDK receives onCreate.
		GameSDK.Instance().Init();
		OmniSDK.getInstance().onCreate(this, bundle);

		IntentFilter intentFilter = new IntentFilter();
		//手机开屏
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		//手机熄屏
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		//解锁
		intentFilter.addAction(Intent.ACTION_USER_PRESENT);

		// The receiver is registered dynamically because screen on/off broadcasts reach only
		// registered receivers; onDestroy must unregister it or the activity leaks.
		registerReceiver(mScreenReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();
				if (Intent.ACTION_SCREEN_ON.equals(action))
				{
					//手机开屏
				}
				else if (Intent.ACTION_SCREEN_OFF.equals(action))
				{
					//手机熄屏
					if(IsHarmonyOs())
					{
						// On screen-off under HarmonyOS, the task is sent to the background
						// without finishing the activity. Screen-on and unlock are received but do
						// nothing.
						GameActivity.Instance.moveTaskToBack(true);
					}
				}
				else if (Intent.ACTION_USER_PRESENT.equals(action))
				{
					//解锁
				}
			}
		},intentFilter);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		OmniSDK.getInstance().onNewIntent(this, intent);
		try
		{
			// A new intent with a data URI, for example a deep link, has its full URI string
			// passed to Unity's URLCallBack. Any failure is only logged, so Unity gets nothing in
			// that case.
			if(null != intent)
			{
				Uri uri = intent.getData();
				if(null != uri)
				{
					UnityPlayer.UnitySendMessage(mCallBackObject, mURLCallBack, uri.toString());
				}
			}
		}
		catch(Exception e)
		{
			Log.e("UnitySDK", e.toString());
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		OmniSDK.getInstance().onSaveInstanceState(this, outState);
	}

	@Override
	public void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		OmniSDK.getInstance().onRestoreInstanceState(this, savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		OmniSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
		// Each result is handed to all four handlers whatever the requestCode, so each handler
		// must ignore codes it did not start. ImageSelector gets the gallery result started by
		// TakePhoto here.
		QQManager.Instance().onActivityResult(requestCode, resultCode, data);
		WebiboManager.Instance().onActivityResult(requestCode, resultCode, data);
		ImageSelector.GetInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		OmniSDK.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		OmniSDK.getInstance().onBackPressed(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here pairs with registerReceiver in onCreate; removing either side breaks
		// the pairing.
		unregisterReceiver(mScreenReceiver);
		OmniSDK.getInstance().onDestroy(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		OmniSDK.getInstance().onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		OmniSDK.getInstance().onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		OmniSDK.getInstance().onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		OmniSDK.getInstance().onRestart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		OmniSDK.getInstance().onStop(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		OmniSDK.getInstance().onConfigurationChanged(this, newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// OmniSDK sees each key press first; when it returns true the event is consumed and the
		// default handling, such as Back, is skipped.
		if (OmniSDK.getInstance().onKeyDown(this, keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Each static entry point for Unity forwards to the private instance method through Instance,
	 * which in turn forwards to GameSDK.
	 */
	public static void Login(int type) {
		Instance.login(type);
	}

	public static void Logout() {
		Instance.logout();
	}

	public static void SwitchAccount(int type){
		Instance.switchAccount(type);
	}

	/**
	 * Detection uses reflection so it can run on devices without that system class. Any Throwable,
	 * such as a missing class or method, yields false. Otherwise the result is true only when the
	 * brand string equals "Harmony", ignoring case.
	 */
	public static boolean IsHarmonyOs()
	{
		try
		{
			Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
			Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
			return "Harmony".equalsIgnoreCase(osBrand.toString());
		}
		catch (Throwable e)
		{
			return false;
		}
	}
	public static void BindAccount(int type) {
		Instance.bindAccount(type);
	}

	public static void Pay(String order_id, String product_id, String product_name, double product_price, double buy_amount, String role_id, String role_name, String server_id, String server_name, String extra1, String extra2, String extra3, String extra4, String extra5, String extra6) {
		Instance.pay(order_id, product_id, product_name, product_price, buy_amount, role_id, role_name, server_id, server_name, extra1, extra2, extra3, extra4, extra5, extra6);
	}

	public static void Share(String platform, int scene, String type, String title, String description, String url, String image) {
		Instance.share(platform, scene, type, title, description, url, image);
	}

	public static void OpenMiniProgram(String user_name, String path) {
		Instance.openMiniProgram(user_name, path);
	}

	/**
	 * Logs both IDs, then stores them in the static fields.
	 */
	public static void SetAppID(String wx_app_id, String qq_app_id) {
		Log.i("UnitySDK", String.format("SetAppID->wx_app_id:%s qq_app_id:%s", wx_app_id, qq_app_id));
		WX_APP_ID = wx_app_id;
		QQ_APP_ID = qq_app_id;
	}

	public static void Exit(){
		GameSDK.Instance().Exit();
	}

	/**
	 * finish() is requested first, then System.exit(0) ends the whole process at once, so later
	 * lifecycle callbacks such as onDestroy may never run.
	 */
	public static void KillProcess(){
		GameActivity.Instance.finish();
		System.exit(0);
	}

	/**
	 * Opens the URL with whatever app handles ACTION_VIEW for it. If none does, startActivity
	 * throws ActivityNotFoundException, which nothing here catches.
	 */
	public static void OpenUrl(String url){
		Intent intent = new Intent();
		intent.setData(android.net.Uri.parse(url));
		intent.setAction(Intent.ACTION_VIEW);
		GameActivity.Instance.startActivity(intent);
	}

	private void login(int sdkType) {
		Log.i("UnitySDK", "login:" + sdkType);
		GameSDK.Instance().Login(sdkType);
	}

	private void logout() {
		GameSDK.Instance().Logout();
	}

	private void switchAccount(int sdkType) {
		GameSDK.Instance().SwitchAccount(sdkType);
	}

	private void bindAccount(int sdkType) {
		GameSDK.Instance().BindAccount(sdkType);
	}


	private void pay(String order_id, String product_id, String product_name, double product_price, double buy_amount, String role_id, String role_name, String server_id, String server_name, String extra1, String extra2, String extra3, String extra4, String extra5, String extra6) {
		GameSDK.Instance().Pay(order_id, product_id, product_name, product_price, buy_amount, role_id, role_name, server_id, server_name, extra1, extra2, extra3, extra4, extra5, extra6);
	}

	/**
	 * Dispatch on platform ("WX", "QQ", "WB") and then on type ("text", "img", "url", "video").
	 * Any other platform or type, or an app reported as not installed, does nothing and sends no
	 * ShareCallBack from here. A null platform or type throws NullPointerException.
	 */
	private void share(String platform, int scene, String type, String title, String description, String url, String image) {
		if (platform.equals("WX")) {
			if (WechatManager.Instance().checkAppInstalled(true)) {
				if (type.equals("text")) {
					WechatManager.Instance().shareText(title, description, url, scene, image);
				}
				else if (type.equals("img")) {
					WechatManager.Instance().shareImage(title, description, url, scene, image);
				}
				else if (type.equals("url")) {
					WechatManager.Instance().shareWebpage(title, description, url, scene, image);
				}
				else if (type.equals("video")) {
					WechatManager.Instance().shareVideo(title, description, url, scene, image);
				}
			}
		}
		else if (platform.equals("QQ")) {
			if (QQManager.Instance().checkAppInstalled(true)) {
				if (type.equals("text")) {
					QQManager.Instance().shareText(title, description, url, scene, image);
				}
				else if (type.equals("img")) {
					QQManager.Instance().shareImage(title, description, url, scene, image);
				}
				else if (type.equals("url")) {
					QQManager.Instance().shareUrl(title, description, url, scene, image);
				}
				else if (type.equals("video")) {
					QQManager.Instance().shareVideo(title, description, url, scene, image);
				}
			}
		}
		else if (platform.equals("WB")) {
			if (WebiboManager.Instance().checkAppInstalled(true)) {
				// Weibo has no separate link share: both "text" and "url" go to ShareText. Weibo
				// calls also take no scene argument.
				if (type.equals("text") || type.equals("url")) {
					WebiboManager.Instance().ShareText(title, description, url, image);
				}
				else if (type.equals("img")) {
					WebiboManager.Instance().ShareImage(title, description, url, image);
				}
				else if (type.equals("video")) {
					WebiboManager.Instance().ShareVideo(title, description, url, image);
				}
			}
		}
	}

	private void openMiniProgram(String user_name, String path) {
		if (WechatManager.Instance().checkAppInstalled(true)) {
			WechatManager.Instance().openMiniProgram(user_name, path);
		}
	}

	/**
	 * Returns false for any platform other than "QQ", "WX" or "WB". showTip is passed straight to
	 * the manager.
	 */
	public static boolean CheckAppInstalled(String platform, boolean showTip) {
		if (platform.equals("QQ")) {
			return QQManager.Instance().checkAppInstalled(showTip);
		}
		else if (platform.equals("WX")) {
			return WechatManager.Instance().checkAppInstalled(showTip);
		}
		else if (platform.equals("WB")) {
			return WebiboManager.Instance().checkAppInstalled(showTip);
		}

		return false;
	}

	/**
	 * Only type 0, choose from gallery, is handled; any other value is ignored. The selection
	 * result comes back through onActivityResult to ImageSelector.
	 */
	public static void TakePhoto(int type) {
		if (type == 0) {
			ImageSelector.GetInstance().chooseFromGallery();
		}
	}

	/**
	 * Every callback of this shape sends a JSON string such as {"code":0,"result":"ok"} for (0,
	 * "ok") to SDKProxy's matching method. A null message drops the "result" key, because org.json
	 * put with a null value removes the mapping. JSON errors are logged and nothing is sent.
	 */
	public void InitCallBack(int status, String message) {
		try {
			JSONObject object = new JSONObject();
			object.put("code", status);
			object.put("result", message);
			Log.d("UnitySDK", object.toString());
			UnityPlayer.UnitySendMessage(mCallBackObject, mCallBackInit, object.toString());
		} catch (Exception ex) {
			Log.e("UnitySDK", ex.toString());
		}
	}

	public void LoginCallBack(int status, String message) {
		try {
			JSONObject object = new JSONObject();
			object.put("code", status);
			object.put("result", message);
			Log.d("UnitySDK", object.toString());
			UnityPlayer.UnitySendMessage(mCallBackObject, mCallBackLogin, object.toString());
		} catch (Exception ex) {
			Log.e("UnitySDK", ex.toString());
		}
	}

	public void LogoutCallBack(int status, String message) {
		try {
			JSONObject object = new JSONObject();
			object.put("code", status);
			object.put("result", message);
			Log.d("UnitySDK", object.toString());
			UnityPlayer.UnitySendMessage(mCallBackObject, mCallBackLogout, object.toString());
		} catch (Exception ex) {
			Log.e("UnitySDK", ex.toString());
		}
	}

	public void ExitCallBack(int status, String message) {
		try {
			JSONObject object = new JSONObject();
			object.put("code", status);
			object.put("result", message);
			Log.d("UnitySDK", object.toString());
			UnityPlayer.UnitySendMessage(mCallBackObject, mCallBackExit, object.toString());
		} catch (Exception ex) {
			Log.e("UnitySDK", ex.toString());
		}
	}


	public void SwitchAccountCallBack(int status, String message) {
		try {
			JSONObject object = new JSONObject();
			object.put("code", status);
			object.put("result", message);
			Log.d("UnitySDK", object.toString());
			UnityPlayer.UnitySendMessage(mCallBackObject, mCallBackSwitchAccount, object.toString());
		} catch (Exception ex) {
			Log.e("UnitySDK", ex.toString());
		}
	}

	public void BindAccountCallBack(int status, String message) {
		try {
			JSONObject object = new JSONObject();
			object.put("code", status);
			object.put("result", message);
			Log.d("UnitySDK", object.toString());
			UnityPlayer.UnitySendMessage(mCallBackObject, mCallBackBindAccount, object.toString());
		} catch (Exception ex) {
			Log.e("UnitySDK", ex.toString());
		}
	}

	public void TickAccountCallBack(int status, String message) {
		try {
			JSONObject object = new JSONObject();
			object.put("code", status);
			object.put("result", message);
			Log.d("UnitySDK", object.toString());
			UnityPlayer.UnitySendMessage(mCallBackObject, mCallBackTickAccount, object.toString());
		} catch (Exception ex) {
			Log.e("UnitySDK", ex.toString());
		}
	}

	public void PayCallBack(int status, String message) {
		try {
			JSONObject object = new JSONObject();
			object.put("code", status);
			object.put("result", message);
			Log.d("UnitySDK", object.toString());
			UnityPlayer.UnitySendMessage(mCallBackObject, mCallBackPay, object.toString());
		} catch (Exception ex) {
			Log.e("UnitySDK", ex.toString());
		}
	}

	public void ShareCallBack(int status, String message) {
		try {
			JSONObject object = new JSONObject();
			object.put("code", status);
			object.put("result", message);
			Log.d("UnitySDK", object.toString());
			UnityPlayer.UnitySendMessage(mCallBackObject, mCallBackShare, object.toString());
		} catch (Exception ex) {
			Log.e("UnitySDK", ex.toString());
		}
	}

	/**
	 * Used by requestPermission: code 0 means granted, 1 means denied or refused in the dialog.
	 */
	public void PermissionCallBack(int status, String message) {
		try {
			JSONObject object = new JSONObject();
			object.put("code", status);
			object.put("result", message);
			Log.d("UnitySDK", object.toString());
			UnityPlayer.UnitySendMessage(mCallBackObject, mCallBackPermission, object.toString());
		} catch (Exception ex) {
			Log.e("UnitySDK", ex.toString());
		}
	}

	public void TakePhotoCallBack(int status, String message) {
		try {
			JSONObject object = new JSONObject();
			object.put("code", status);
			object.put("result", message);
			Log.d("UnitySDK", object.toString());
			UnityPlayer.UnitySendMessage(mCallBackObject, mCallBackTakePhoto, object.toString());
		} catch (Exception ex) {
			Log.e("UnitySDK", ex.toString());
		}
	}
	
	/**
	 * The key for longitude is spelled "lontitude"; the Unity side must read that exact key. Both
	 * values are sent as numbers, and (0, 0) is also what getLocation sends when no location is
	 * found.
	 */
	public void GetLocationCallBack(float latitude, float longitude) {
		try {
			JSONObject object = new JSONObject();
			object.put("latitude", latitude);
			object.put("lontitude", longitude);
			Log.d("UnitySDK", object.toString());
			UnityPlayer.UnitySendMessage(mCallBackObject, mCallBackGetLocation, object.toString());
		} catch (Exception ex) {
			Log.e("UnitySDK", ex.toString());
		}
	}

	/**
	 * Writing is delegated to FileUtil with the activity as context.
	 */
	public static void SaveFile(String fileName, byte[] data) {
		FileUtil.SaveFile(Instance, fileName, data);
	}

	public static void SavePhoto(String fileName, byte[] data) {
		FileUtil.SavePhoto(Instance, fileName, data);
	}

	public static void SaveVideo(String fileName, String path) {
		FileUtil.SaveVideo(Instance, fileName, path);
	}

	/**
	 * Builds an ACTION_VIEW intent from uri alone, with FLAG_ACTIVITY_NEW_TASK so the target opens
	 * in its own task.
	 */
	public static void OpenApp(String packageName, String uri) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(uri));
		Instance.startActivity(intent);
	}

	/**
	 * True only when the system auto-rotate setting is exactly 1. A missing setting or any other
	 * exception is logged and treated as false.
	 */
	public static boolean GetRotationStatus() {
		try {
			int autoRotate = Settings.System.getInt(Instance.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
			return autoRotate == 1;
		}
		catch (Exception e) {
			Log.e("UnitySDK", e.toString());
			return false;
		}
	}

	/**
	 * timer is in milliseconds; for example, 200 vibrates for 0.2 seconds.
	 */
	public static void Vibrate(int timer) {
		Vibrator vibrator = (Vibrator) Instance.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(timer);
	}

	private void setFullSreen()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(attrs);
		}

		View decorView = getWindow().getDecorView();
		decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	/**
	 * Replaces the primary clip with plain text under the label "data".
	 */
	public static void CopyTextToClipboard(String text) {
		ClipboardManager clipboardManager = (ClipboardManager) Instance.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clipData = ClipData.newPlainText("data", text);
		clipboardManager.setPrimaryClip(clipData);
	}

	/**
	 * Reads only the first clip item. It returns an empty string, never null, when there is no
	 * clip, no items, or the item has no text, for example when it is a URI.
	 */
	public static String GetTextFromClipboard() {
		ClipboardManager clipboardManager = (ClipboardManager) Instance.getSystemService(Context.CLIPBOARD_SERVICE);
		String text = "";

		ClipData clipData = clipboardManager.getPrimaryClip();
		if(clipData != null && clipData.getItemCount() > 0)
		{
			ClipData.Item item = clipData.getItemAt(0);
			CharSequence charSequence = item.getText();
			if(charSequence != null)
			{
				text = charSequence.toString();
			}
		}

		return text;
	}

	

	/**
	 * Each supported type shows its rationale text and asks for the listed permissions; location
	 * and storage each request two. An unknown type does nothing and sends no PermissionCallBack.
	 */
	public static void RequestPermission(String type) {
		if (type.equals("location")) {
			Instance.requestPermission("我们将要使用地理位置权限，用于您在游戏内附近好友或游戏玩家推荐功能。", Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		}
		else if (type.equals("camera")) {
			Instance.requestPermission("我们将要使用相机权限，用于您在游戏内上传头像功能。", Manifest.permission.CAMERA);
		}
		else if (type.equals("record_audio")) {
			Instance.requestPermission("我们将要使用麦克风权限，给您提供语音聊天、语音转文字、录屏功能。", Manifest.permission.RECORD_AUDIO);
		}
		else if (type.equals("storage")) {
			Instance.requestPermission("我们将要使用存储权限，用于您在游戏内保存截图、录屏、上传和分享图片、头像功能。", Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
	}

	/**
	 * For location and storage, all listed permissions must be granted. An unknown type returns
	 * false.
	 */
	public static boolean CheckPermission(String type) {
		if (type.equals("location")) {
			return Instance.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		}
		else if (type.equals("camera")) {
			return Instance.checkPermission(Manifest.permission.CAMERA);
		}
		else if (type.equals("record_audio")) {
			return Instance.checkPermission(Manifest.permission.RECORD_AUDIO);
		}
		else if (type.equals("storage")) {
			return Instance.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		return false;
	}

	public static boolean IsEmulator() {
		return EmulatorDetectUtil.isEmulator(Instance);
	}

	public static void GetLocation() {
		Instance.getLocation();
	}

	/**
	 * Delegates to XXPermissions.isGranted over the whole array.
	 */
	private boolean checkPermission(String... permissions) {
		return XXPermissions.isGranted(Instance, permissions);
	}

	/**
	 * An already-granted set answers success at once, with no dialog. Otherwise, a rationale
	 * dialog decides: "允许" starts the system request and "拒绝" reports failure. Exactly one
	 * PermissionCallBack follows each path.
	 */
	private void requestPermission(String tipMsg, String... permissions) {
		if (checkPermission(permissions)) {
			Instance.PermissionCallBack(0, "获取权限成功");
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("申请权限");
			builder.setMessage(tipMsg);

			builder.setPositiveButton("允许", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					XXPermissions.with(Instance).permission(permissions).request(new OnPermissionCallback() {
						@Override
						public void onGranted(List<String> permissions, boolean all) {
							// Reports success whenever onGranted fires, whatever the value of all,
							// so a partial grant also yields code 0.
							Instance.PermissionCallBack(0, "获取权限成功");
						}

						@Override
						public void onDenied(List<String> permissions, boolean never) {
							Instance.PermissionCallBack(1, "获取权限失败");
						}
					});
				}
			});

			builder.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Instance.PermissionCallBack(1, "获取权限失败");
				}
			});

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	/**
	 * Picks the most accurate last-known fix among the enabled providers without requesting fresh
	 * updates, so it can return a stale position.
	 */
	private void getLocation()
	{
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = lm.getProviders(true);
		Location location = null;
		for (String provider : providers)
		{
			// If neither fine nor coarse location is granted, the loop stops before calling
			// getLastKnownLocation, which would throw a SecurityException; the result then falls
			// back to (0, 0).
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			{
				break;
			}
			Location l = lm.getLastKnownLocation(provider);
			if (l == null)
			{
				continue;
			}
			// 取精度最高的位置
			if (location == null || l.getAccuracy() < location.getAccuracy())
			{
				location = l;
			}
		}

		if (location != null)
		{
			// Casting to float keeps about seven significant digits; for example, 31.2304167 may
			// arrive as 31.230417.
			GetLocationCallBack((float) location.getLatitude(), (float) location.getLongitude());
		}
		else
		{
			GetLocationCallBack(0,0);
		}
	}

	//-------amonsdk start-------

	public static String GetChannelId() {
		// Channel getters return OmniSDK's values unchanged, for Unity to read.
		return OmniSDK.getInstance().getChannelId();
	}

	public static String GetChannelName() {
		return OmniSDK.getInstance().getChannelName();
	}

	public static String GetCpsName() {
		return OmniSDK.getInstance().getCpsName(Instance);
	}

	public static String GetSDKVersion() {
		return OmniSDK.getInstance().getSDKVersion();
	}

	/**
	 * All analytics methods below forward their arguments unchanged to DataReportSDK.
	 */
	public static void onSetRoleInfo(String userId, String accountId, String createRoleTime, String userAge, String gender, String groupId, String groupName, String roleId, String roleName, String roleLevel, String roleTitle, String gang, String roleCTime, String rolePower, String vipLevel, String balance, String partyId, String roleFigureUrl) {
		DataReportSDK.Instance().onSetRoleInfo(userId, accountId, createRoleTime, userAge, gender, groupId, groupName, roleId, roleName, roleLevel, roleTitle, gang, roleCTime, rolePower, vipLevel, balance, partyId, roleFigureUrl);
	}

	public static void addCommonAttribute(String key, String value) {
		DataReportSDK.Instance().addCommonAttribute(key,value);
	}
	public static void onCreateRole() {
		DataReportSDK.Instance().onCreateRole();
	}

	public static void onEnterGame() {
		DataReportSDK.Instance().onEnterGame();
	}

	public static void onRoleLevelUp(String roleLevel) {
		DataReportSDK.Instance().onRoleLevelUp(roleLevel);
	}

	public static void onNewUserMission() {
		DataReportSDK.Instance().onNewUserMission();
	}

	public static void onGameLoadResource() {
		DataReportSDK.Instance().onGameLoadResource();
	}

	public static void onGameLoadConfig() {
		DataReportSDK.Instance().onGameLoadConfig();
	}

	public static void onOpenAnnouncement() {
		DataReportSDK.Instance().onOpenAnnouncement();
	}

	public static void onCloseAnnouncement() {
		DataReportSDK.Instance().onCloseAnnouncement();
	}

	public static void onPayFinish(String userId, String userAge, String roleId, String roleName, String roleLevel, double payAmount,int units, double rawPrice, double realPrice, String payType, String moneyType,String productId, String productName, String businessType, String productCount, String orderId, String extension,String isQuickGame, String isSub, String isMyBonus, String myBonusMonth, String autoRenew, String extraInfo) {
		// Arguments are passed positionally, so their order must match the PayInfo constructor
		// exactly.
		PayInfo payInfo = new PayInfo(userId, userAge, roleId, roleName, roleLevel, payAmount, units,  rawPrice, realPrice, payType, moneyType,  productId,  productName, businessType,  productCount, orderId,  extension, isQuickGame,  isSub,  isMyBonus,  myBonusMonth,  autoRenew,  extraInfo);
		DataReportSDK.Instance().onPayFinish(payInfo);
	}

	public static void onMissionBegin(String userId, String roleId, int roleLevel, int missionType, String missionId) {
		DataReportSDK.Instance().onMissionBegin(userId, roleId, roleLevel, missionType, missionId);
	}

	public static void onMissionSuccess(String userId, String roleId, int roleLevel, int missionType, String missionId) {
		DataReportSDK.Instance().onMissionSuccess(userId,roleId,roleLevel,missionType,missionId);
	}

	public static void onMissionFail(String userId, String roleId, int roleLevel, int missionType, String missionId) {
		DataReportSDK.Instance().onMissionFail(userId,roleId,roleLevel,missionType,missionId);
	}

	public static void onVirtualCurrencyPurchase(int currencyAmount, String currencyType, int paymentType, String virtualCurrencyAmount) {
		DataReportSDK.Instance().onVirtualCurrencyPurchase(currencyAmount,currencyType,paymentType,virtualCurrencyAmount);
	}

	public static void onVirtualCurrencyReward(int currencyAmount, String currencyType, int virtualCurrencyAmount, String reason, String userId, String roleId) {
		DataReportSDK.Instance().onVirtualCurrencyReward(currencyAmount,currencyType,virtualCurrencyAmount,reason,userId,roleId);
	}

	public static void onVirtualCurrencyConsume(int currencyAmount, String currencyType, int consumePointId, String itemType, int itemAmount, String itemId) {
		DataReportSDK.Instance().onVirtualCurrencyConsume(currencyAmount,currencyType,consumePointId,itemType,itemAmount,itemId);
	}

	public static void onPrivateFunCodeUse(String funcCode, String optActionName, String arg, String userId) {
		DataReportSDK.Instance().onPrivateFunCodeUse(funcCode,optActionName,arg,userId);
	}

	public static void onPublicFunCodeUse(String funcCode, String id, String optActionName, String arg) {
		DataReportSDK.Instance().onPublicFunCodeUse(funcCode, id, optActionName, arg);
	}

	public static void onEvent(String key, String id, int number, String label) {
		DataReportSDK.Instance().onEvent(key,id,number,label);
	}

	public static void reportMiguData(String gameCode) {
		DataReportSDK.Instance().reportMiguData(gameCode);
	}

	/**
	 * TA SDK
	 * @param appId 应用的APP ID
	 * @param eventTypeList 自动采集事件类型
	 * @param properties 公共属性
	 */
	public static void TA_enableAutoTrack(String appId, int eventTypeList, JSONObject properties) {
		// The analytics instance is looked up by appId on Unity's current activity. A null result,
		// such as an unknown appId, is only logged and auto-tracking stays off.
		ThinkingAnalyticsSDK taSDK = ThinkingAnalyticsSDK.sharedInstance(UnityPlayer.currentActivity, appId);
		if (taSDK != null)
		{
			// The single int is wrapped as a one-element mutable list, so each call passes exactly
			// one event-type value.
			taSDK.enableAutoTrack(new ArrayList(Collections.singletonList(eventTypeList)), properties);
		}
		else
		{
			Log.i("UnitySDK", "TA_enableAutoTrack->not found appid:" + appId );
		}
	}

	/**
	 * TA SDK
	 * @param appId 应用的APP ID
	 * @param eventTypeList 自动采集事件类型
	 * @param listener 自定义事件属性监听器
	 */
	public static void TA_enableAutoTrack(String appId, int eventTypeList, ThinkingAnalyticsSDK.AutoTrackEventListener listener) {
		// Same lookup as the overload above, but it registers a listener for event properties
		// instead of a fixed properties object.
		ThinkingAnalyticsSDK taSDK = ThinkingAnalyticsSDK.sharedInstance(UnityPlayer.currentActivity, appId);
		if (taSDK != null)
		{
			taSDK.enableAutoTrack(new ArrayList(Collections.singletonList(eventTypeList)), listener);
		}
		else
		{
			Log.i("UnitySDK", "TA_enableAutoTrack->not found appid:" + appId );
		}
	}
	//-------amonsdk end-------
}
