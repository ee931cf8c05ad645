/*
 * Robolectric tests of the menu page's list. Each row click is judged by the intent it starts or
 * the toast it shows. The detail page must load the address passed to it, and the about row's text
 * must carry the version name.
 */
package com.example.magictools.ui.notifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.magictools.MainActivity;
import com.example.magictools.OtherInfoActivity;
import com.example.magictools.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuPageTest {

    private MainActivity activity;
    private ListView list;

    @Before
    public void openMenu() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btn_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.lv_main);
    }

    /**
     * performItemClick calls the list's item listener with the row as both position and id and a
     * null view. The result is the next activity that the listener started, or null if it started
     * none.
     */
    private Intent click(int row) {
        list.performItemClick(null, row, row);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowsActOnTheirPositions() {
        String[] pages = {"https://www.tools-site.example/userinfo", "https://www.tools-site.example/private",
                "https://www.tools-site.example/help"};
        for (int row = 0; row < 3; row++) {
            Intent intent = click(row);
            assertEquals(OtherInfoActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(pages[row], intent.getStringExtra("url"));
        }
        // Row 6 also opens a web page, while rows 3 to 5 do something else and are checked below.
        assertEquals("https://beian.miit.gov.cn", click(6).getStringExtra("url"));

        Intent settings = click(5);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data is "package:" followed by this app's own package name, which is the form the
        // app-details settings screen expects.
        assertEquals("package:com.example.magictools", settings.getDataString());

        for (int row = 3; row < 5; row++) {
            ShadowToast.reset();
            // Rows 3 and 4 start nothing and only show a toast.
            assertEquals(null, click(row));
            assertEquals("欢迎使用我们的产品！", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void otherInfoActivityLoadsTheRowsAddress() {
        OtherInfoActivity page = Robolectric.buildActivity(OtherInfoActivity.class, click(1)).setup().get();
        // OtherInfoActivity sets the WebView itself as its content, so it is the only child of the
        // content frame.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://www.tools-site.example/private", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aboutRowShowsTheVersion() {
        TextView name = list.getAdapter().getView(4, null, list).findViewById(R.id.tv_Name);
        assertEquals("关于我们，当前版本V1.0", name.getText().toString());
    }
}
