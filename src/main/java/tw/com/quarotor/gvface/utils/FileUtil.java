package tw.com.quarotor.gvface.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

public class FileUtil {
    /**
     * Adds a new picture to the shared images of MediaStore, named displayName in the folder under
     * Pictures, and returns its content Uri for the caller to write the picture to. Before Android
     * 10 the folder is made on external storage and the row names the file's path.
     */
    public static Uri createPictureUri(Context context, String mime, String displayName, String folder) throws IOException {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        Uri collection;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folder);
            collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Failed to create folder " + dir);
            }
            values.put(MediaStore.MediaColumns.DATA, new File(dir, displayName).getAbsolutePath());
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        Uri uri = context.getContentResolver().insert(collection, values);
        if (uri == null) {
            throw new IOException("Failed to create new MediaStore record.");
        }
        return uri;
    }
}
