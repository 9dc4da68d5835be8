/*
 * Drives the reader's navigation through the views a user would touch: the page buttons, the go to
 * page dialog, taps on the list, the back button, night mode, and the document view's own menu
 * when the toolbar is off. Each test starts the reader on the harness file, which has 5 pages, and
 * settles pending work before reading the page label or position.
 */
package app.pdfview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class NavigationTest extends ReaderHarness {

    @Test
    public void previousAndNextFollowThePageLabel() {
        try (ActivityController<PdfViewerActivity> controller = start(file, null)) {
            ViewerController viewer = controller.get().viewer;
            // On the first page, previous changes nothing and is disabled.
            viewer.previousButton.performClick();
            assertEquals(0, viewer.pdfView.getCurrentPage());
            assertFalse(viewer.previousButton.isEnabled());
            viewer.nextButton.performClick();
            // Two steps from index 0 reach index 2, shown as 3 / 5 and as the first visible item.
            viewer.nextButton.performClick();
            settle(controller.get());
            assertEquals("3 / 5", viewer.pageLabel.getText().toString());
            assertEquals(2, viewer.pdfView.layoutManager.findFirstVisibleItemPosition());
            // Three more clicks from index 2; the label stops at 5 / 5 and next turns off.
            for (int i = 0; i < 3; i++) {
                viewer.nextButton.performClick();
                settle(controller.get());
            }
            assertEquals("5 / 5", viewer.pageLabel.getText().toString());
            assertFalse(viewer.nextButton.isEnabled());
        }
    }

    @Test
    public void goToPageTakesOnlyAPageOfTheDocument() {
        try (ActivityController<PdfViewerActivity> controller = start(file, null)) {
            ViewerController viewer = controller.get().viewer;
            showMenu(viewer.menuButton);
            pick(1);
            // The dialog focuses its field when shown, so the focused view in its custom panel is
            // the field.
            EditText field = (EditText) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom).findFocus();
            // Empty text and a page beyond 5 are refused: an error is set and the page stays at
            // index 0.
            for (String refused : new String[]{"", "99"}) {
                field.setText(refused);
                field.onEditorAction(EditorInfo.IME_ACTION_GO);
                assertNotNull(field.getError());
                assertEquals(0, viewer.pdfView.getCurrentPage());
            }
            // A valid 4 closes the dialog and shows 4 / 5.
            field.setText("4");
            field.onEditorAction(EditorInfo.IME_ACTION_GO);
            settle(controller.get());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals("4 / 5", viewer.pageLabel.getText().toString());
        }
    }

    @Test
    public void tapTogglesBarsAndBackLeaves() {
        try (ActivityController<PdfViewerActivity> controller = start(file, null)) {
            ViewerController viewer = controller.get().viewer;
            // A single tap on the list hides both bars; a second tap shows them again.
            tap(viewer.pdfView.recyclerView, 200, 300);
            settle(controller.get());
            assertEquals(View.INVISIBLE, viewer.topBar.getVisibility());
            assertEquals(View.INVISIBLE, viewer.bottomBar.getVisibility());
            tap(viewer.pdfView.recyclerView, 200, 300);
            settle(controller.get());
            assertEquals(View.VISIBLE, viewer.topBar.getVisibility());
            // The back button finishes the activity.
            viewer.backButton.performClick();
            assertTrue(controller.get().isFinishing());
        }
    }

    @Test
    public void nightModeInvertsPagesFromEitherMenu() {
        try (ActivityController<PdfViewerActivity> controller = start(file, null)) {
            ViewerController viewer = controller.get().viewer;
            View page = viewer.pdfView.layoutManager.findViewByPosition(0);
            // A page starts white and turns black in night mode.
            assertEquals(0xFFFFFFFF, pixel(page));
            showMenu(viewer.menuButton);
            pick(2);
            assertTrue(viewer.pdfView.night);
            assertEquals(0xFF000000, pixel(page));
            // The bars switch to the dark surface colour as well.
            assertEquals(0xFF202124, ((android.graphics.drawable.ColorDrawable) viewer.topBar.getBackground()).getColor());
            // The menu entry shows night mode as checked, and picking it again turns night off.
            assertTrue(showMenu(viewer.menuButton).findItem(2).isChecked());
            pick(2);
            assertFalse(viewer.pdfView.night);
            assertEquals(0xFFFFFFFF, pixel(page));
        }
    }

    @Test
    public void optionsMenuOfTheDocumentView() {
        Bundle extras = new Bundle();
        // Without the toolbar, the document view's own menu on loadedView is the one to use.
        extras.putBoolean("showToolbar", false);
        extras.putBoolean("allowExport", false);
        try (ActivityController<PdfViewerActivity> controller = start(file, extras)) {
            PdfViewController pdfView = controller.get().viewer.pdfView;
            assertEquals(View.VISIBLE, pdfView.loadedView.getVisibility());
            Menu menu = showMenu(pdfView.loadedView);
            // That menu has 5 entries with ids of its own: 4 goes to the last page, 3 back to the
            // first, 5 turns night on and 2 opens an ItemPickerDialog.
            assertEquals(5, menu.size());
            assertEquals("Go to page", menu.findItem(1).getTitle().toString());
            pick(4);
            settle(controller.get());
            assertEquals(4, pdfView.getCurrentPage());
            showMenu(pdfView.loadedView);
            pick(3);
            settle(controller.get());
            assertEquals(0, pdfView.getCurrentPage());
            showMenu(pdfView.loadedView);
            pick(5);
            assertTrue(pdfView.night);
            showMenu(pdfView.loadedView);
            pick(2);
            assertTrue(ShadowDialog.getLatestDialog() instanceof ItemPickerDialog);
        }
    }

    // The colour in the middle of the page as drawn, 10 px from its left edge
    private static int pixel(View page) {
        Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(bitmap));
        return bitmap.getPixel(10, page.getHeight() / 2);
    }
}
