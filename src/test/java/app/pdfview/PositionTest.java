/*
 * Checks what the reader keeps for a document across new Activities on the same five-page file. It
 * covers bookmarks stored in shared preferences and the scroll position, and how the rememberPage
 * and startPage extras and a goToPage call made during loading override the saved position. State
 * is only read back through a freshly started Activity, so it must outlive the one that set it.
 * Pages passed to goToPage and held in bookmarks are zero-based, while page labels and bookmark
 * rows count from one.
 */
package app.pdfview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Bundle;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * Extending ReaderHarness gives each test a new five.pdf; the name stays fixed, which is why the
 * preferences named after it carry over between the Activities of one test.
 */
public class PositionTest extends ReaderHarness {

    // Shows the bookmarks of the page and picks a row: 0 adds or removes it, the others open one.
    private static ItemPickerDialog pickBookmark(ActivityController<PdfViewerActivity> controller, int page, int row) {
        PdfViewController pdfView = controller.get().viewer.pdfView;
        pdfView.goToPage(page);
        settle(controller.get());
        pdfView.showBookmarks();
        ItemPickerDialog dialog = (ItemPickerDialog) ShadowDialog.getLatestDialog();
        dialog.list.getChildAt(row).performClick();
        settle(controller.get());
        return dialog;
    }

    @Test
    public void bookmarksAreKeptPerDocument() {
        try (ActivityController<PdfViewerActivity> controller = start(file, null)) {
            // Bookmarks zero-based pages 1 and 3, which the user sees as pages 2 and 4.
            pickBookmark(controller, 1, 0);
            pickBookmark(controller, 3, 0);
        }
        try (ActivityController<PdfViewerActivity> controller = start(file, null)) {
            // List.copyOf keeps the collection's iteration order, so this comparison depends on
            // that order as well as on the contents.
            assertEquals(List.of(1, 3), List.copyOf(controller.get().viewer.pdfView.bookmarks));
            // From page 0, row 2 opens the second bookmark, page 3; the dialog labels it Page 4,
            // closes after the pick and moves the reader to that page.
            ItemPickerDialog dialog = pickBookmark(controller, 0, 2);
            assertEquals("Page 4", ((TextView) dialog.list.getChildAt(2)).getText().toString());
            assertFalse(dialog.isShowing());
            assertEquals(3, controller.get().viewer.pdfView.getCurrentPage());
            // Row 0 on page 1, which is already bookmarked, removes that bookmark and leaves only
            // 3.
            pickBookmark(controller, 1, 0);
        }
        try (ActivityController<PdfViewerActivity> controller = start(file, null)) {
            assertEquals(List.of(3), List.copyOf(controller.get().viewer.pdfView.bookmarks));
        }
        // Writes the saved value directly into the preferences file named after the document: a
        // non-numeric entry and page 9, which is past the five pages, are both dropped on load,
        // leaving only 1.
        RuntimeEnvironment.getApplication().getSharedPreferences("pdfviewer_five.pdf", 0)
                .edit().putString("bookmarks", "1,x,9").commit();
        try (ActivityController<PdfViewerActivity> controller = start(file, null)) {
            assertEquals(List.of(1), List.copyOf(controller.get().viewer.pdfView.bookmarks));
        }
    }

    @Test
    public void positionIsRememberedOrStartPageUsed() {
        try (ActivityController<PdfViewerActivity> controller = start(file, null)) {
            PdfViewController pdfView = controller.get().viewer.pdfView;
            int pageHeight = pdfView.layoutManager.findViewByPosition(0).getHeight();
            // Scrolls two and a half page heights, so page 2 is first on screen with half of it
            // scrolled off the top.
            pdfView.recyclerView.scrollBy(0, pageHeight * 2 + pageHeight / 2);
        }
        try (ActivityController<PdfViewerActivity> controller = start(file, null)) {
            PdfViewController pdfView = controller.get().viewer.pdfView;
            assertEquals(2, pdfView.layoutManager.findFirstVisibleItemPosition());
            int pageHeight = pdfView.layoutManager.findViewByPosition(2).getHeight();
            // Expects page 2's top to be half a page above the top padding, within 2 pixels, so
            // the offset inside the page is restored and not only the page index.
            assertEquals(pdfView.recyclerView.getPaddingTop() - pageHeight / 2,
                    pdfView.layoutManager.findViewByPosition(2).getTop(), 2);
            assertEquals("3 / 5", controller.get().viewer.pageLabel.getText().toString());
        }
        // With rememberPage false the saved position is ignored, and startPage 2 counts from one,
        // so the reader opens zero-based page 1.
        Bundle extras = new Bundle();
        extras.putBoolean("rememberPage", false);
        extras.putInt("startPage", 2);
        try (ActivityController<PdfViewerActivity> controller = start(file, extras)) {
            assertEquals(1, controller.get().viewer.pdfView.getCurrentPage());
        }
        // A page asked for while loading wins over the saved one
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.fromFile(file));
        // No settle runs after setup, so goToPage(4) is called while the document is still loading
        // and is held in pendingPage; once settled it has been applied and pendingPage is back to
        // -1.
        try (ActivityController<PdfViewerActivity> controller = Robolectric.buildActivity(PdfViewerActivity.class, intent).setup()) {
            controller.get().viewer.pdfView.goToPage(4);
            settle(controller.get());
            assertEquals(4, controller.get().viewer.pdfView.getCurrentPage());
            assertEquals(-1, controller.get().viewer.pdfView.pendingPage);
        }
    }
}
