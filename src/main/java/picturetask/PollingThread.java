package picturetask;

import android.util.Log;

import com.example.magictools.ui.picture.PictureFragment;

import config.AppConfig;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import transfer.FileTransfer;

/**
 * Asks the back end for the pending task's status every few seconds and hands each answer to the
 * fragment's handler, until the task is finished, its key cleared, its result code saved or its
 * time is up.
 */
public class PollingThread extends Thread {

    /** Milliseconds between two status requests. */
    public static long interval = 3000;
    /** Milliseconds after which the task has timed out (the dialog says about three minutes). */
    public static long limit = 180000;

    public final PictureFragment fragment;

    public PollingThread(PictureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        String key;
        // Time is counted in intervals waited rather than read off a clock.
        for (long elapsed = 0; null != (key = AppConfig.pendingKey) && !AppConfig.finished
                && null == AppConfig.savedCode; elapsed += interval) {
            if (elapsed > limit) {
                fragment.handler.sendEmptyMessage(AppConfig.MSG_TIMEOUT);
                return;
            }
            AppConfig.progress = Math.min(99D, elapsed * 100D / limit);
            fragment.handler.obtainMessage(AppConfig.MSG_PROGRESS,
                    String.format("%.0f%%", AppConfig.progress)).sendToTarget();
            try {
                Thread.sleep(interval);
                AppConfig.busy = true;
                FileTransfer.sendResult(fragment.handler, 0,
                        new String(FileTransfer.get(AppConfig.BASE_URL + "/status/" + key), StandardCharsets.UTF_8));
            } catch (IOException e) {
                Log.e(AppConfig.LOG_TAG, "status request failed", e);
            } catch (InterruptedException e) {
                return;
            } finally {
                AppConfig.busy = false;
            }
        }
    }
}
