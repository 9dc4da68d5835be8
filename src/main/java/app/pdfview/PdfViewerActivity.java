/*
 * Turns the intent's data path into a file, builds the reader view from the extras, and wires the
 * document view's share, save and print callbacks to system intents and the print service before
 * opening the file. Zoom survives recreation through the saved state and is handed to the open
 * call in a progress array under key 0. Saving takes two steps: the document-creation picker is
 * started, then onActivityResult copies the file into the picked place. onStop stores the reading
 * position and onDestroy closes the document view.
 */
package app.pdfview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintManager;
import android.util.Log;
import android.util.SparseArray;

import androidx.activity.ComponentActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.Unit;

// The start: shows the PDF file of the intent's data in the reader, with PdfReaderOptions from
// the intent's extras (named as its fields), and is the host of share, save and print.
public final class PdfViewerActivity extends ComponentActivity {

    /**
     * Request code of the save picker; onActivityResult copies only when a result carries it.
     */
    public static final int REQUEST_SAVE = 1;
    public static final String FILE_AUTHORITY = "app.pdfview.files";

    /**
     * Kept for retries and as the source of every saved copy.
     */
    public File file;
    public ViewerController viewer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        file = new File(data == null || data.getPath() == null ? "" : data.getPath());
        viewer = new ViewerController(this, readOptions(getIntent().getExtras(), file));
        PdfViewController pdfView = viewer.pdfView;
        // All three callbacks are set, so showMenu offers each export entry whenever export is
        // allowed and a document file exists.
        pdfView.onShare = document -> {
            share(document);
            return Unit.INSTANCE;
        };
        pdfView.onSave = document -> {
            startActivityForResult(new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("application/pdf").putExtra(Intent.EXTRA_TITLE, document.getName()), REQUEST_SAVE);
            return Unit.INSTANCE;
        };
        pdfView.onPrint = document -> {
            PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
            printManager.print(document.getName(), new FilePrintAdapter(document), null);
            return Unit.INSTANCE;
        };
        // Retry reopens with an empty progress array, so a restored zoom is not applied again.
        viewer.onRetry = () -> {
            viewer.open(file, new SparseArray<>());
            return Unit.INSTANCE;
        };
        setContentView(viewer);
        // The zoom of the Activity that this one replaces
        SparseArray<Object> progress = new SparseArray<>();
        // Only a state written by onSaveInstanceState has the zoom key; a fresh start opens with
        // no entries.
        if (savedInstanceState != null && savedInstanceState.containsKey("zoom")) {
            progress.put(0, savedInstanceState.getDouble("zoom"));
        }
        viewer.open(file, progress);
    }

    /**
     * Missing extras count as an empty bundle, so every option takes the default given here; the
     * title defaults to the file's name, e.g. report.pdf for a file of that name.
     */
    public static PdfReaderOptions readOptions(Bundle extras, File file) {
        Bundle e = extras != null ? extras : Bundle.EMPTY;
        return new PdfReaderOptions(
                e.getString("scrollMode", "vertical"),
                e.getString("nightMode", "off"),
                e.getString("colorMode", "light"),
                e.getBoolean("rememberPage", true),
                e.getBoolean("showToolbar", true),
                e.getBoolean("showPageIndicator", true),
                e.getBoolean("fastScroll", true),
                e.getBoolean("zoomEnabled", true),
                e.getBoolean("bookmarks", true),
                e.getBoolean("allowExport", true),
                e.getInt("startPage", 1),
                e.getInt("accentColor", 0xFF1A73E8),
                e.getString("title", file.getName()));
    }

    private void share(File document) {
        // The file must lie under a path declared for this authority's provider, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(this, FILE_AUTHORITY, document);
        // The read grant lets the receiving app open the content URI.
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(send, getString(R.string.pdf_share)));
    }

    // The place picked for Save gets a copy of the document.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without a URI leaves nothing to copy.
        if (requestCode == REQUEST_SAVE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (OutputStream out = getContentResolver().openOutputStream(data.getData())) {
                copy(file, out);
            } catch (IOException e) {
                // A failed copy is only logged; the user sees no message.
                Log.w("PdfViewerActivity", "Cannot save " + file, e);
            }
        }
    }

    /**
     * Streams the whole source into out in 64 KiB chunks; the source is closed here, while out
     * stays with the caller.
     */
    public static void copy(File source, OutputStream out) throws IOException {
        try (InputStream in = new FileInputStream(source)) {
            byte[] buffer = new byte[65536];
            for (int read; (read = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, read);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as a double under the key that onCreate reads back into progress.
        outState.putDouble("zoom", viewer.pdfView.recyclerView.getZoom());
    }

    @Override
    protected void onStop() {
        super.onStop();
        viewer.pdfView.savePosition();
    }

    @Override
    protected void onDestroy() {
        // The document view is closed before the activity's own teardown runs.
        viewer.pdfView.close();
        super.onDestroy();
    }
}
