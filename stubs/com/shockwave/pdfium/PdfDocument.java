/*
 * Stand-in for pdfium's document handle (see PdfiumCore): the page sizes read when it was opened.
 */
package com.shockwave.pdfium;

import android.graphics.RectF;

import com.shockwave.pdfium.util.Size;

public class PdfDocument {

    public static class Meta {
    }

    public static class Bookmark {
    }

    public static class Link {
        RectF bounds;
        Integer destPageIdx;
        String uri;

        public RectF getBounds() {
            return bounds;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }
    }

    final Size[] pageSizes;

    PdfDocument(Size[] pageSizes) {
        this.pageSizes = pageSizes;
    }
}
