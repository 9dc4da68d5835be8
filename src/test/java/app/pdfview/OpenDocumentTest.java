/*
 * Checks what the reader shows when it opens a file. A readable three-page PDF gives its file name
 * as the title, a label for the first page, a hidden spinner, no error card and a drawn first
 * page. A missing file gives the error card instead, and its Retry button keeps failing until the
 * file exists, after which it loads the document. Both tests open the file through
 * ReaderHarness.start, which settles the main looper and the document executor before any
 * assertion runs.
 */
package app.pdfview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * Runs under Robolectric on a fixed 400 by 700 dp screen, the same qualifiers ReaderHarness uses,
 * so the layout matches the other tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp")
public class OpenDocumentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void opensPdfAndDrawsFirstPage() throws Exception {
        File file = ReaderHarness.writePdf(folder.newFile("three.pdf"), 3);
        try (ActivityController<PdfViewerActivity> controller = ReaderHarness.start(file, null)) {
            ViewerController viewer = controller.get().viewer;
            assertEquals("three.pdf", viewer.titleView.getText().toString());
            assertEquals("1 / 3", viewer.pageLabel.getText().toString());
            assertEquals(View.GONE, viewer.loadingIndicator.getVisibility());
            assertNull(viewer.errorCard);
            // findViewHolderForAdapterPosition returns null for an item that is not laid out, so a
            // NullPointerException here means the first page was never bound.
            PdfViewController.PageHolder first = (PdfViewController.PageHolder)
                    viewer.pdfView.recyclerView.findViewHolderForAdapterPosition(0);
            assertNotNull(first.pageView.getBitmap());
        }
    }

    @Test
    public void fileThatCannotBeOpenedShowsErrorAndRetryOpensIt() throws Exception {
        // The file is only named and never created, so opening fails; the retry step later writes
        // a PDF to this same path.
        File file = new File(folder.getRoot(), "later.pdf");
        try (ActivityController<PdfViewerActivity> controller = ReaderHarness.start(file, null)) {
            ViewerController viewer = controller.get().viewer;
            assertEquals("Cannot open document", viewer.titleView.getText().toString());
            // The list is made INVISIBLE rather than GONE, so it keeps its layout space while the
            // card is shown.
            assertEquals(View.INVISIBLE, viewer.pdfView.getVisibility());
            ViewGroup card = (ViewGroup) viewer.errorCard;
            // The card's children are read by index, with 1 as the message text and 2 as the Retry
            // button, so changing the card's child order breaks these casts.
            assertEquals(controller.get().getString(R.string.pdf_error_message), ((TextView) card.getChildAt(1)).getText().toString());
            Button retry = (Button) card.getChildAt(2);
            assertEquals("Retry", retry.getText().toString());

            // This first retry happens while the file is still missing, so a card must still be
            // present afterwards.
            retry.performClick();
            ReaderHarness.settle(controller.get());
            assertNotNull(viewer.errorCard);

            // Writing two pages to the same path lets the next retry succeed; the card is looked
            // up again because the retry may have replaced it.
            ReaderHarness.writePdf(file, 2);
            ((Button) ((ViewGroup) viewer.errorCard).getChildAt(2)).performClick();
            ReaderHarness.settle(controller.get());
            assertNull(viewer.errorCard);
            assertTrue(viewer.loaded);
            assertEquals("1 / 2", viewer.pageLabel.getText().toString());
        }
    }
}
