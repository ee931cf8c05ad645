/*
 * Stand-in for the media picker library com.zhongjh.albumcamerarecorder, which no registry serves:
 * starts the picker's settings and reads the system picker's result.
 */
package com.zhongjh.albumcamerarecorder.settings;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.zhongjh.common.entity.LocalFile;
import com.zhongjh.common.enums.MimeType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MultiMediaSetting {

    /** The context of the last picker, where picked content is copied to local files. */
    private static Context context;
    private final Fragment fragment;

    private MultiMediaSetting(Fragment fragment) {
        this.fragment = fragment;
    }

    public static MultiMediaSetting from(Fragment fragment) {
        context = fragment.requireContext().getApplicationContext();
        return new MultiMediaSetting(fragment);
    }

    public GlobalSetting choose(Set<MimeType> mimeTypes) {
        return new GlobalSetting(fragment, mimeTypes);
    }

    /** The picked uris, each with a local file path: a file uri's own, or a copy of the content. */
    public static List<LocalFile> obtainLocalFileResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (null != data && null != data.getClipData()) {
            ClipData clip = data.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (null != data && null != data.getData()) {
            uris.add(data.getData());
        }
        List<LocalFile> files = new ArrayList<>();
        for (Uri uri : uris) {
            String path = uri.getPath();
            if (!"file".equals(uri.getScheme())) {
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    File copy = File.createTempFile("picked_", null, context.getCacheDir());
                    Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    path = copy.getPath();
                } catch (IOException e) {
                    Log.e("MultiMediaSetting", "cannot copy " + uri, e);
                }
            }
            files.add(new LocalFile(uri, path));
        }
        return files;
    }
}
