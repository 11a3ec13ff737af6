/*
 * Stand-in for the file downloader that PdfActivity calls under these names (no served package
 * does this): a plain HTTP GET through HttpURLConnection, so the app's CookieHandler applies,
 * written to directory/fileName on a background thread. The listener hears the result on the main
 * thread: a() on success, b(error) with the status or exception message on failure.
 */
package e.a;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class f_2 {
    private final String url;
    private final String directory;
    private final String fileName;

    private f_2(String url, String directory, String fileName) {
        this.url = url;
        this.directory = directory;
        this.fileName = fileName;
    }

    /** Describes a download. */
    public static f_2 a(String url, String directory, String fileName) {
        return new f_2(url, directory, fileName);
    }

    /** Builds the request. */
    public f_2 a() {
        return this;
    }

    /** Starts the download. */
    public void G(final b listener) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                download();
                mainThread.post(listener::a);
            } catch (IOException e) {
                final a error = new a(e.getMessage() != null ? e.getMessage() : e.toString());
                mainThread.post(() -> listener.b(error));
            }
        }).start();
    }

    private void download() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            if (status >= 400) {
                throw new IOException("HTTP " + status);
            }
            new File(directory).mkdirs();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(new File(directory, fileName))) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
