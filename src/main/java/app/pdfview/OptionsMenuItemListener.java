/*
 * Each item id maps to one call on the document view. The three export ids only choose which of
 * the view's file callbacks to run, and that choice is applied once, after the switch, with the
 * open document's file.
 */
package app.pdfview;

import android.view.MenuItem;
import android.widget.PopupMenu;

import kotlin.jvm.functions.Function1;

// Runs the item picked in the document view's own options menu (see OptionsButtonListener).
public final class OptionsMenuItemListener implements PopupMenu.OnMenuItemClickListener {

    public final PdfViewController pdfView;

    public OptionsMenuItemListener(PdfViewController pdfView) {
        this.pdfView = pdfView;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        PdfViewController pdfView = this.pdfView;
        Function1 export = null;
        switch (item.getItemId()) {
            case 1:
                pdfView.showGoToPage();
                break;
            case 2:
                pdfView.showBookmarks();
                break;
            case 3:
                pdfView.goToPage(0);
                break;
            case 4:
                // With no pages loaded this passes -1, which goToPage stores as the pending page,
                // meaning none.
                pdfView.goToPage(pdfView.pageCount - 1);
                break;
            case 5:
                pdfView.setNight(!pdfView.night);
                break;
            case 6:
                ZoomableRecyclerView.Companion.resetZoom(pdfView.recyclerView);
                break;
            case 7:
                export = pdfView.onShare;
                break;
            case 8:
                export = pdfView.onSave;
                break;
            case 9:
                export = pdfView.onPrint;
                break;
            // Unknown ids return false, leaving the click unhandled.
            default:
                return false;
        }
        // An export whose callback is unset, or with no file open, does nothing but still consumes
        // the click.
        if (export != null && pdfView.documentFile != null) {
            export.invoke(pdfView.documentFile);
        }
        return true;
    }
}
