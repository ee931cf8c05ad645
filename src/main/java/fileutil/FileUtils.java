/*
 * Helpers for the picture page. One checks that every permission in PERMISSIONS is granted and
 * stops at the first that is not. The other hashes the bytes behind a content URI with MD5 and
 * returns them as lowercase hex.
 */
package fileutil;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {

    /** The permissions that the picture page's permission dialog names: storage and camera. */
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    public static boolean isPermissionGranted(Activity activity) {
        for (String permission : PERMISSIONS) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** The hex MD5 of the content behind uri. */
    public static String getMd5(Context context, Uri uri) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // Try-with-resources closes the stream even when a read throws.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            byte[] buffer = new byte[8192];
            // The loop ends at the first read that returns 0 or -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // %02x keeps leading zeros, so byte 0x0a gives "0a"; the 16-byte digest always becomes
            // 32 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
