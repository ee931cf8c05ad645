/*
 * Copies a picture file into the shared Pictures collection through MediaStore. It checks that the
 * file exists and reads only the image header to get its MIME type. It then inserts a gallery
 * entry, streams the file's bytes into it, and shows a toast.
 */
package gallery;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class ImageSaver {

    /**
     * Copies the picture at path into the device's shared pictures. A null or missing path throws.
     */
    public static void save(Context context, String path) throws IOException {
        File file = new File(path);
        if (!file.isFile()) {
            throw new FileNotFoundException(path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile reads only the header and fills outMimeType
        // without allocating a bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        // When the header is not a format BitmapFactory knows, outMimeType stays null and
        // image/jpeg is recorded instead.
        values.put(MediaStore.Images.Media.MIME_TYPE, null != options.outMimeType ? options.outMimeType : "image/jpeg");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (null == uri) {
            throw new IOException("the gallery refused " + path);
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            Files.copy(file.toPath(), out);
        }
        // The toast is reached only if the copy finished without throwing.
        Toast.makeText(context, "已保存到相册", Toast.LENGTH_SHORT).show();
    }
}
