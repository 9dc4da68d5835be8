/*
 * Checks double-tap zoom on the five-page document. A double tap zooms to 2.5 and makes the first
 * page render a sharper detail bitmap for part of it. A second double tap resets the zoom to 1 and
 * drops that detail. The zoom survives recreating the Activity, and menu item 6 resets it. With
 * the zoomEnabled extra set to false, a double tap leaves the zoom at 1.
 */
package app.pdfview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class ZoomTest extends ReaderHarness {

    /**
     * Two taps at the same point, each followed by a 100 ms idle, fall inside the double-tap time;
     * settle then lets the detail render finish.
     */
    private static void doubleTap(ActivityController<PdfViewerActivity> controller) {
        ZoomableRecyclerView list = controller.get().viewer.pdfView.recyclerView;
        tap(list, 100, 200);
        tap(list, 100, 200);
        settle(controller.get());
    }

    private static PageView firstPage(ActivityController<PdfViewerActivity> controller) {
        return (PageView) controller.get().viewer.pdfView.layoutManager.findViewByPosition(0);
    }

    @Test
    public void doubleTapZoomsWithSharpDetailAndResetReturns() {
        Bundle extras = new Bundle();
        extras.putBoolean("showToolbar", false);
        try (ActivityController<PdfViewerActivity> controller = start(file, extras)) {
            doubleTap(controller);
            assertEquals(2.5F, controller.get().viewer.pdfView.recyclerView.getZoom(), 0.001F);
            Bitmap detail = firstPage(controller).getDetail();
            assertNotNull(detail);
            assertEquals(2.5F, firstPage(controller).getDetailZoom(), 0.001F);
            // The detail bitmap is its box scaled by the zoom, so a box 200 pixels wide gives a
            // bitmap 500 pixels wide at 2.5.
            assertEquals(Math.round(firstPage(controller).getDetailBox().width() * 2.5F), detail.getWidth());

            doubleTap(controller);
            assertEquals(1.0F, controller.get().viewer.pdfView.recyclerView.getZoom(), 0.001F);
            assertNull(firstPage(controller).getDetail());

            doubleTap(controller);
            // recreate destroys the Activity and builds a new one, so a zoom of 2.5 must be
            // restored into it; pdfView is read again because the old one belongs to the destroyed
            // Activity.
            controller.recreate();
            settle(controller.get());
            PdfViewController pdfView = controller.get().viewer.pdfView;
            assertEquals(2.5F, pdfView.recyclerView.getZoom(), 0.001F);
            // Clicking loadedView pops up the menu whose item 6 this test expects to reset the
            // zoom and drop the detail.
            showMenu(pdfView.loadedView);
            pick(6);
            settle(controller.get());
            assertEquals(1.0F, pdfView.recyclerView.getZoom(), 0.001F);
            assertNull(firstPage(controller).getDetail());
        }
    }

    @Test
    public void zoomOffLeavesDoubleTapAlone() {
        Bundle extras = new Bundle();
        extras.putBoolean("zoomEnabled", false);
        try (ActivityController<PdfViewerActivity> controller = start(file, extras)) {
            doubleTap(controller);
            assertEquals(1.0F, controller.get().viewer.pdfView.recyclerView.getZoom(), 0.001F);
            assertNull(firstPage(controller).getDetail());
        }
    }
}
