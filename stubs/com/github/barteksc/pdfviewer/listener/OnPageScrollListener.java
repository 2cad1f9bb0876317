// Stand-in for android-pdf-viewer's OnPageScrollListener (not served): what PDFView reports when the view scrolled (positionOffset from 0 at the top to 1 at the end).
package com.github.barteksc.pdfviewer.listener;

public interface OnPageScrollListener {
    void onPageScrolled(int page, float positionOffset);
}
