package picturetask;

import com.example.magictools.ui.picture.PictureFragment;

/**
 * "关闭" on the time-out dialog: closes it, as DialogCancelListener does.
 */
public class DialogCloseListener extends DialogCancelListener {

    public DialogCloseListener(PictureFragment fragment) {
        super(fragment);
    }
}
