// Stand-in for android-pdf-viewer's com.github.barteksc.pdfviewer.PDFView (not served): the document's pages,
// rendered with the platform's PdfRenderer at the view's width, one under the other in a vertical scroll. It reports
// to the listeners given to its Configurator: the load with its page count, the page shown (the page at the top of
// the view; the last one at the end of the scroll), each scroll, a page that fails to render and a document that
// fails to open. PdfRenderer reads no document information: getDocumentMeta() answers an empty Meta.
package com.github.barteksc.pdfviewer;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.shockwave.pdfium.PdfDocument;

import java.io.File;

public class PDFView extends ScrollView {
    private final LinearLayout pages;
    private Configurator loaded;
    private int pageCount;
    private int currentPage;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public PdfDocument.Meta getDocumentMeta() {
        return new PdfDocument.Meta();
    }

    /** Brings the page (counted from 0, kept within the document) to the top of the view, as far as the scroll goes. */
    public void jumpTo(int page, boolean withAnimation) {
        if (pageCount == 0) return;
        int top = pages.getChildAt(Math.max(0, Math.min(page, pageCount - 1))).getTop();
        if (withAnimation) {
            ObjectAnimator.ofInt(this, "scrollY", top).setDuration(300).start();
        } else {
            setScrollY(top);
        }
    }

    private void render(Configurator config) {
        pages.removeAllViews();
        pageCount = 0;
        // The renderer owns the descriptor and closes it (also when it fails to open the document).
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(config.file, ParcelFileDescriptor.MODE_READ_ONLY))) {
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            int gap = Math.round(config.spacing * getResources().getDisplayMetrics().density);
            for (int i = 0; i < renderer.getPageCount(); i++) {
                ImageView view = new ImageView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width);
                params.topMargin = i > 0 ? gap : 0;
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()), Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    view.setImageBitmap(bitmap);
                    params.height = bitmap.getHeight();
                } catch (RuntimeException e) {
                    if (config.onPageError != null) config.onPageError.onPageError(i, e);
                }
                pages.addView(view, params);
            }
            pageCount = renderer.getPageCount();
        } catch (Exception e) {
            if (config.onError != null) config.onError.onError(e);
            return;
        }
        loaded = config;
        if (config.onLoad != null) config.onLoad.loadComplete(pageCount);
        currentPage = Math.max(0, Math.min(config.defaultPage, pageCount - 1));
        if (config.onPageChange != null) config.onPageChange.onPageChanged(currentPage, pageCount);
        // after the pages are laid out
        post(() -> jumpTo(config.defaultPage, false));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (loaded == null || pageCount == 0) return;
        int page = 0;
        if (!canScrollVertically(1)) {
            page = pageCount - 1;
        } else {
            while (page + 1 < pageCount && pages.getChildAt(page + 1).getTop() <= t) page++;
        }
        int range = pages.getHeight() - getHeight();
        if (loaded.onPageScroll != null) loaded.onPageScroll.onPageScrolled(page, range > 0 ? (float) t / range : 0f);
        if (page != currentPage) {
            currentPage = page;
            if (loaded.onPageChange != null) loaded.onPageChange.onPageChanged(page, pageCount);
        }
    }

    /** The document to show and the listeners to tell; load() shows it once the view is laid out. */
    public class Configurator {
        private final File file;
        private int defaultPage;
        private int spacing;
        private OnLoadCompleteListener onLoad;
        private OnPageErrorListener onPageError;
        private OnErrorListener onError;
        private OnPageChangeListener onPageChange;
        private OnPageScrollListener onPageScroll;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoad = listener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            this.onPageError = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            this.onError = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChange = listener;
            return this;
        }

        public Configurator onPageScroll(OnPageScrollListener listener) {
            this.onPageScroll = listener;
            return this;
        }

        /** PdfRenderer's display mode draws the annotations: there is nothing to switch. */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        /** The gap between pages, in dp. */
        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public void load() {
            post(() -> render(this));
        }
    }
}
