package com.ralvaren.android.staff;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.b.a;

import com.ralvaren.android.staff.production.R;
import com.github.barteksc.pdfviewer.PDFView;

/**
 * Fills the two BindView fields of PdfActivity by layout id, so these ids and types must match the
 * fields and activity_pdf.
 */
public class PdfActivity_ViewBinding implements Unbinder {
  public PdfActivity_ViewBinding(PdfActivity target, View source) {
    target.pdfView = a.c(source, R.id.pdfView, "field 'pdfView'", PDFView.class);
    target.progressBar = a.c(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }
}
