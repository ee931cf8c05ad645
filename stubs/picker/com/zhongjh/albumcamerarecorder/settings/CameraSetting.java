/*
 * Stand-in for the media picker library com.zhongjh.albumcamerarecorder, which no registry serves:
 * the camera's settings; the system picker has no camera of its own, so they are only kept.
 */
package com.zhongjh.albumcamerarecorder.settings;

import com.zhongjh.common.enums.MimeType;

import java.util.Set;

public class CameraSetting {

    public Set<MimeType> mimeTypes;

    public CameraSetting mimeTypeSet(Set<MimeType> mimeTypes) {
        this.mimeTypes = mimeTypes;
        return this;
    }
}
