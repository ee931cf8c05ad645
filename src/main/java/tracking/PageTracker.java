package tracking;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own page-view tracking: trackEnd pairs with the trackStart of the same page name and
 * logs how long the page was shown.
 */
public class PageTracker {

    private static final Map<String, Long> starts = new HashMap<>();

    public static void trackStart(Activity activity, String page) {
        starts.put(page, SystemClock.elapsedRealtime());
    }

    public static void trackEnd(Activity activity, String page) {
        Long start = starts.remove(page);
        if (start != null) {
            Log.i("PageTracker", page + " shown " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }
}
