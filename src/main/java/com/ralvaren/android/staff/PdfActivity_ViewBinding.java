/*
 * Binds the PdfActivity fields to their views by id when constructed and clears them again in
 * unbind.
 */
package com.ralvaren.android.staff;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralvaren.android.staff.production.R;
import com.github.barteksc.pdfviewer.PDFView;

public class PdfActivity_ViewBinding implements Unbinder {
  private PdfActivity target;

  public PdfActivity_ViewBinding(PdfActivity target, View source) {
    this.target = target;
    // findRequiredViewAsType throws an exception naming the field if the view is missing or is of
    // another type.
    target.pdfView = Utils.findRequiredViewAsType(source, R.id.pdfView, "field 'pdfView'", PDFView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    target.pdfView = null;
    target.progressBar = null;
  }
}
