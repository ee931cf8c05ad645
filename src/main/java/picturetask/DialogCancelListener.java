/*
 * A click handler that dismisses its dialog. It keeps the fragment so that subclasses can act on
 * it before the dialog closes.
 */
package picturetask;

import android.content.DialogInterface;

import com.example.magictools.ui.picture.PictureFragment;

/**
 * "关闭" on the permission dialog: closes it.
 */
public class DialogCancelListener implements DialogInterface.OnClickListener {

    public final PictureFragment fragment;

    public DialogCancelListener(PictureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
