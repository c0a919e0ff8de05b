/*
 * Wraps the Tencent QQ SDK for login and sharing, and reports results to GameActivity through
 * LoginCallBack and ShareCallBack, with 0 for success and 1 for failure or cancel. A lazily built
 * singleton creates the SDK handle and three listeners once in init, and checkAppInstalled is the
 * only caller of init. Login has two steps: the login listener stores the token and open id, then
 * asks for the profile, and only the profile listener reports success, as a JSON string. Results
 * that come back to the activity must be forwarded to onActivityResult so the SDK can hand them to
 * the matching listener.
 */
package com.caltanor.ddcr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.caltanor.ddcr.util.FileUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

//QQ管理类
public class QQManager {
	/**
	 * Created on the first call to Instance and kept for the rest of the process.
	 */
	private static QQManager instance;

	/**
	 * Read when the singleton is constructed, so GameActivity.Instance must already be set before
	 * the first Instance call; a later activity change is not picked up.
	 */
	private Activity m_context = GameActivity.Instance;
	private Tencent m_tencentApi;
	private IUiListener m_loginListener;
	private IUiListener m_userInfoListener;
	private IUiListener m_shareListener;
	private UserInfo m_userInfo;
	/**
	 * Guards init so the SDK handle and listeners are built once; onActivityResult ignores results
	 * until it is true.
	 */
	private boolean m_init;
	private JSONObject m_userInfoJson;
	/**
	 * Kept from the login response because the profile listener has to put it into the JSON it
	 * reports.
	 */
	private String m_accessToken;

	public static QQManager Instance() {
		if (instance == null) {
			instance = new QQManager();
		}
		return instance;
	}

	private void init() {
		if (m_init) {
			return;
		}
		m_init = true;
		// The provider authority is the package name plus a fixed suffix, and it has to match the
		// FileProvider the app declares.
		m_tencentApi = Tencent.createInstance(MyConstants.Instance().GetQQ_APP_ID(), m_context.getApplicationContext(), m_context.getPackageName() + ".paopao.FileProvider");
		// On success this listener does not report to the game; it loads the profile instead,
		// while errors and cancels report code 1 directly.
		m_loginListener = new DefaultUiListener() {
			private String result;

			@Override
			public void onComplete(Object response) {
				result = "登录成功";
				JSONObject jsonResponse = (JSONObject)response;
				if (response != null) {
					try {
						m_accessToken = jsonResponse.getString("access_token");
						String token = jsonResponse.getString("access_token");
						String expires = jsonResponse.getString("expires_in");
						String openId = jsonResponse.getString("openid");
						// Token, expiry and open id are set on the handle before UserInfo reads
						// its QQToken, so the profile request carries these credentials.
						m_tencentApi.setAccessToken(token, expires);
						m_tencentApi.setOpenId(openId);
						m_userInfo = new UserInfo(m_context, m_tencentApi.getQQToken());
						m_userInfo.getUserInfo(m_userInfoListener);
					} catch (Exception e) {
						// A missing key or a failed request is only logged; LoginCallBack is not
						// called on this path, so the game gets no result.
						Log.e("UnitySDK", e.toString());
					}
				} else {
					Log.e("UnitySDK", "response 为空");
				}
			}

			@Override
			public void onError(UiError error) {
				result = "登录错误";
				GameActivity.Instance.LoginCallBack(1, result);
			}

			@Override
			public void onCancel() {
				result = "取消登录";
				GameActivity.Instance.LoginCallBack(1, result);
			}
		};

		// Builds the JSON that the game receives as the login result, mixing the profile fields
		// with the stored token and the handle's open id.
		m_userInfoListener = new DefaultUiListener() {
			private String result;

			@Override
			public void onComplete(Object response) {
				result = "获取用户信息成功:UserInfo";
				JSONObject jsonResponse = (JSONObject)response;
				if (response != null) {
					try {
						m_userInfoJson = new JSONObject();
						m_userInfoJson.put("login_type", "QQ");
						m_userInfoJson.put("access_token", m_accessToken);
						m_userInfoJson.put("open_id", m_tencentApi.getOpenId());
						m_userInfoJson.put("nick_name", jsonResponse.getString("nickname"));
						m_userInfoJson.put("header_url", jsonResponse.getString("figureurl_qq_2"));
						// Any gender value other than the exact string 男 maps to 2, so an empty or
						// unknown value also gives 2.
						if (jsonResponse.getString("gender").equals("男")) {
							m_userInfoJson.put("gender", "1");
						} else {
							m_userInfoJson.put("gender", "2");
						}
						// union_id is always sent as an empty string here.
						m_userInfoJson.put("union_id", "");

						GameActivity.Instance.LoginCallBack(0, m_userInfoJson.toString());
					} catch (Exception e) {
						Log.e("UnitySDK", e.toString());
					}
				} else {
					Log.e("UnitySDK", "response 为空");
				}
			}

			@Override
			public void onError(UiError error) {
				result = "获取用户信息失败: " + error.errorDetail;
				GameActivity.Instance.LoginCallBack(1, result);
			}

			@Override
			public void onCancel() {
				result = "取消获取用户信息";
				GameActivity.Instance.LoginCallBack(1, result);
			}
		};

		// Shared by every share method; only onComplete reports code 0.
		m_shareListener = new DefaultUiListener() {
			private String result;

			@Override
			public void onComplete(Object response) {
				result = "分享成功";
				GameActivity.Instance.ShareCallBack(0, result);
			}

			@Override
			public void onError(UiError error) {
				result = "分享错误:" + error.errorMessage;
				GameActivity.Instance.ShareCallBack(1, result);
			}

			@Override
			public void onCancel() {
				result = "取消分享";
				GameActivity.Instance.ShareCallBack(1, result);
			}
		};

	}

	/**
	 * Must be called from the activity's onActivityResult; before init no listener exists, so
	 * results are dropped.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!m_init) {
			return;
		}
		// 10103/10104: 分享结果; 10102/11101: 登录结果
		if (requestCode == 10103 || requestCode == 10104) {
			Tencent.onActivityResultData(requestCode, resultCode, data, m_shareListener);
		} else if (requestCode == 10102) {
			if (m_tencentApi != null) {
				Tencent.onActivityResultData(requestCode, resultCode, data, m_loginListener);
			}
		} else if (requestCode == 11101) {
			if (m_tencentApi != null) {
				Tencent.onActivityResultData(requestCode, resultCode, data, m_loginListener);
			}
		}
	}

	/**
	 * Because this is the only path to init, it has to run before login or any share method, since
	 * those use m_tencentApi directly.
	 */
	public boolean checkAppInstalled(boolean showToast) {
		init();
		if (!m_tencentApi.isQQInstalled(m_context)) {
			if(showToast){
				Toast.makeText(GameActivity.Instance, "请先安装QQ应用", Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		return true;
	}

	/**
	 * An existing valid session is logged out first, so a fresh login runs and the listener
	 * receives new credentials.
	 */
	public void login() {
		if (!m_tencentApi.isSessionValid()) {
			m_tencentApi.login(m_context, "all", m_loginListener);
		} else {
			m_tencentApi.logout(m_context);
			m_tencentApi.login(m_context, "all", m_loginListener);
		}
	}

	/**
	 * A target of 0 shares to QQ and any other value shares to Qzone; req_type 1 sends a link card
	 * with a title, summary and thumbnail.
	 */
	public void shareText(String title, String desc, String url, int target, String previewImageUrl) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("targetUrl", url);// 被分享url
		params.putString("title", title);// 标题
		params.putString("summary", desc);// 摘要
		params.putString("imageUrl", previewImageUrl);// 缩略图地址
		if (target == 0) {
			m_tencentApi.shareToQQ(m_context, params, m_shareListener);
		} else {
			m_tencentApi.shareToQzone(m_context, params, m_shareListener);
		}

	}

	/**
	 * req_type 5 sends a local image, whose path is first resolved through
	 * FileUtil.GetSavedFilePath.
	 */
	public void shareImage(String title, String desc, String localImagePath, int target, String previewImageUrl) {
		Bundle params = new Bundle();
		params.putInt("req_type", 5);
		params.putString("imageLocalUrl", FileUtil.GetSavedFilePath(m_context, localImagePath));
		params.putString("title", title);// 标题
		params.putString("summary", desc);// 摘要
		params.putString("imageUrl", previewImageUrl);// 缩略图地址
		if (target == 0) {
			m_tencentApi.shareToQQ(m_context, params, m_shareListener);
		} else {
			m_tencentApi.shareToQzone(m_context, params, m_shareListener);
		}
	}

	/**
	 * Builds the same link-card bundle as shareText, with the same target rule.
	 */
	public void shareUrl(String title, String desc, String url, int target, String previewImageUrl) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("targetUrl", url);// 被分享url
		params.putString("title", title);// 标题
		params.putString("summary", desc);// 摘要
		params.putString("imageUrl", previewImageUrl);// 缩略图地址
		if (target == 0) {
			m_tencentApi.shareToQQ(m_context, params, m_shareListener);
		} else {
			m_tencentApi.shareToQzone(m_context, params, m_shareListener);
		}
	}

	public void shareVideo(String title, String desc, String videoPath, int target, String previewImageUrl) {
		Bundle params = new Bundle();
		// QQ takes it as an audio share (type 2); Qzone has no audio type and takes it as a link.
		params.putInt("req_type", target == 0 ? 2 : 1);
		// Both keys carry the same path, so either req_type finds it.
		params.putString("audio_url", videoPath);// 被分享url
		params.putString("targetUrl", videoPath);
		params.putString("title", title);// 标题
		params.putString("summary", desc);// 摘要
		params.putString("imageUrl", previewImageUrl);// 缩略图地址
		if (target == 0) {
			m_tencentApi.shareToQQ(m_context, params, m_shareListener);
		} else {
			m_tencentApi.shareToQzone(m_context, params, m_shareListener);
		}
	}

}
