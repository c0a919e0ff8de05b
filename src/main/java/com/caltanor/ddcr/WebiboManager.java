/*
 * Wraps the Weibo SDK for sharing text, images and video and for opening a link, and reports share
 * results to GameActivity.ShareCallBack with 0 for success and 1 for failure or cancel. A lazily
 * built singleton registers the app and builds one share callback in init, which runs through
 * checkAppInstalled. Each public share method and Jump calls that check first, so init always
 * comes before SDK use there. Activity results must be forwarded to onActivityResult so the SDK
 * can deliver them to the callback.
 */
package com.caltanor.ddcr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.github.kevinsawicki.http.HttpRequest;
import com.sina.weibo.sdk.api.MultiImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.caltanor.ddcr.util.FileUtil;

import java.util.ArrayList;

public class WebiboManager {
	private static WebiboManager instance;
	private boolean m_init;
	/**
	 * Read when the singleton is constructed, so GameActivity.Instance must be set before the
	 * first Instance call.
	 */
	private Activity m_context = GameActivity.Instance;
	private IWBAPI m_wbApi;
	private WbShareCallback m_shareListener;

	public static WebiboManager Instance() {
		if (instance == null) {
			instance = new WebiboManager();
		}
		return instance;
	}

	/**
	 * Registers the app once per process with a fixed app key, redirect URL and permission scope,
	 * then builds the shared callback.
	 */
	private void init() {
		if (m_init) {
			return;
		}
		m_init = true;
		String appKey = "YOUR_WEIBO_APP_KEY";
		String redirectUrl = "http://www.company.example/product.html";
		String scope = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write";
		AuthInfo authInfo = new AuthInfo(m_context, appKey, redirectUrl, scope);
		m_wbApi = WBAPIFactory.createWBAPI(m_context);
		m_wbApi.registerApp(m_context, authInfo);
		
		m_shareListener = new WbShareCallback() {
			
			@Override
			public void onComplete() {
				GameActivity.Instance.ShareCallBack(0, "分享成功");
			}
			
			@Override
			public void onError(UiError error) {
				GameActivity.Instance.ShareCallBack(1, "分享失败");
			}
			
			@Override
			public void onCancel() {
				GameActivity.Instance.ShareCallBack(1, "分享取消");
			}
		};
	}

	/**
	 * Returns a boxed Boolean that is never null; it runs init as a side effect and shows a toast
	 * only when asked and the app is missing.
	 */
	public Boolean checkAppInstalled(boolean showToast) {
		init();
		if (!m_wbApi.isWBAppInstalled()) {
			if(showToast){
				Toast.makeText(GameActivity.Instance, "请先安装新浪微博应用", Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		return true;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!m_init) {
			return;
		}
		// Every result is passed on whatever its request code, and the SDK decides whether it
		// belongs to a share.
		m_wbApi.doResultIntent(data, m_shareListener);
	}
	public void ShareText(String title, String summary, String url, String previewImageUrl) {
		if (!checkAppInstalled(true)) {
			return;
		}
		TextObject textObject = new TextObject();
		textObject.title = title;
		// Summary and url are joined with no separator, so a summary of Hi and a url of u give
		// Hiu.
		textObject.text = summary + url;

		try {
			// The thumbnail is downloaded synchronously on the calling thread; on a non-OK status
			// or an HttpRequestException, thumbData stays unset and the share still goes ahead.
			HttpRequest request = HttpRequest.get(previewImageUrl);
			if (request.ok()) {
				textObject.thumbData = request.bytes();
			}
		} catch (HttpRequest.HttpRequestException e) {
			Log.e("UnitySDK", e.toString());
		}

		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.textObject = textObject;

		m_wbApi.shareMessage(m_context, weiboMessage, false);
	}

	public void ShareImage(String title, String summary, String imagePath, String previewImageUrl) {
		if (!checkAppInstalled(true)) {
			return;
		}
		MultiImageObject imageObject = new MultiImageObject();
		ArrayList<Uri> imageList = new ArrayList<Uri>();
		// A single image is added, resolved from the saved path through FileUtil.GetSavedFileUri.
		imageList.add(FileUtil.GetSavedFileUri(m_context, imagePath));
		imageObject.imageList = imageList;

		TextObject textObject = new TextObject();
		textObject.title = title;
		textObject.text = summary;

		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.multiImageObject = imageObject;
		weiboMessage.textObject = textObject;

		m_wbApi.shareMessage(m_context, weiboMessage, false);
	}

	public void ShareVideo(String title, String summary, String url, String previewImageUrl) {
		if (!checkAppInstalled(true)) {
			return;
		}
		VideoSourceObject videoObject = new VideoSourceObject();
		videoObject.title = title;
		// The url parameter is resolved as a saved file path through FileUtil, the same way as the
		// image path in ShareImage.
		videoObject.videoPath = FileUtil.GetSavedFileUri(m_context, url);
		try {
			// Uses the same blocking thumbnail fetch as ShareText, which also falls back to no
			// thumbnail.
			HttpRequest request = HttpRequest.get(previewImageUrl);
			if (request.ok()) {
				videoObject.thumbData = request.bytes();
			}
		} catch (HttpRequest.HttpRequestException e) {
			Log.e("UnitySDK", e.toString());
		}

		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.videoSourceObject = videoObject;

		m_wbApi.shareMessage(m_context, weiboMessage, false);
	}

	/**
	 * Opens the url with a generic VIEW intent; it is gated on the Weibo app check even though the
	 * intent does not target that app.
	 */
	public void Jump(String url) {
		if (!checkAppInstalled(true)) {
			return;
		}
		Intent it = new Intent();

		it.setAction("android.intent.action.VIEW");
		it.addCategory("android.intent.category.DEFAULT");
		it.setData(Uri.parse(url));

		m_context.startActivity(it);
	}
}
