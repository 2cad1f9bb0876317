// Stand-in for android-pdf-viewer's OnPageErrorListener (not served): what PDFView reports when a page could not be rendered.
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
