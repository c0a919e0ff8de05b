/*
 * Runs the gallery pick for the game. chooseFromGallery launches an ACTION_PICK intent for images
 * from GameActivity, and the picker's answer comes back later to onActivityResult. That method
 * reads the chosen content into memory, writes it under a timestamped name through
 * FileUtil.SaveFile and reports the saved path. The shared instance keeps no state between picks;
 * REQUEST_CODE is the only link between the two calls.
 */
package com.caltanor.ddcr.picture;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;

import com.caltanor.ddcr.GameActivity;
import com.caltanor.ddcr.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Lets the player pick an image from the gallery. The picked image is saved with FileUtil and its
 * path goes to the game through TakePhotoCallBack: code 0 with the path, 1 when the pick is
 * cancelled, 2 when it fails.
 */
public class ImageSelector {
    /**
     * Tags the pick so onActivityResult can drop results of other requests; both sides must use
     * this same value.
     */
    private static final int REQUEST_CODE = 0x1d51;
    private static ImageSelector instance;

    public static ImageSelector GetInstance() {
        if (instance == null) {
            instance = new ImageSelector();
        }
        return instance;
    }

    public void chooseFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            // Nothing is reported here when the launch succeeds; the path is reported only once
            // the picker returns.
            GameActivity.Instance.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.e("UnitySDK", e.toString());
            GameActivity.Instance.TakePhotoCallBack(2, "选择图片失败");
        }
    }

    /**
     * GameActivity hands on every activity result; only the gallery's is handled here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        GameActivity activity = GameActivity.Instance;
        // Leaving the picker with back gives RESULT_CANCELED and no data, so a missing intent or
        // URI is reported as a cancel (1), not as a failure.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            activity.TakePhotoCallBack(1, "取消选择图片");
            return;
        }
        try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop; the whole image is
            // held in memory before it is saved.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            String type = activity.getContentResolver().getType(data.getData());
            // The extension comes from the MIME subtype. For "image/png", indexOf('/') is 5, so
            // substring(6) gives "png". An unknown type falls back to "jpg", and a type without
            // '/' is used whole, since indexOf gives -1.
            String fileName = "photo_" + System.currentTimeMillis() + "." + (type == null ? "jpg" : type.substring(type.indexOf('/') + 1));
            FileUtil.SaveFile(activity, fileName, bytes.toByteArray());
            activity.TakePhotoCallBack(0, FileUtil.GetSavedFilePath(activity, fileName));
        } catch (Exception e) {
            Log.e("UnitySDK", e.toString());
            activity.TakePhotoCallBack(2, "选择图片失败");
        }
    }
}
