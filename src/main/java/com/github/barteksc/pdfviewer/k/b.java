package com.github.barteksc.pdfviewer.k;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.IOException;

public class b implements a {

    private File file;

    public b(File file) {
        this.file = file;
    }

    @Override
    public com.shockwave.pdfium.a a(Context context, PdfiumCore core, String password) throws IOException {
        // Opens the file read-only and hands the descriptor and password to the core.
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        return core.h(pfd, password);
    }
}
