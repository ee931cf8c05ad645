/*
 * Robolectric tests of the picture page against a local CartoonServer whose port is put into
 * AppConfig.BASE_URL. They drive the select buttons through the system content picker and wait on
 * real background threads for the upload, polling and download. They check previews, results, the
 * gallery copy, dialogs, the time-out, and how the handler treats status messages.
 */
package com.example.magictools.ui.picture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.example.magictools.MainActivity;
import com.example.magictools.R;

import backend.CartoonServer;
import config.AppConfig;
import fileutil.FileUtils;
import picturetask.PollingThread;
import transfer.FileTransfer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PicturePageTest {

    private CartoonServer server;
    private MainActivity activity;
    private PictureFragment page;
    private File photo;

    @Before
    public void setUp() throws Exception {
        // The 200 ms interval keeps the tests short. limit is reset because the fields are static
        // and one test lowers it, so the change would otherwise carry into later tests.
        PollingThread.interval = 200;
        PollingThread.limit = 180000;
        // The cache is static, so it is cleared to keep paths from earlier tests out of this one.
        PictureFragment.pathCache.clear();
        serve(0);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = activity.pictureFragment;
        photo = new File(activity.getCacheDir(), "photo.png");
        // A 7 by 5 PNG; shownWidth looks for its width of 7 in the preview and result views.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", photo);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void serve(long delay) throws Exception {
        // Port 0 is passed in and the real port comes back from start. delay is handed to the
        // server, and taskPastItsLimitTimesOut passes a day's worth of milliseconds.
        server = new CartoonServer(0, delay);
        AppConfig.BASE_URL = "http://127.0.0.1:" + server.start();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Tries up to 500 times with 20 ms between tries, about ten seconds in all. Each round
        // idles the main looper so that messages posted from background threads get handled. The
        // last assert fails the test if done never became true.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Clicks a select button and answers the picker that it opens with the given files. */
    private void pick(int button, Uri... files) {
        // Permissions are granted first, so the click opens the picker rather than the permission
        // dialog.
        shadowOf(activity.getApplication()).grantPermissions(FileUtils.PERMISSIONS);
        activity.findViewById(button).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Intent data = new Intent();
        // One file goes in data and two go in ClipData; with none the result is left empty.
        if (files.length == 1) {
            data.setData(files[0]);
        } else if (files.length > 1) {
            data.setClipData(ClipData.newRawUri(null, files[0]));
            data.getClipData().addItem(new ClipData.Item(files[1]));
        }
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int shownWidth(int view) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) activity.findViewById(view)).getDrawable();
        // Returns 0 when nothing is shown, so an empty view never matches the width 7.
        return null == drawable || null == drawable.getBitmap() ? 0 : drawable.getBitmap().getWidth();
    }

    @Test
    public void selectWithoutPermissionShowsTheDialog() {
        // No permission is granted in this test, so the button shows the dialog instead of the
        // picker.
        activity.findViewById(R.id.btn_select_1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertArrayEquals(FileUtils.PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        activity.findViewById(R.id.btn_select_1).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Drains every started activity to check that the negative button never opened the picker.
        for (Intent started; null != (started = shadowOf(activity).getNextStartedActivity()); ) {
            assertNotEquals(Intent.ACTION_GET_CONTENT, started.getAction());
        }
    }

    @Test
    public void pickedPhotosAreProcessedShownAndSaved() throws Exception {
        pick(R.id.btn_select_00, Uri.fromFile(photo));
        assertTrue(page.progressDialog.isShowing());
        // The result view gets the width-7 picture only after upload, polling and download have
        // all completed.
        waitFor(() -> shownWidth(R.id.result_00) == 7);
        assertEquals(7, shownWidth(R.id.preview_00));
        assertFalse(page.progressDialog.isShowing());
        assertTrue(shadowOf(page.progressDialog).getMessage().toString().startsWith("大约3分钟，处理中 "));

        pick(R.id.btn_select_22, Uri.fromFile(photo));
        waitFor(() -> shownWidth(R.id.preview_22) == 7);
        // Picking for one button leaves other previews empty.
        assertEquals(0, shownWidth(R.id.preview_0));

        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // Robolectric gives the first inserted image a URI ending in /1, so the registered stream
        // receives the saved bytes for comparison with the photo.
        shadowOf(activity.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);
        activity.findViewById(R.id.btn_save_00).performClick();
        assertArrayEquals(Files.readAllBytes(photo.toPath()), gallery.toByteArray());
        activity.findViewById(R.id.btn_save_11).performClick();
        // Nothing was picked for this button, so saving only shows a toast.
        assertEquals("请先准备好照片~~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneFileOnlyIsTaken() {
        pick(R.id.btn_select_2);
        // An empty result and a two-file result give the same toast, and neither opens the
        // progress dialog.
        assertEquals("请选择文件！", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        pick(R.id.btn_select_2, Uri.fromFile(photo), Uri.fromFile(photo));
        assertEquals("请选择文件！", ShadowToast.getTextOfLatestToast());
        assertFalse(page.progressDialog.isShowing());
    }

    @Test
    public void taskPastItsLimitTimesOut() throws Exception {
        server.stop();
        // With the server slowed by a day and the limit lowered to 100 ms, the task cannot end
        // before its limit, so the time-out path is taken.
        serve(86_400_000);
        PollingThread.limit = 100;
        pick(R.id.btn_select_3, Uri.fromFile(photo));
        waitFor(() -> page.timeoutDialog.isShowing());
        assertFalse(page.progressDialog.isShowing());
        // The negative button is the close listener, which only dismisses the dialog.
        page.timeoutDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.timeoutDialog.isShowing());
    }

    @Test
    public void adOpensOnlyWhenTaobaoIsInstalled() {
        assertNull(shadowOf(activity).getNextStartedActivity());
        PackageInfo taobao = new PackageInfo();
        taobao.packageName = "com.taobao.taobao";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(taobao);
        // A new activity, built after the package is installed, starts an intent whose data uses
        // that app's scheme.
        Activity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("taobao", shadowOf(second).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void handlerKeepsWaitingShowsProgressAndDropsFailedTasks() {
        page.progressDialog.show();
        AppConfig.setPendingKey("k_101");
        // A message whose what is 0 carries a status body under "result", the way PollingThread
        // sends it. A waiting status leaves the dialog open.
        FileTransfer.sendResult(page.handler, 0, "{\"status\":\"waiting\"}");
        // With no obj, the progress message puts an ellipsis after the dialog's text instead of a
        // percentage.
        FileTransfer.sendResult(page.handler, AppConfig.MSG_PROGRESS, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.progressDialog.isShowing());
        assertEquals("大约3分钟，处理中 ...", shadowOf(page.progressDialog).getMessage().toString());
        // A failed status closes the dialog and clears the pending key. A null key also ends the
        // loop in PollingThread.
        FileTransfer.sendResult(page.handler, 0, "{\"status\":\"failed\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.progressDialog.isShowing());
        assertNull(AppConfig.pendingKey);
    }
}
