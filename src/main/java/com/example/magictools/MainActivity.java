/*
 * Hosts the app's two pages in one container: each bar button swaps in its own fragment with a
 * replace transaction, and the picture page is put in only on a fresh start, because after a
 * recreation the fragment manager restores the container itself.
 */
package com.example.magictools;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.example.magictools.ui.notifications.NotificationsFragment;
import com.example.magictools.ui.picture.PictureFragment;

/**
 * The start: a fragment container with a bar of two buttons, the picture page (shown first) and
 * the menu page.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Both pages are built once with the activity and reused on every switch, which also lets
     * tests reach them through these fields.
     */
    public final PictureFragment pictureFragment = new PictureFragment();
    public final NotificationsFragment notificationsFragment = new NotificationsFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_picture).setOnClickListener(v -> show(pictureFragment));
        findViewById(R.id.btn_menu).setOnClickListener(v -> show(notificationsFragment));
        if (savedInstanceState == null) {
            show(pictureFragment);
        }
    }

    public void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
