package com.fenrinix.autorescue.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.fenrinix.autorescue.app.App;

import java.io.File;

/**
 * Files for pictures taken with the camera. Each getUri()/requestCamera() call makes a new file
 * in the app's picture folder, shared with the camera app through the FileProvider;
 * getImageFile() is the last one made, read after the camera returns.
 */
public class FileUtils {

    public static final String AUTHORITY = "com.fenrinix.autorescue.FileProvider";

    private static File imageFile;

    /** A FileProvider Uri for a new picture file (TakePhoto's camera output). */
    public static Uri getUri() {
        Context context = App.getContext();
        return FileProvider.getUriForFile(context, AUTHORITY, newImageFile(context));
    }

    /** The last picture file made by getUri() or requestCamera(). */
    public static File getImageFile() {
        return imageFile;
    }

    /**
     * A camera intent that writes into a new picture file (through the FileProvider), to be
     * started for a result; afterwards getImageFile() holds the picture.
     */
    public static Intent requestCamera(Activity activity) {
        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, newImageFile(activity));
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    private static File newImageFile(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "pictures");
        }
        dir.mkdirs();
        imageFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        return imageFile;
    }
}
