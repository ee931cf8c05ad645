/*
 * Builds the menu screen as a ListView of seven rows, each with an icon and a label, and hands
 * taps to MenuItemClickListener. The rows are built inside an observer on the view model's text
 * LiveData, so they appear only once that LiveData holds a value and are rebuilt on each later
 * change. The observed string itself is never used. onResume and onPause report the start and end
 * of this page to PageTracker.
 */
package com.example.magictools.ui.notifications;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.example.magictools.R;

import tracking.PageTracker;

import appinfo.AppVersionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationsFragment extends Fragment {

    /**
     * Stays null until the observer first fires, because the list is looked up inside onChanged.
     */
    public ListView listView = null;
    public SimpleAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        NotificationsViewModel notificationsViewModel =
                new ViewModelProvider(this).get(NotificationsViewModel.class);
        View root = inflater.inflate(R.layout.fragment_notifications, container, false);
        // Using the view lifecycle owner stops delivery when the view is destroyed, and each
        // onCreateView call registers a fresh observer for the new view.
        notificationsViewModel.text.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                Log.d("其它", "others");
                // Each map is one row, keyed by the same "file_pic" and "file_name" names that the
                // adapter's from-array binds. Rows are added in the position order that
                // MenuItemClickListener switches on: rows 0 to 2 and 6 open pages, row 5 opens
                // settings, and rows 3 and 4 get the toast.
                List<Map<String, Object>> list = new ArrayList<>();
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("file_name", "用户协议 ");
                map.put("file_pic", R.drawable.ic_item);
                list.add(map);
                Map<String, Object> map1 = new HashMap<String, Object>();
                map1.put("file_name", "隐私政策 ");
                map1.put("file_pic", R.drawable.ic_security);
                list.add(map1);
                Map<String, Object> map2 = new HashMap<String, Object>();
                map2.put("file_name", "使用手册 ");
                map2.put("file_pic", R.drawable.ic_help);
                list.add(map2);
                Map<String, Object> map3 = new HashMap<String, Object>();
                map3.put("file_name", "投诉建议邮箱(7个工作日内反馈)\nfeedback@support.example");
                map3.put("file_pic", R.drawable.ic_message);
                list.add(map3);
                Map<String, Object> map4 = new HashMap<String, Object>();
                // The version name is read again on every rebuild, so the label shows whichever
                // version is installed at that time.
                final String appVersionName = AppVersionUtils.getVersionName(getContext());
                map4.put("file_name", "关于我们，当前版本V" + appVersionName);
                map4.put("file_pic", R.drawable.ic_company);
                list.add(map4);
                Map<String, Object> map5 = new HashMap<String, Object>();
                map5.put("file_name", "权限设置");
                map5.put("file_pic", R.drawable.ic_setting);
                list.add(map5);
                Map<String, Object> map6 = new HashMap<String, Object>();
                map6.put("file_name", "桂ICP备19006848号-6A");
                map6.put("file_pic", R.drawable.ic_beian);
                list.add(map6);
                // The from-array and to-array pair up by index: "file_pic" goes to R.id.iv_Pic and
                // "file_name" to R.id.tv_Name. SimpleAdapter treats an int value bound to an
                // ImageView as a drawable resource id.
                adapter = new SimpleAdapter(getActivity(), list, R.layout.item_listview, new String[]{"file_pic", "file_name"}, new int[]{R.id.iv_Pic, R.id.tv_Name});
                // The lookup uses the root captured at inflation, because onChanged runs after
                // onCreateView has returned.
                listView = root.findViewById(R.id.lv_main);
                listView.setAdapter(adapter);
                // The listener gets this fragment so it can reach its context and start activities
                // from it.
                listView.setOnItemClickListener(new MenuItemClickListener(NotificationsFragment.this));
            }
        });
        return root;
    }

    @Override
    public void onPause() {
        // trackEnd and trackStart are called with the same page name, so each end pairs with the
        // start sent in onResume.
        PageTracker.trackEnd(this.getActivity(), "NotificationsFragment");
        super.onPause();
    }

    @Override
    public void onResume() {
        PageTracker.trackStart(this.getActivity(), "NotificationsFragment");
        super.onResume();
    }

}
