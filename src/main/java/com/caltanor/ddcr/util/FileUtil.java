/*
 * Stores files in the app-specific external directory and publishes copies of media to the shared
 * gallery. SaveFile and SaveVideo write into that directory, and GetSavedFilePath and
 * GetSavedFileUri find the same file again by name. SavePhoto and SaveVideo then call
 * addToGallery, which rereads the saved file. On Android 10 and later it copies the file into
 * MediaStore; before that it copies it to the public folder and requests a media scan. Errors are
 * logged under the UnitySDK tag and never thrown to callers, and copy closes both streams it is
 * given.
 */
package com.caltanor.ddcr.util;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The files that the game saves. Each one is kept in the app's external files folder under its own
 * name, where GetSavedFilePath finds it and GameFileProvider shares it with other apps. Photos and
 * videos are also added to the device's gallery.
 */
public class FileUtil {
    private static final String TAG = "UnitySDK";

    public static void SaveFile(Context context, String fileName, byte[] data) {
        // An existing file of the same name is overwritten; a write error is only logged.
        try (OutputStream out = new FileOutputStream(GetSavedFilePath(context, fileName))) {
            out.write(data);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
    }

    public static void SavePhoto(Context context, String fileName, byte[] data) {
        // Must run first, because addToGallery reads back the file written here.
        SaveFile(context, fileName, data);
        addToGallery(context, fileName, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_PICTURES);
    }

    /**
     * path is the video that the game recorded; it is copied under fileName.
     */
    public static void SaveVideo(Context context, String fileName, String path) {
        try {
            copy(new FileInputStream(path), new FileOutputStream(GetSavedFilePath(context, fileName)));
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            // Returning here skips the gallery step, since no saved copy exists to publish.
            return;
        }
        addToGallery(context, fileName, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Environment.DIRECTORY_MOVIES);
    }

    public static String GetSavedFilePath(Context context, String fileName) {
        // This directory belongs to the app, needs no storage permission and is removed with the
        // app.
        return new File(context.getExternalFilesDir(null), fileName).getAbsolutePath();
    }

    /**
     * The authority is the one that QQManager gives the QQ SDK and that the manifest gives
     * GameFileProvider.
     */
    public static Uri GetSavedFileUri(Context context, String fileName) {
        // getUriForFile throws IllegalArgumentException when the file lies outside the paths the
        // provider is configured to share.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".paopao.FileProvider", new File(GetSavedFilePath(context, fileName)));
    }

    private static void addToGallery(Context context, String fileName, Uri collection, String folder) {
        try {
            InputStream in = new FileInputStream(GetSavedFilePath(context, fileName));
            // From Android 10, apps write to shared storage through MediaStore rather than through
            // file paths.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                // RELATIVE_PATH places the item in the given standard folder, such as Pictures or
                // Movies.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
                Uri item = context.getContentResolver().insert(collection, values);
                copy(in, context.getContentResolver().openOutputStream(item));
            } else {
                // Before Android 10 the gallery indexes the public folder, after a media scan.
                File dir = Environment.getExternalStoragePublicDirectory(folder);
                dir.mkdirs();
                File file = new File(dir, fileName);
                copy(in, new FileOutputStream(file));
                // The scan runs asynchronously; no callback is passed, so its completion is not
                // observed.
                MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Both streams are closed on exit, even when a read or write throws, so callers must not
        // reuse them.
        try (InputStream source = in; OutputStream target = out) {
            byte[] buffer = new byte[8192];
            for (int n; (n = source.read(buffer)) > 0; ) {
                target.write(buffer, 0, n);
            }
        }
    }
}
