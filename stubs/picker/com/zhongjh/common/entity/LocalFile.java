/*
 * Stand-in for the media picker library com.zhongjh.albumcamerarecorder, which no registry serves:
 * one picked file.
 */
package com.zhongjh.common.entity;

import android.net.Uri;

public class LocalFile {

    private final Uri uri;
    private final String path;

    public LocalFile(Uri uri, String path) {
        this.uri = uri;
        this.path = path;
    }

    public Uri getUri() {
        return uri;
    }

    /** A local file path of the picked content. */
    public String getPath() {
        return path;
    }
}
