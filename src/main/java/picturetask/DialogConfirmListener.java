package picturetask;

import android.content.DialogInterface;

import com.example.magictools.ui.picture.PictureFragment;

import fileutil.FileUtils;

/**
 * "同意" on the permission dialog: asks for the permissions that FileUtils checks.
 */
public class DialogConfirmListener implements DialogInterface.OnClickListener {

    public final PictureFragment fragment;

    public DialogConfirmListener(PictureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.requestPermissions(FileUtils.PERMISSIONS, 500);
        dialog.dismiss();
    }
}
