// Stand-in for android-pdf-viewer's OnLoadCompleteListener (not served): what PDFView reports when the document is loaded, with its number of pages.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
