// Stand-in for android-pdf-viewer's OnErrorListener (not served): what PDFView reports when the document could not be opened.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
