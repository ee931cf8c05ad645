/*
 * Turns taps on the menu list built by NotificationsFragment into actions, choosing the action
 * only by row position. Positions 0, 1, 2 and 6 open OtherInfoActivity with a "url" extra that
 * names the page to show. Position 5 opens the system app-details settings screen for this
 * package. Every other position, including 3 and 4, shows a welcome toast.
 */
package com.example.magictools.ui.notifications;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.example.magictools.OtherInfoActivity;

public class MenuItemClickListener implements AdapterView.OnItemClickListener{

    /**
     * Every branch uses this to get the context or activity it needs to build and start an intent.
     * If the fragment is detached, those calls fail, and the catch below absorbs the exception.
     */
    public final NotificationsFragment fragment;

    public MenuItemClickListener(NotificationsFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try{
            // The positions follow the order in which NotificationsFragment adds its rows, so
            // reordering rows there changes which action each row triggers.
            if(0 == position){
                Intent intent = new Intent();
                intent.putExtra("url", "https://www.tools-site.example/userinfo");
                intent.setClass(fragment.getActivity(), OtherInfoActivity.class);
                fragment.startActivity(intent);
            }
            else if(1 == position){
                Intent intent = new Intent();
                intent.putExtra("url", "https://www.tools-site.example/private");
                intent.setClass(fragment.getActivity(), OtherInfoActivity.class);
                fragment.startActivity(intent);
            }
            else if(2 == position){
                Intent intent = new Intent();
                intent.putExtra("url", "https://www.tools-site.example/help");
                intent.setClass(fragment.getActivity(), OtherInfoActivity.class);
                fragment.startActivity(intent);
            }
            else if(5 == position){
                // The settings screen uses the "package" URI, built from this app's package name,
                // to decide which app's detail page to show.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", fragment.getContext().getPackageName(), null);
                intent.setData(uri);
                fragment.getContext().startActivity(intent);
            }
            else if(6 == position){
                Intent intent = new Intent();
                intent.putExtra("url", "https://beian.miit.gov.cn");
                intent.setClass(fragment.getActivity(), OtherInfoActivity.class);
                fragment.startActivity(intent);
            }
            else{
                Toast.makeText(fragment.getContext(), "欢迎使用我们的产品！", Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e) {
            // Any exception from resolving the context or starting an activity is only printed, so
            // a failed tap does nothing visible.
            e.printStackTrace();
        }
    }

}
