/*
 * Runs the reader on any PDF outside the test suite. It takes the file and the output path from
 * system properties, and ReaderHarness starts and settles the Activity. It then prints the title
 * and either the error message or the page label, draws the decor view into a bitmap and saves
 * that bitmap as a PNG.
 */
package app.pdfview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

// The start: `mvn -q test -Dtest=ReaderLauncher -Dpdf=FILE [-Dpng=OUT.png]` builds the reader
// Activity on FILE as Android would, prints what the screen shows and saves a PNG of the window.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp")
public class ReaderLauncher {

    @Test
    public void start() throws IOException {
        // Relative paths resolve against the working directory; a missing file shows the error
        // card instead of failing the run.
        File file = new File(System.getProperty("pdf", "document.pdf")).getAbsoluteFile();
        File png = new File(System.getProperty("png", "target/reader.png")).getAbsoluteFile();
        try (ActivityController<PdfViewerActivity> controller = ReaderHarness.start(file, null)) {
            ViewerController viewer = controller.get().viewer;
            System.out.println("title: " + viewer.titleView.getText());
            // errorCard is set only when loading failed, so it decides whether the error message
            // or the page label is printed.
            if (viewer.errorCard != null) {
                System.out.println("error: " + controller.get().getString(R.string.pdf_error_message));
            } else {
                System.out.println("page: " + viewer.pageLabel.getText());
            }
            View window = controller.get().getWindow().getDecorView();
            // The bitmap takes the decor view's size after layout; a zero width or height would
            // make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value of 100 has no effect; the folder of the
                // output path must already exist, or FileOutputStream throws.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + png);
        }
    }
}
