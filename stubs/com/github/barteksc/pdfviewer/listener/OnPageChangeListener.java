// Stand-in for android-pdf-viewer's OnPageChangeListener (not served): what PDFView reports when the page shown changed (page counts from 0).
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
