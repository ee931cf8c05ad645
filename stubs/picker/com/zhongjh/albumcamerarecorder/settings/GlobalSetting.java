/*
 * Stand-in for the media picker library com.zhongjh.albumcamerarecorder, which no registry serves:
 * the picker's settings; forResult hands on to the system's content picker.
 */
package com.zhongjh.albumcamerarecorder.settings;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.zhongjh.common.entity.SaveStrategy;
import com.zhongjh.common.enums.MimeType;

import java.util.Set;

public class GlobalSetting {

    private final Fragment fragment;
    private final Set<MimeType> mimeTypes;
    private int maxSelectable = 1;
    public CameraSetting cameraSetting;
    public AlbumSetting albumSetting;
    public SaveStrategy saveStrategy;

    GlobalSetting(Fragment fragment, Set<MimeType> mimeTypes) {
        this.fragment = fragment;
        this.mimeTypes = mimeTypes;
    }

    public GlobalSetting cameraSetting(CameraSetting cameraSetting) {
        this.cameraSetting = cameraSetting;
        return this;
    }

    public GlobalSetting albumSetting(AlbumSetting albumSetting) {
        this.albumSetting = albumSetting;
        return this;
    }

    public GlobalSetting allStrategy(SaveStrategy saveStrategy) {
        this.saveStrategy = saveStrategy;
        return this;
    }

    /**
     * How many items may be picked: maxSelectable when given, else the sum of the per-type
     * maximums less what is already picked.
     */
    public GlobalSetting maxSelectablePerMediaType(Integer maxSelectable, int maxImage, int maxVideo, int maxAudio,
                                                   int alreadyImage, int alreadyVideo, int alreadyAudio) {
        this.maxSelectable = null != maxSelectable ? maxSelectable
                : maxImage + maxVideo + maxAudio - alreadyImage - alreadyVideo - alreadyAudio;
        return this;
    }

    /** Opens the system's content picker for the chosen types from the fragment. */
    public void forResult(int requestCode) {
        String[] types = new String[mimeTypes.size()];
        int i = 0;
        for (MimeType mimeType : mimeTypes) {
            types[i++] = mimeType.mimeType;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("*/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_MIME_TYPES, types)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        fragment.startActivityForResult(intent, requestCode);
    }
}
