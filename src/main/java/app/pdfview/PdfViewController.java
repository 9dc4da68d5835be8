/*
 * Builds and drives a list of PDF pages on top of the platform PdfRenderer. open resets the state
 * and loads the file on the document's executor, measuring every page's height-to-width scale. The
 * results come back through the document's handler, where RestoreStateTask or TileRenderTask takes
 * over. The adapter binds pages to PageHolders and submits background renders for PageBitmapTask
 * to apply, with each holder's generation counter discarding stale work. close marks the document
 * closed before releasing the renderer.
 */
package app.pdfview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.concurrent.Future;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

// The document view: the pages of one PDF in a zoomable list, its loading and error status, the
// page indicator and, without a toolbar, its own options button.
@SuppressLint("ViewConstructor")
public final class PdfViewController extends FrameLayout {

    private static final String TAG = "PdfDocumentView";

    public final ComponentActivity activity;
    public final PdfReaderOptions options;
    /**
     * Replaced on each open; its closed flag is what queued renders and PageBitmapTask check
     * before they touch the renderer or a view.
     */
    public PdfDocument document;
    public File documentFile;
    public DocumentPrefs documentPrefs;
    public int pageCount;
    /**
     * Zero-based page indices kept sorted, so the bookmarks dialog lists them in page order and
     * the saved string is ordered.
     */
    public final TreeSet<Integer> bookmarks = new TreeSet<>();
    public final SparseArray<Object> restoredState = new SparseArray<>();
    public double initialZoom = 1.0;
    // A page asked for before the document is loaded; -1 for none.
    public int pendingPage = -1;
    public float pendingPageFraction;
    public Boolean pendingNight;
    public boolean night;
    public final boolean darkTheme;
    // Each page takes the whole view (horizontal and paged modes) instead of its own height.
    public final boolean fixedHeight;
    /**
     * Maps a page index to height over width. It is filled at open from every page, updated by
     * PageBitmapTask, and read to size items before they are drawn.
     */
    public final HashMap<Integer, Double> scaleCache = new HashMap<>();
    /**
     * Every holder the adapter creates is added here, so close and setNight also reach holders
     * that are not currently attached.
     */
    public final ArrayList<PageHolder> pageHolders = new ArrayList<>();
    public final RecyclerView.Adapter<PageHolder> adapter = new PageAdapter();
    public final ZoomableRecyclerView recyclerView;
    public final LinearLayoutManager layoutManager;
    public final LinearLayout statusPanel;
    public final ProgressBar progressBar;
    public final TextView statusText;
    public final View loadedView;
    public final PageIndicator pageIndicator;
    public Function0<Unit> onLoaded = new NoOpPdfAction();
    public Function0<Unit> onError = new NoOpPdfAction();
    public Function1<File, Unit> onShare;
    public Function1<File, Unit> onSave;
    public Function1<File, Unit> onPrint;
    /**
     * The last page set by scrolling or navigation; it may be out of range, so readers go through
     * getCurrentPage.
     */
    private int currentPage;

    public PdfViewController(ComponentActivity activity, PdfReaderOptions options) {
        super(activity);
        this.activity = activity;
        this.options = options;
        // The device's night state, used by the "system" value of both the colour and the night
        // options.
        boolean systemNight = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        darkTheme = "dark".equals(options.getColorMode()) || ("system".equals(options.getColorMode()) && systemNight);
        pendingNight = "on".equals(options.getNightMode()) || ("system".equals(options.getNightMode()) && systemNight);
        // Only "horizontal" lays pages side by side, and only "vertical" lets each page take its
        // own height, so "paged" is vertical with full-view pages.
        boolean vertical = !"horizontal".equals(options.getScrollMode());
        fixedHeight = !"vertical".equals(options.getScrollMode());

        recyclerView = new ZoomableRecyclerView(activity);
        layoutManager = new LinearLayoutManager(activity, vertical ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setVertical(vertical);
        recyclerView.setContinuous(!"paged".equals(options.getScrollMode()));
        // Paged mode snaps so that one page settles in view after each fling.
        if (!recyclerView.getContinuous()) {
            new PagerSnapHelper().attachToRecyclerView(recyclerView);
        }
        recyclerView.setZoomEnabled(options.getZoomEnabled());
        recyclerView.setOnTransformSettled(new ViewActionTask(this, 0));
        recyclerView.setOnTransformChanged(new ViewActionTask(this, 1));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Pages moved by hand: the page at the start edge, or the last one at the end
                if (dx != 0 || dy != 0) {
                    // At the end of the list the first visible item may not be the last page, so
                    // the last page is taken instead.
                    boolean atEnd = vertical ? !view.canScrollVertically(1) : !view.canScrollHorizontally(1);
                    currentPage = atEnd ? pageCount - 1 : layoutManager.findFirstVisibleItemPosition();
                }
                // This also runs for the zero-delta call after a layout, so the indicator follows
                // relayouts too.
                performSecondaryAction();
            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    refreshPages();
                }
            }
        });
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        statusPanel = new LinearLayout(activity);
        statusPanel.setOrientation(LinearLayout.VERTICAL);
        statusPanel.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(activity);
        statusPanel.addView(progressBar);
        statusText = new TextView(activity);
        statusText.setTextColor(darkTheme ? Color.LTGRAY : Color.DKGRAY);
        statusPanel.addView(statusText);
        addView(statusPanel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        if (options.getShowPageIndicator()) {
            pageIndicator = new PageIndicator(this);
            addView(pageIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        } else {
            pageIndicator = null;
        }
        // Without a toolbar the view adds its own options button, hidden while a document loads.
        if (!options.getShowToolbar()) {
            ImageButton button = new ImageButton(activity);
            button.setImageResource(android.R.drawable.ic_menu_more);
            button.setBackground(ViewerController.roundedBackground(24.0F * getResources().getDisplayMetrics().density,
                    options.getAccentColor()));
            button.setOnClickListener(new OptionsButtonListener(this, button));
            button.setVisibility(View.GONE);
            loadedView = button;
            addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        } else {
            loadedView = null;
        }
    }

    // Opens the file on the document's executor; RestoreStateTask applies it, TileRenderTask(0)
    // shows the error. progress: key 0 holds a zoom to restore.
    public void open(File file, SparseArray<Object> progress) {
        // Closing first saves the previous document's position and stops its executor, so no old
        // work reaches the new state.
        close();
        PdfDocument doc = new PdfDocument(file);
        document = doc;
        documentPrefs = new DocumentPrefs(activity, file.getName());
        pageCount = 0;
        currentPage = 0;
        scaleCache.clear();
        // With pageCount at 0 the list empties now, dropping the old pages before the new count is
        // known.
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.VISIBLE);
        statusText.setText(R.string.pdf_loading);
        statusPanel.setVisibility(View.VISIBLE);
        if (loadedView != null) {
            loadedView.setVisibility(View.GONE);
        }
        if (pageIndicator != null) {
            pageIndicator.setPageCount(0);
        }
        doc.getExecutor().execute(() -> {
            try {
                // A failure while opening, parsing or measuring any page ends in the catch, which
                // reports an error instead of showing a partial document.
                doc.setFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
                PdfRenderer renderer = new PdfRenderer(doc.getFileDescriptor());
                doc.setRenderer(renderer);
                int count = renderer.getPageCount();
                // Each page's height over its width, so that pages have their height before they
                // are drawn and a saved position lands where it was
                HashMap<Integer, Double> scales = new HashMap<>();
                for (int i = 0; i < count; i++) {
                    try (PdfRenderer.Page page = renderer.openPage(i)) {
                        // The width is floored at 1 to avoid dividing by zero; e.g. a page 612
                        // wide and 792 high stores about 1.294.
                        scales.put(i, (double) page.getHeight() / Math.max(1, page.getWidth()));
                    }
                }
                // Both tasks are posted to one handler in this order, so the scales are in the
                // cache before RestoreStateTask runs.
                doc.getHandler().post(() -> scaleCache.putAll(scales));
                doc.getHandler().post(new RestoreStateTask(this, file, count, progress));
            } catch (Exception e) {
                Log.w(TAG, "Cannot open PDF " + file, e);
                doc.getHandler().post(new TileRenderTask(this, 0));
            }
        });
    }

    // Saves the position and closes the open document; its renderer is closed on its executor
    // after the work already queued.
    public void close() {
        PdfDocument doc = document;
        if (doc == null || doc.getClosed()) {
            return;
        }
        // The position is saved while the pages are still laid out, before anything is torn down.
        savePosition();
        // Marking the document closed first makes queued renders and already-posted results
        // discard themselves.
        doc.setClosed(true);
        for (PageHolder holder : pageHolders) {
            if (holder.pendingTask != null) {
                // cancel(false) lets a render that is already running finish; its result is then
                // dropped by the closed check.
                holder.pendingTask.cancel(false);
            }
            holder.releaseDetail();
        }
        doc.getExecutor().execute(() -> {
            try {
                if (doc.getRenderer() != null) {
                    doc.getRenderer().close();
                }
                if (doc.getFileDescriptor() != null) {
                    doc.getFileDescriptor().close();
                }
            } catch (Exception e) {
                Log.w(TAG, "Cannot close PDF " + doc.getFile(), e);
            }
        });
        // shutdown still runs the tasks already submitted, including the close above, but accepts
        // no new ones.
        doc.getExecutor().shutdown();
    }

    public File getDocumentFile() {
        return documentFile;
    }

    public Function1<File, Unit> getOnShare() {
        return onShare;
    }

    public Function1<File, Unit> getOnSave() {
        return onSave;
    }

    public Function1<File, Unit> getOnPrint() {
        return onPrint;
    }

    /**
     * The Material alert theme that matches darkTheme, for dialogs opened from this view.
     */
    public int dialogTheme() {
        return darkTheme ? android.R.style.Theme_Material_Dialog_Alert : android.R.style.Theme_Material_Light_Dialog_Alert;
    }

    /**
     * The result is clamped into the page range and is 0 when there are no pages; e.g. currentPage
     * 12 with 10 pages gives 9.
     */
    public int getCurrentPage() {
        return Math.max(0, Math.min(currentPage, pageCount - 1));
    }

    // Shows the page (from 0); before the document is loaded it is kept for then.
    public void goToPage(int page) {
        if (pageCount == 0) {
            pendingPage = page;
            pendingPageFraction = 0.0F;
        } else if (page >= 0 && page < pageCount) {
            restorePosition(0.0F, page);
        }
    }

    // Scrolls to the page with that fraction of it scrolled past.
    public void restorePosition(float fraction, int page) {
        currentPage = page;
        // The page's length along the scroll: the list width when horizontal, the list's inner
        // height with full-view pages, or otherwise the page's height from its scale.
        int size = layoutManager.getOrientation() == RecyclerView.HORIZONTAL ? recyclerView.getWidth()
                : fixedHeight ? recyclerView.getHeight() - recyclerView.getPaddingTop() - recyclerView.getPaddingBottom()
                : itemHeight(page);
        // A negative offset moves the page's start above the list's edge; e.g. fraction 0.25 of a
        // 1200 px page scrolls 300 px into it.
        layoutManager.scrollToPositionWithOffset(page, -Math.round(fraction * size));
        performSecondaryAction();
    }

    // The page at the start edge and the fraction of it scrolled past, in the document's prefs.
    public void savePosition() {
        SharedPreferences prefs = documentPrefs == null ? null : documentPrefs.prefs;
        // Nothing is saved without prefs, before pages load, or when the option is off.
        if (prefs == null || pageCount == 0 || !options.rememberPage) {
            return;
        }
        int page = layoutManager.findFirstVisibleItemPosition();
        View child = layoutManager.findViewByPosition(page);
        // If no view exists for that position, for example before layout or at position -1, the
        // saved position stays as it was.
        if (child == null) {
            return;
        }
        boolean horizontal = layoutManager.getOrientation() == RecyclerView.HORIZONTAL;
        float offset = horizontal ? recyclerView.getPaddingLeft() - child.getLeft() : recyclerView.getPaddingTop() - child.getTop();
        // The fraction is clamped to 0..1 and the size floored at 1; e.g. top padding 0 and a
        // child top of -300 on a 1200 px page save 0.25.
        float fraction = Math.max(0.0F, Math.min(1.0F, offset / Math.max(1, horizontal ? child.getWidth() : child.getHeight())));
        prefs.edit().putInt("page", page).putFloat("pageFraction", fraction).apply();
    }

    public void setNight(boolean night) {
        this.night = night;
        for (PageHolder holder : pageHolders) {
            holder.pageView.setNight(night);
        }
    }

    public void showGoToPage() {
        if (pageCount > 0) {
            new SearchController(this).show();
        }
    }

    // The bookmarked pages to open, and the current page to add or remove.
    public void showBookmarks() {
        if (pageCount == 0) {
            return;
        }
        Context context = getContext();
        // The page is fixed when the dialog opens, so the toggle row acts on it even if the list
        // scrolls behind the dialog.
        int page = getCurrentPage();
        String toggle = context.getString(bookmarks.contains(page) ? R.string.pdf_bookmark_remove : R.string.pdf_bookmark_add, page + 1);
        // Row 0 is always the add-or-remove entry; the bookmarked pages follow in ascending order,
        // numbered from 1.
        ItemPickerDialog dialog = new ItemPickerDialog(context, dialogTheme(), context.getString(R.string.pdf_bookmarks),
                Collections.singletonList(toggle), position -> {
                    toggleBookmark(page);
                    return Unit.INSTANCE;
                });
        // Each bookmark row reaches the dialog through this holder, which DismissOnClickListener
        // receives along with the view and the page.
        Ref.ObjectRef<android.app.AlertDialog> dialogRef = new Ref.ObjectRef<>();
        dialogRef.element = dialog;
        for (Integer bookmark : bookmarks) {
            dialog.addItem(context.getString(R.string.pdf_bookmark_page, bookmark + 1),
                    new DismissOnClickListener(this, bookmark, dialogRef));
        }
        dialog.show();
    }

    // Adds or removes the page and saves the set as comma-separated page indices.
    public void toggleBookmark(int page) {
        // remove returns false when the page was absent, which is the cue to add it.
        if (!bookmarks.remove(page)) {
            bookmarks.add(page);
        }
        SharedPreferences prefs = documentPrefs.prefs;
        if (prefs != null) {
            // E.g. pages 2, 9 and 14, shown as 3, 10 and 15, are stored as "2,9,14".
            prefs.edit().putString("bookmarks", TextUtils.join(",", bookmarks)).apply();
        }
    }

    // The transform settled: bring the detail of the visible pages up to date.
    public void performPrimaryAction() {
        refreshPages();
    }

    // The transform or the scroll position changed: what shows the page follows.
    public void performSecondaryAction() {
        if (pageIndicator != null && pageCount > 0) {
            pageIndicator.setCurrentPage(getCurrentPage());
        }
    }

    public void refreshPages() {
        // Runs a TileRenderTask built with 1 right away on the caller's thread instead of posting
        // it.
        new TileRenderTask(this, 1).run();
    }

    private int itemHeight(int page) {
        Double scale = scaleCache.get(page);
        int width = recyclerView.getWidth();
        // The scale times the list width, at least 1, with an unmeasured page treated as square;
        // e.g. width 1080 and scale 1.294 give 1397.
        return Math.max(1, scale != null ? (int) (width * scale) : width);
    }

    // Renders the page on the document's executor at the item's width; PageBitmapTask shows it.
    private void renderPage(PageHolder holder, int pageIndex, int width) {
        PdfDocument doc = document;
        // The generation is captured now; a rebind increments it, and the render then stops before
        // drawing.
        int generation = holder.generation;
        holder.pendingTask = doc.getExecutor().submit(() -> {
            PdfRenderer renderer = doc.getRenderer();
            // These are checked when the task starts, since the holder may have been rebound or
            // the document closed while the task waited.
            if (doc.getClosed() || renderer == null || holder.generation != generation) {
                return;
            }
            Bitmap bitmap = null;
            try (PdfRenderer.Page page = renderer.openPage(pageIndex)) {
                Ref.DoubleRef scale = new Ref.DoubleRef();
                scale.element = (double) page.getHeight() / Math.max(1, page.getWidth());
                // The bitmap is as wide as the list and as tall as the page's own ratio gives;
                // e.g. 1080 wide at 1.294 gives 1398 px.
                bitmap = Bitmap.createBitmap(width, Math.max(1, (int) Math.round(width * scale.element)), Bitmap.Config.ARGB_8888);
                // The page is drawn onto a white background, so areas the PDF leaves transparent
                // show as white.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                doc.getHandler().post(new PageBitmapTask(this, holder, generation, pageIndex, bitmap, scale, width));
            } catch (Exception | OutOfMemoryError e) {
                Log.w(TAG, "Cannot render PDF page " + pageIndex, e);
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        });
    }

    private final class PageAdapter extends RecyclerView.Adapter<PageHolder> {

        @Override
        public int getItemCount() {
            return pageCount;
        }

        @Override
        public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            PageView view = new PageView(getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    fixedHeight ? RecyclerView.LayoutParams.MATCH_PARENT : RecyclerView.LayoutParams.WRAP_CONTENT));
            PageHolder holder = new PageHolder(view);
            pageHolders.add(holder);
            return holder;
        }

        @Override
        public void onBindViewHolder(PageHolder holder, int position) {
            // The new index and generation are set first, so old work is already stale before its
            // bitmaps are released.
            holder.pageIndex = position;
            holder.generation++;
            if (holder.pendingTask != null) {
                holder.pendingTask.cancel(false);
            }
            holder.releaseDetail();
            PageView view = holder.pageView;
            Bitmap old = view.getBitmap();
            // The view lets go of the old bitmap before it is recycled, so onDraw does not reach a
            // recycled bitmap.
            view.setBitmap(null);
            if (old != null) {
                old.recycle();
            }
            view.setNight(night);
            Double scale = scaleCache.get(position);
            if (scale != null) {
                // A page with no cached scale keeps the view's last ratio until PageBitmapTask
                // sets the real one.
                view.setRatio(scale);
            }
            if (!fixedHeight) {
                view.getLayoutParams().height = itemHeight(position);
            }
            int width = recyclerView.getWidth();
            // Before layout the width is 0, so no render starts for this bind.
            if (width > 0 && !document.getClosed()) {
                renderPage(holder, position, width);
            }
        }
    }

    /**
     * One recycled page slot; its generation counters tell which bind or detail request a
     * background result belongs to.
     */
    public static final class PageHolder extends RecyclerView.ViewHolder {

        public final PageView pageView;
        public int pageIndex = -1;
        public int generation;
        public Future<?> pendingTask;
        public int detailGeneration;
        public Future<?> detailTask;

        public PageHolder(PageView pageView) {
            super(pageView);
            this.pageView = pageView;
        }

        // Drops the detail bitmap and any detail render still to come.
        public void releaseDetail() {
            // The counter is incremented first, so a detail result compared against the old
            // generation no longer matches.
            detailGeneration++;
            if (detailTask != null) {
                detailTask.cancel(false);
                detailTask = null;
            }
            // setDetail returns the replaced bitmap, or null if there was none, and it is recycled
            // here once the view has let go of it.
            Bitmap old = pageView.setDetail(null, 0.0F, null);
            if (old != null) {
                old.recycle();
            }
        }
    }
}
