/*
 * A label over the document view that shows the current page number, counted from 1, and the page
 * count through R.string.pdf_page_label. The controller supplies the count through setPageCount
 * and each new page through setCurrentPage, which also slides the label down the parent's height
 * in proportion. With fast scroll on, a touch on the label maps the finger's height in the parent
 * to a page and drives goToPage.
 */
package app.pdfview;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

// Shows the current page and the page count at the side of the document; with fastScroll,
// dragging it moves through the document.
@SuppressLint("ViewConstructor")
public final class PageIndicator extends TextView {

    public final PdfViewController pdfView;
    private int pageCount;
    private int currentPage;

    public PageIndicator(PdfViewController pdfView) {
        super(pdfView.getContext());
        this.pdfView = pdfView;
        float density = getResources().getDisplayMetrics().density;
        setTextColor(Color.WHITE);
        setBackground(ViewerController.roundedBackground(12.0F * density, pdfView.options.getAccentColor()));
        setPadding(Math.round(10 * density), Math.round(4 * density), Math.round(10 * density), Math.round(4 * density));
        setVisibility(View.GONE);
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        // A count of 0, as while loading, hides the label.
        setVisibility(pageCount > 0 ? View.VISIBLE : View.GONE);
        setCurrentPage(pdfView.getCurrentPage());
    }

    public void setCurrentPage(int page) {
        currentPage = page;
        setText(getContext().getString(R.string.pdf_page_label, page + 1, pageCount));
        View parent = (View) getParent();
        if (parent != null && pageCount > 1) {
            // Moves down the side as the document is read
            setTranslationY((parent.getHeight() - getHeight()) * (float) page / (pageCount - 1));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View parent = (View) getParent();
        if (!pdfView.options.getFastScroll() || pageCount == 0 || parent == null || parent.getHeight() == 0) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // The finger's height along the side picks the page
            float y = getY() + event.getY();
            // The result is clamped to 0..pageCount-1; e.g. y 300 in a 1000 px parent with 20
            // pages gives page 6.
            int page = Math.min(pageCount - 1, Math.max(0, (int) (y / parent.getHeight() * pageCount)));
            if (page != currentPage) {
                pdfView.goToPage(page);
                setCurrentPage(page);
            }
        }
        return true;
    }
}
