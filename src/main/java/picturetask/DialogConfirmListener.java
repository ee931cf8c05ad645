package picturetask;

import android.content.DialogInterface;

import com.example.magictools.ui.picture.PictureFragment;

import fileutil.FileUtils;

/**
 * "同意" on the permission dialog: asks for the permissions that FileUtils checks and closes it.
 */
public class DialogConfirmListener extends DialogCancelListener {

    public DialogConfirmListener(PictureFragment fragment) {
        super(fragment);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.requestPermissions(FileUtils.PERMISSIONS, 500);
        super.onClick(dialog, which);
    }
}
