/*
 * Runs once a document has opened, unless the view was closed meanwhile. It stores the file and
 * page count on the view and merges the saved state into restoredState. It rebuilds the bookmark
 * set from preferences and picks the start page and night mode. It then shows the loaded views,
 * refreshes the adapter and positions the list immediately or after layout.
 */
package app.pdfview;

import android.content.SharedPreferences;
import android.util.SparseArray;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

// Applies a freshly opened document to the view: restores the saved state and bookmarks,
// picks the start page and positions the view on it.
public final class RestoreStateTask implements Runnable {

    public final PdfViewController pdfView;
    public final File file;
    public final int pageCount;
    /**
     * Saved state keyed by int. Key 0, when present, holds the zoom as a Double.
     */
    public final SparseArray currentProgress;

    public RestoreStateTask(PdfViewController pdfView, File file, int pageCount, SparseArray currentProgress) {
        this.pdfView = pdfView;
        this.file = file;
        this.pageCount = pageCount;
        this.currentProgress = currentProgress;
    }

    @Override
    public final void run() {
        PdfViewController pdfView = this.pdfView;
        if (!pdfView.document.getClosed()) {
            PdfReaderOptions settings = pdfView.options;
            TreeSet<Integer> bookmarkSet = pdfView.bookmarks;
            View panel = pdfView.recyclerView;
            DocumentPrefs documentPrefs = pdfView.documentPrefs;
            pdfView.documentFile = file;
            pdfView.pageCount = pageCount;

            int size = currentProgress.size();
            for (int i = 0; i < size; i++) {
                pdfView.restoredState.put(currentProgress.keyAt(i), currentProgress.valueAt(i));
            }
            Double zoom = (Double) currentProgress.get(0);
            // Without a saved zoom, the view keeps its existing initialZoom.
            pdfView.initialZoom = zoom != null ? zoom.doubleValue() : pdfView.initialZoom;

            // The set is cleared first, so bookmarks left over from a previous document do not
            // survive.
            bookmarkSet.clear();
            SharedPreferences prefs = documentPrefs.prefs;
            String bookmarks = null;
            if (prefs != null) {
                bookmarks = prefs.getString("bookmarks", null);
            }
            // Bookmarks are stored as a comma-separated string. For example, "3, x,12,3,40" with
            // 20 pages yields 3 and 12: "x" fails to parse, 40 is out of range and the second 3 is
            // dropped by distinct.
            List<String> parts = StringsKt.split(bookmarks == null ? "" : bookmarks, new char[]{','}, false, 0);
            ArrayList<Integer> parsed = new ArrayList<>();
            for (String b : parts) {
                Integer bookmark = StringsKt.toIntOrNull(StringsKt.trim(b).toString());
                if (bookmark != null) {
                    parsed.add(bookmark);
                }
            }
            ArrayList<Integer> inRange = new ArrayList<>();
            for (Integer bookmark : parsed) {
                if (bookmark >= 0 && bookmark < pageCount) {
                    inRange.add(bookmark);
                }
            }
            CollectionsKt.addAll(bookmarkSet, CollectionsKt.sorted(CollectionsKt.distinct(inRange)));

            Pair<Integer, Float> page;
            // The start page is chosen in order: a pending page request, then the remembered page
            // if rememberPage is on and one was saved, then the configured startPage. startPage
            // counts from 1, so 1 becomes index 0.
            if (pdfView.pendingPage >= 0) {
                page = new Pair<>(pdfView.pendingPage, pdfView.pendingPageFraction);
            } else {
                if (settings.rememberPage && prefs != null && prefs.contains("page")) {
                    page = new Pair<>(prefs.getInt("page", 0), prefs.getFloat("pageFraction", 0.0F));
                } else {
                    page = new Pair<>(settings.startPage - 1, 0.0F);
                }
            }
            int startPage = page.getFirst();
            float startPageFraction = page.getSecond();
            Boolean night = pdfView.pendingNight;
            if (night != null) {
                // setNight is only called when the requested mode differs from the current one.
                if (night != pdfView.night) {
                    pdfView.setNight(night);
                }
            }

            pdfView.statusPanel.setVisibility(View.GONE);
            View loadedView = pdfView.loadedView;
            if (loadedView != null) {
                loadedView.setVisibility(View.VISIBLE);
            }
            PageIndicator pageIndicator = pdfView.pageIndicator;
            if (pageIndicator != null) {
                pageIndicator.setPageCount(pageCount);
            }
            // The adapter is refreshed after pageCount is set, so the list sees the new number of
            // pages.
            pdfView.adapter.notifyDataSetChanged();

            // The page is clamped to a valid index. For example, a saved page 50 with 20 pages
            // becomes 19, and an index of -1 becomes 0.
            int safeStartPage = RangesKt.coerceIn(startPage, 0, pageCount - 1);
            // Position right away once laid out, otherwise after the next layout pass
            if (panel.getWidth() > 0) {
                pdfView.restorePosition(startPageFraction, safeStartPage);
            } else {
                panel.addOnLayoutChangeListener(new LayoutChangeListener(pdfView, safeStartPage, startPageFraction));
            }
            // The posted task runs on the panel's thread after the work above, including any
            // immediate positioning.
            panel.post(new PostLayoutTask(pdfView, 0));
        }
    }
}
