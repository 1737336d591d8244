package com.braviria.common.util.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * File paths behind Uris.
 */
public class FileUtils {

    /**
     * Path of a photo handed out by the app's FileProvider (res/xml/file_paths.xml shares the
     * external folder "ypdq/" under the same name), or of a file Uri.
     */
    public static String getImgRealPath(String uriString) {
        Uri uri = Uri.parse(uriString);
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return new File(Environment.getExternalStorageDirectory(), uri.getPath()).getPath();
        }
        return uri.getPath();
    }

    /**
     * Path of a picked image: a file Uri's own path, or the media store's DATA column.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.ImageColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
