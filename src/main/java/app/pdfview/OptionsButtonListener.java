/*
 * Click listener that builds a popup options menu anchored to the given button and shows it. The
 * menu is themed dark or light from the page view's darkTheme flag. Its items depend on the
 * current document state, and the chosen item is handed to OptionsMenuItemListener.
 */
package app.pdfview;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;

public final class OptionsButtonListener implements View.OnClickListener {

    public final PdfViewController pdfView;
    public final ImageButton button;

    public OptionsButtonListener(PdfViewController pdfView, ImageButton button) {
        this.pdfView = pdfView;
        this.button = button;
    }

    @Override
    public final void onClick(View view) {
        PdfViewController pdfView = this.pdfView;
        PdfReaderOptions o = pdfView.options;
        // pageCount is 0 when no document pages are set, and then no menu is shown.
        if (pdfView.pageCount == 0) {
            return;
        }
        // Wrapping the context in a Material theme makes the popup follow the view's darkTheme
        // flag instead of the host's theme.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(pdfView.getContext(),
                pdfView.darkTheme ? android.R.style.Theme_Material : android.R.style.Theme_Material_Light);
        PopupMenu menu = new PopupMenu(wrapper, button);
        // Item ids 1 to 9 are what the menu listener acts on. The order argument keeps items in
        // this sequence even when optional ones are left out.
        menu.getMenu().add(0, 1, 0, R.string.pdf_go_to_page);
        if (o.bookmarks) {
            menu.getMenu().add(0, 2, 1, R.string.pdf_bookmarks);
        }
        menu.getMenu().add(0, 3, 2, R.string.pdf_first_page);
        menu.getMenu().add(0, 4, 3, R.string.pdf_last_page);
        // The night mode item is checkable and shows the current night state as its check mark.
        menu.getMenu().add(0, 5, 4, R.string.pdf_night_mode).setCheckable(true).setChecked(pdfView.night);
        if (pdfView.recyclerView.isZoomed()) {
            menu.getMenu().add(0, 6, 5, R.string.pdf_reset_zoom);
        }
        // Share, save and print go in group 1. They only appear when export is allowed, a file is
        // loaded and the matching callback is set.
        if (o.allowExport && pdfView.documentFile != null) {
            if (pdfView.onShare != null) {
                menu.getMenu().add(1, 7, 6, R.string.pdf_share);
            }
            if (pdfView.onSave != null) {
                menu.getMenu().add(1, 8, 7, R.string.pdf_save);
            }
            if (pdfView.onPrint != null) {
                menu.getMenu().add(1, 9, 8, R.string.pdf_print);
            }
        }
        menu.setOnMenuItemClickListener(new OptionsMenuItemListener(pdfView));
        menu.show();
    }
}
