package com.braviria.ypdq.util.helper;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * System screens.
 */
public class SystemUtils {

    /**
     * Opens the gallery to pick one image; the Uri returns in onActivityResult(requestCode).
     */
    public static void openAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }
}
