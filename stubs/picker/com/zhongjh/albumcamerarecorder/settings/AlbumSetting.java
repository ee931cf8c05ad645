/*
 * Stand-in for the media picker library com.zhongjh.albumcamerarecorder, which no registry serves:
 * the album's settings; the system picker has no use for them, so they are only kept.
 */
package com.zhongjh.albumcamerarecorder.settings;

import com.zhongjh.common.enums.MimeType;

import java.util.Set;

public class AlbumSetting {

    public final boolean mediaTypeExclusive;
    public Set<MimeType> mimeTypes;
    public boolean countable;
    public boolean originalEnable;
    public int maxOriginalSize;

    public AlbumSetting(boolean mediaTypeExclusive) {
        this.mediaTypeExclusive = mediaTypeExclusive;
    }

    public AlbumSetting mimeTypeSet(Set<MimeType> mimeTypes) {
        this.mimeTypes = mimeTypes;
        return this;
    }

    public AlbumSetting countable(boolean countable) {
        this.countable = countable;
        return this;
    }

    public AlbumSetting originalEnable(boolean originalEnable) {
        this.originalEnable = originalEnable;
        return this;
    }

    public AlbumSetting maxOriginalSize(int maxOriginalSize) {
        this.maxOriginalSize = maxOriginalSize;
        return this;
    }
}
