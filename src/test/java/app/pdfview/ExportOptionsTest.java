/*
 * Runs the reader through ReaderHarness and checks the export menu entries and the reader options
 * taken from extras. The first test drives share, save and print in turn through the toolbar menu.
 * The second starts the reader twice with different extras and checks the view state each one
 * yields.
 */
package app.pdfview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

public class ExportOptionsTest extends ReaderHarness {

    @Test
    public void shareSaveAndPrintTheDocument() throws Exception {
        try (ActivityController<PdfViewerActivity> controller = start(file, null)) {
            PdfViewerActivity activity = controller.get();
            showMenu(activity.viewer.menuButton);
            // Item 4 is share: the started activity is a chooser wrapping the send intent.
            pick(4);
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("application/pdf", send.getType());
            assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // FileProvider hands out a content URI, not a file path.
            assertEquals("content", stream.getScheme());

            showMenu(activity.viewer.menuButton);
            // Item 5 starts the create-document picker; its result is fed back by hand with a file
            // URI as the picked place.
            pick(5);
            Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
            File target = folder.newFile("copy.pdf");
            shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
            // onActivityResult copied the document there, so both files must hold the same bytes.
            assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(target.toPath()));

            // Print hands the PrintManager an adapter that writes the file's bytes
            showMenu(activity.viewer.menuButton);
            pick(6);
            File printed = folder.newFile("printed.pdf");
            try (ParcelFileDescriptor out = ParcelFileDescriptor.open(printed, ParcelFileDescriptor.MODE_WRITE_ONLY)) {
                // The adapter is built directly on the document and asked to write all pages into
                // printed.
                new FilePrintAdapter(file).onWrite(new PageRange[]{PageRange.ALL_PAGES}, out, new CancellationSignal(),
                        new PrintDocumentAdapter.WriteResultCallback() { });
            }
            assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(printed.toPath()));
        }
    }

    @Test
    public void readerOptionsTakeEffect() {
        // Each extra overrides one default of readOptions; the rest keep theirs.
        Bundle extras = new Bundle();
        extras.putString("scrollMode", "horizontal");
        extras.putString("nightMode", "on");
        extras.putString("colorMode", "dark");
        extras.putBoolean("showPageIndicator", false);
        extras.putBoolean("allowExport", false);
        extras.putString("title", "Report");
        try (ActivityController<PdfViewerActivity> controller = start(file, extras)) {
            ViewerController viewer = controller.get().viewer;
            // horizontal turns the list sideways, nightMode on sets night, colorMode dark sets the
            // dark theme, and a hidden page indicator is never built.
            assertEquals(RecyclerView.HORIZONTAL, viewer.pdfView.layoutManager.getOrientation());
            assertTrue(viewer.pdfView.night);
            assertTrue(viewer.pdfView.darkTheme);
            assertNull(viewer.pdfView.pageIndicator);
            assertEquals("Report", viewer.titleView.getText().toString());
            // With export off, the share entry is missing from the toolbar menu.
            assertNull(showMenu(viewer.menuButton).findItem(4));
        }
        extras = new Bundle();
        extras.putString("scrollMode", "paged");
        extras.putInt("accentColor", 0xFF00AA00);
        try (ActivityController<PdfViewerActivity> controller = start(file, extras)) {
            PdfViewController pdfView = controller.get().viewer.pdfView;
            // Paged mode drops continuous scrolling and sizes each page to the list's height
            // inside its padding.
            assertFalse(pdfView.recyclerView.getContinuous());
            RecyclerView list = pdfView.recyclerView;
            assertEquals(list.getHeight() - list.getPaddingTop() - list.getPaddingBottom(),
                    pdfView.layoutManager.findViewByPosition(0).getHeight());
            // On the first page next is enabled, so it carries the accent colour.
            assertEquals(0xFF00AA00, controller.get().viewer.nextButton.getImageTintList().getDefaultColor());
            // Dragging the page indicator to the bottom of the side goes to the last page
            PageIndicator indicator = pdfView.pageIndicator;
            long time = SystemClock.uptimeMillis();
            indicator.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 5, 5, 0));
            indicator.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 5, pdfView.getHeight() - 1, 0));
            settle(controller.get());
            // The reader's file has 5 pages, so the last index is 4 and the indicator reads 5 / 5.
            assertEquals(4, pdfView.getCurrentPage());
            assertEquals("5 / 5", indicator.getText().toString());
        }
    }
}
