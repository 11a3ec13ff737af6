/*
 * Reads a URL from the launch intent, shows a progress bar while the file is fetched into the
 * cache directory, then hands the saved file to the PDF view. The download callback links the
 * steps: on success it hides the progress bar and calls showPdf, and on failure it only shows a
 * toast. The home button goes up to a declared parent activity, or acts as back when none is
 * declared.
 */
package com.ralvaren.android.staff;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;

import com.ralvaren.android.staff.production.R;
import com.ralvaren.android.staff.storage.CacheUtils;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

import e.a.f_2;

import java.io.File;

/**
 * Downloads the PDF named by the "com.ralvaren.staff.URL" extra into the cache directory, then
 * shows it from that file.
 */
public class PdfActivity extends BaseActivity {

    /**
     * Both views are set by PdfActivity_ViewBinding from the activity_pdf layout.
     */
    @BindView(R.id.pdfView)
    PDFView pdfView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    private void downloadFile(final String url, final String directory, final String fileName) {
        f_2.a(url, directory, fileName)
                .a()
                .G(new e.a.b() {
                    @Override
                    public void a() {
                        Toast.makeText(getApplicationContext(), "Download complete",
                                Toast.LENGTH_LONG).show();
                        // The file is rebuilt from the same directory and name passed to the
                        // download call, so the two must stay in step.
                        File file = new File(directory, fileName);
                        progressBar.setVisibility(View.GONE);
                        showPdf(file);
                    }

                    @Override
                    public void b(e.a.a error) {
                        Toast.makeText(getApplicationContext(),
                                "Error in downloading file: " + error.a(),
                                Toast.LENGTH_LONG)
                                .show();
                    }
                });
    }

    private void showPdf(final File file) {
        // A null password opens an unencrypted file; pages start at index 0 with 10 units of
        // spacing and scroll vertically because horizontal swiping is off.
        PDFView.Configurator configurator = pdfView.fromFile(file);
        configurator.password(null);
        configurator.defaultPage(0);
        configurator.spacing(10);
        configurator.enableSwipe(true);
        configurator.swipeHorizontal(false);
        configurator.enableDoubletap(true);
        configurator.onPageError(new OnPageErrorListener() {
            @Override
            public void onPageError(int page, Throwable t) {
                Toast.makeText(getApplicationContext(), "Error at page: " + page,
                        Toast.LENGTH_LONG).show();
            }
        });
        // The settings above take effect only through this load call, so it has to come last.
        configurator.load();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pdf);

        final androidx.appcompat.app.ActionBar actionBar =
                getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        final Intent intent = getIntent();
        final String assetUrl = intent.getStringExtra(
                "com.ralvaren.staff.URL");

        // Without the extra nothing is fetched, and the progress bar keeps its layout default.
        if (assetUrl != null) {
            progressBar.setVisibility(View.VISIBLE);
            // Every URL is saved under the same name, temp.pdf.
            downloadFile(assetUrl, CacheUtils.getCacheDirPath(this), "temp.pdf");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // With no parent declared, going up falls back to the back action; otherwise
                // NavUtils returns to the parent in the same task.
                if (getParentActivityIntent() == null) {
                    onBackPressed();
                } else {
                    androidx.core.app.NavUtils.navigateUpFromSameTask(this);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
