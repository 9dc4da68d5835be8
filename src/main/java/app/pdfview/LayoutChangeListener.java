/*
 * Waits for the list's first layout with a real width, then scrolls the document to the stored
 * page and fraction, once.
 */
package app.pdfview;

import android.view.View;

// Positions the document once the list has been laid out, then removes itself.
public final class LayoutChangeListener implements View.OnLayoutChangeListener {

    public final PdfViewController pdfView;
    public final int page;
    public final float pageFraction;

    public LayoutChangeListener(PdfViewController pdfView, int page, float pageFraction) {
        this.pdfView = pdfView;
        this.page = page;
        this.pageFraction = pageFraction;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Zero-width passes are skipped because restorePosition sizes the offset from the list;
        // removing the listener first keeps the restore to a single call.
        if (v.getWidth() > 0) {
            v.removeOnLayoutChangeListener(this);
            pdfView.restorePosition(pageFraction, page);
        }
    }
}
