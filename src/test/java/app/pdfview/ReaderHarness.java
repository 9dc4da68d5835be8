/*
 * Test helpers shared by the reader tests. They write small test documents with PDFBox, open a
 * file through an ACTION_VIEW intent, and settle by draining both the main looper and the
 * document's executor. Further helpers pick popup menu items and send taps. Tests either extend
 * the class, gaining a JUnit rule and a @Before that write five.pdf, or call its static methods
 * directly. Each helper that makes the app post work ends by settling or idling the main looper,
 * so the next assertion sees the result.
 */
package app.pdfview;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.RejectedExecutionException;

// Starts the reader Activity on a file as Android would, and lets it settle. The tests that extend
// it each get a fresh five-page document.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp")
abstract class ReaderHarness {

    /**
     * TemporaryFolder gives each test a new directory and deletes it afterwards, so documents
     * never carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    File file;

    /**
     * The fixed name five.pdf matters because PositionTest writes to the preferences file
     * pdfviewer_five.pdf.
     */
    @Before
    public void writePdf() throws Exception {
        file = writePdf(folder.newFile("five.pdf"), 5);
    }

    // A letter-size PDF whose pages show their number in large black text on a coloured band.
    static File writePdf(File file, int pages) throws IOException {
        // Pages are letter size, 612 by 792 points; the band covers the top 192 points from y 600,
        // in PDF coordinates whose origin is the bottom left.
        try (PDDocument document = new PDDocument()) {
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
            for (int i = 1; i <= pages; i++) {
                PDPage page = new PDPage(PDRectangle.LETTER);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    // The green component grows by 0.1 per page, from 0.5 on page 1 to 0.9 on page
                    // 5, so each page gets its own colour.
                    content.setNonStrokingColor(0.2F, 0.4F + 0.1F * i, 0.9F);
                    content.addRect(0, 600, 612, 192);
                    content.fill();
                    content.setNonStrokingColor(0.0F, 0.0F, 0.0F);
                    content.beginText();
                    content.setFont(font, 120);
                    // The number starts at x 220, y 300 in 120-point Helvetica Bold, roughly the
                    // middle of the page.
                    content.newLineAtOffset(220, 300);
                    content.showText(String.valueOf(i));
                    content.endText();
                }
            }
            // Saving to an existing path overwrites the file, which the retry test relies on to
            // make a missing document appear.
            document.save(file);
        }
        return file;
    }

    static ActivityController<PdfViewerActivity> start(File file, Bundle extras) {
        // Extras go into the same intent as the file URI, so the Activity reads both from the
        // intent it is started with.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        if (extras != null) {
            intent.putExtras(extras);
        }
        // setup runs create, start, resume and visible, so the first layout and the loading work
        // it posts begin here; settle then drains that work.
        ActivityController<PdfViewerActivity> controller = Robolectric.buildActivity(PdfViewerActivity.class, intent).setup();
        settle(controller.get());
        return controller;
    }

    // Runs the main looper and waits for the document's executor until both are quiet.
    static void settle(PdfViewerActivity activity) {
        // Six rounds let work pass back and forth between the threads: a job that ends on the
        // executor may post to the looper, which may queue more work. Waiting on an empty task
        // returns once the executor reaches it; for an executor that runs tasks one at a time in
        // order, that means all earlier tasks are done.
        for (int round = 0; round < 6; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            try {
                activity.viewer.pdfView.document.getExecutor().submit(() -> { }).get();
            } catch (RejectedExecutionException e) {
                return;
            } catch (Exception e) {
                // Any other failure, such as an interrupted wait or a failed empty task, ends the
                // test.
                throw new IllegalStateException(e);
            }
        }
        // One last idle delivers anything that the final executor round posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    // Clicks the button and returns the menu that it pops up.
    static Menu showMenu(View button) {
        button.performClick();
        // This relies on the click showing a PopupMenu synchronously; otherwise the latest popup
        // would be an older one or null.
        return ShadowPopupMenu.getLatestPopupMenu().getMenu();
    }

    // Picks the item of the menu popped up last.
    static void pick(int id) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly instead of clicking a view, so the item only has to
        // exist in the menu; findItem gives null for an unknown id, and that null is passed on as
        // it is.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    // A finger down and up at (x, y); a second one within the double-tap time makes a double tap.
    static void tap(View view, float x, float y) {
        // Both events share one down time, and the up comes 10 ms later, well inside the tap
        // timeout, so a gesture detector sees a single tap.
        long time = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        // recycle returns the events to the pool after dispatch, so they must not be used
        // afterwards.
        down.recycle();
        up.recycle();
        // Idling 100 ms lets delayed single-tap handling run, and two calls in a row still fall
        // inside the double-tap time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
