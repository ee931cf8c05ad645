package transfer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

/**
 * Talks to the back end on background threads and hands the answers to a Handler.
 */
public class FileTransfer {

    /**
     * Posts the streams as a multipart form; the response body reaches the handler as a Message
     * whose what is requestCode, under "result" in its data.
     */
    public static void upload(Handler handler, String url, List<InputStream> files, List<String> names, int requestCode) {
        new Thread(() -> {
            String boundary = UUID.randomUUID().toString();
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                try (OutputStream out = connection.getOutputStream()) {
                    for (int i = 0; i < files.size(); i++) {
                        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                                + names.get(i) + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                                .getBytes(StandardCharsets.UTF_8));
                        try (InputStream in = files.get(i)) {
                            copy(in, out);
                        }
                        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                    }
                    out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                }
                sendResult(handler, requestCode, new String(read(connection), StandardCharsets.UTF_8));
            } catch (IOException e) {
                Log.e(AppConfig.LOG_TAG, "upload failed: " + url, e);
            }
        }).start();
    }

    /** Fetches url into a local file and sends MSG_IMAGE_READY with the file's path as obj. */
    public static void download(Handler handler, String url) {
        new Thread(() -> {
            try {
                File file = File.createTempFile("cartoon_", null);
                Files.write(file.toPath(), get(url));
                handler.obtainMessage(AppConfig.MSG_IMAGE_READY, file.getAbsolutePath()).sendToTarget();
            } catch (IOException e) {
                Log.e(AppConfig.LOG_TAG, "download failed: " + url, e);
            }
        }).start();
    }

    /** Sends a Message of the given what with result under "result" in its data. */
    public static void sendResult(Handler handler, int what, String result) {
        Message message = handler.obtainMessage(what);
        Bundle data = new Bundle();
        data.putString("result", result);
        message.setData(data);
        handler.sendMessage(message);
    }

    /** The body of a GET of url, on the calling thread. */
    public static byte[] get(String url) throws IOException {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    private static byte[] read(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
    }
}
