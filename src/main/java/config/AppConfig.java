package config;

/**
 * Settings of the picture page and the state of the task under way, which PictureFragment and
 * PollingThread share.
 */
public class AppConfig {

    public static final String LOG_TAG = "MagicTools";
    /** The back end's address: the system property magictools.base_url, or a test's value. */
    public static String BASE_URL = System.getProperty("magictools.base_url", "http://localhost:8080");
    public static final boolean SHOW_AD = true;

    public static final int SLOT_1 = 101;
    public static final int SLOT_2 = 102;
    public static final int SLOT_3 = 103;
    public static final int SLOT_4 = 104;
    public static final int SLOT_5 = 105;
    public static final int SLOT_6 = 106;
    public static final int SLOT_7 = 107;

    public static final int MSG_IMAGE_READY = 201;
    public static final int MSG_PROGRESS = 202;
    public static final int MSG_TIMEOUT = 203;

    /** A status request is under way. */
    public static volatile boolean busy = false;
    public static volatile boolean finished = false;
    public static volatile Double progress = 0D;
    public static volatile String pendingKey;
    public static volatile String savedCode;

    public static void setPendingKey(String key) {
        pendingKey = key;
        savedCode = null;
    }

    public static void clearPending() {
        pendingKey = null;
    }

    public static void saveCode(String code) {
        savedCode = code;
    }

    /** Marks the task finished when done is 1; the handler calls it at stage 3, the result shown. */
    public static void setState(int stage, int done) {
        finished = 1 == done;
    }
}
