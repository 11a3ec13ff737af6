/*
 * Stand-in for pdfium (com.shockwave.pdfium), the native PDF renderer that the pdf viewer calls.
 * Only the members the viewer calls: page count and page sizes are read from the document with
 * Apache PDFBox; pages render as plain white bitmaps and no links or table of contents are found.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PdfiumCore {

    public PdfiumCore(Context context) {
    }

    /** Reads the whole file and closes the descriptor, which the core owns from here on. */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fd)) {
            return newDocument(in.readAllBytes(), password);
        }
    }

    public PdfDocument newDocument(byte[] data, String password) throws IOException {
        try (PDDocument pdf = PDDocument.load(data, password == null ? "" : password)) {
            Size[] sizes = new Size[pdf.getNumberOfPages()];
            for (int i = 0; i < sizes.length; i++) {
                PDRectangle box = pdf.getPage(i).getMediaBox();
                sizes[i] = new Size(Math.round(box.getWidth()), Math.round(box.getHeight()));
            }
            return new PdfDocument(sizes);
        }
    }

    public int getPageCount(PdfDocument doc) {
        return doc.pageSizes.length;
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        return pageIndex;
    }

    public Size getPageSize(PdfDocument doc, int index) {
        return doc.pageSizes[index];
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        bitmap.eraseColor(Color.WHITE);
    }

    public void closeDocument(PdfDocument doc) {
    }

    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        return new PdfDocument.Meta();
    }

    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        return new ArrayList<>();
    }

    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        return new ArrayList<>();
    }

    /** Maps a rectangle in page points (origin bottom left) onto the drawn page area. */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX,
                                 int sizeY, int rotate, RectF coords) {
        Size page = doc.pageSizes[pageIndex];
        float scaleX = (float) sizeX / page.getWidth();
        float scaleY = (float) sizeY / page.getHeight();
        return new RectF(startX + coords.left * scaleX, startY + (page.getHeight() - coords.top) * scaleY,
                startX + coords.right * scaleX, startY + (page.getHeight() - coords.bottom) * scaleY);
    }
}
