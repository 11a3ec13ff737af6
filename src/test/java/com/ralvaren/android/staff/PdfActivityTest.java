/*
 * Checks PdfActivity against a MockWebServer. On success the downloaded bytes are saved as
 * temp.pdf in the cache directory, a toast reports completion, the progress bar is hidden and both
 * pages render. On an HTTP error the toast includes the status code, the progress bar stays
 * visible and Up still closes the screen.
 */
package com.ralvaren.android.staff;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

public class PdfActivityTest extends AppTestBase {

    private static PdfActivity open(String url) {
        return Robolectric.buildActivity(PdfActivity.class,
                new Intent().putExtra("com.ralvaren.staff.URL", url)).setup().get();
    }

    @Test
    public void downloadedPdfIsShown() throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        // PDFBox builds a real two-page document, so the rendered page count can be checked
        // against a known value.
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage());
            document.addPage(new PDPage());
            document.save(pdf);
        }
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody(new Buffer().write(pdf.toByteArray())));
            PdfActivity activity = open(server.url("/files/plan.pdf").toString());
            // The download finishes off the main thread; await runs the looper until the toast
            // appears.
            await(() -> ShadowToast.getLatestToast() != null);
            assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
            assertArrayEquals(pdf.toByteArray(),
                    Files.readAllBytes(new File(activity.getCacheDir(), "temp.pdf").toPath()));
            assertEquals(View.GONE, activity.progressBar.getVisibility());
            // Rendering finishes after the toast, so the page count is polled separately.
            await(() -> activity.pdfView.getPageCount() == 2);
        }
    }

    @Test
    public void failedDownloadSaysSoAndUpCloses() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setResponseCode(404));
            PdfActivity activity = open(server.url("/files/gone.pdf").toString());
            await(() -> ShadowToast.getLatestToast() != null);
            // For a 404 the toast text ends with "HTTP 404".
            assertEquals("Error in downloading file: HTTP 404", ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, activity.progressBar.getVisibility());

            shadowOf(activity).clickMenuItem(android.R.id.home);
            assertTrue(activity.isFinishing());
        }
    }
}
