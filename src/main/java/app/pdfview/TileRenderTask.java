/*
 * A Runnable with two behaviours chosen by kind. Kind 0 shows the status panel with the error
 * message and calls onError. Any other value keeps high-resolution detail bitmaps in line with the
 * zoom. When the view is not zoomed it releases all details. When it is zoomed and idle, it
 * intersects each visible page with the visible area. Pages that do not overlap it lose their
 * detail, and pages whose detail is missing, at another zoom or not covering the visible part get
 * a new PageRenderTask. Each holder's detailGeneration and detailTask make sure only the newest
 * request for that holder counts.
 */
package app.pdfview;

import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Iterator;
import java.util.concurrent.Future;

import kotlin.math.MathKt;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

// Kind 0 shows the error state; any other kind updates the high-resolution detail tiles
// of the pages that are currently visible.
public final class TileRenderTask implements Runnable {

    public final int kind;
    public final PdfViewController view;

    public TileRenderTask(PdfViewController view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                PdfViewController view = this.view;
                // A closed document is ignored, so late error reports do not touch views that were
                // torn down.
                if (!view.document.getClosed()) {
                    view.progressBar.setVisibility(View.GONE);
                    view.statusText.setText(R.string.pdf_error_message);
                    view.statusPanel.setVisibility(View.VISIBLE);
                    Function0<Unit> onError = view.onError;
                    if (onError != null) {
                        onError.invoke();
                    }
                }
                return;
            }
            default: {
                PdfViewController view = this.view;
                // Nothing is done until a document with pages has been applied.
                if (!view.document.getClosed() && view.pageCount != 0) {
                    if (!view.recyclerView.isZoomed()) {
                        // Not zoomed: drop the details of all pages
                        Iterator<PdfViewController.PageHolder> tiles = view.pageHolders.iterator();
                        while (tiles.hasNext()) {
                            tiles.next().releaseDetail();
                        }
                    } else if (view.recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        // Otherwise, only if no scrolling is happening
                        VisibleRect visiblePageTiles = view.recyclerView.visibleRect();
                        float docScale = view.recyclerView.getZoom();
                        int childCount = view.recyclerView.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View childView = view.recyclerView.getChildAt(i);
                            // Children that are not PageViews, or whose holder has a negative page
                            // index, are skipped.
                            PageView child = childView instanceof PageView ? (PageView) childView : null;
                            if (child == null) {
                                continue;
                            }
                            RecyclerView.ViewHolder holder = view.recyclerView.getChildViewHolder(child);
                            PdfViewController.PageHolder tile = holder instanceof PdfViewController.PageHolder
                                    ? (PdfViewController.PageHolder) holder : null;
                            if (tile == null || tile.pageIndex < 0) {
                                continue;
                            }
                            RectF normalPageTile = child.getPageBox();
                            // Page bounds in list coordinates are the child's position plus the
                            // page box inside it. For example, a child at top 500 with a box top
                            // of 16 gives a page top of 516.
                            float pageLeft = child.getLeft() + normalPageTile.left;
                            float pageTop = child.getTop() + normalPageTile.top;
                            float pageRight = child.getLeft() + normalPageTile.right;
                            float pageBottom = child.getTop() + normalPageTile.bottom;
                            // Bounds that the viewed/scrolled page and the container share
                            float sharedLeft = Math.max(visiblePageTiles.left, pageLeft);
                            float sharedTop = Math.max(visiblePageTiles.top, pageTop);
                            float sharedRight = Math.min(visiblePageTiles.right, pageRight);
                            float sharedBottom = Math.min(visiblePageTiles.bottom, pageBottom);
                            // For example, a page spanning 0 to 800 against a visible band of 900
                            // to 1700 gives an overlap height of 800 - 900 = -100, so its detail
                            // is released.
                            if (sharedRight - sharedLeft <= 0.0F || sharedBottom - sharedTop <= 0.0F) {
                                // If there is no overlap with the view, hide any details
                                tile.releaseDetail();
                                continue;
                            }

                            // Visible part of the page, relative to the page view
                            RectF detailRect = new RectF(
                                    sharedLeft - child.getLeft(),
                                    sharedTop - child.getTop(),
                                    sharedRight - child.getLeft(),
                                    sharedBottom - child.getTop());
                            // Re-render unless the current detail has this zoom and covers the visible part
                            if (child.getDetail() == null
                                    || child.getDetailZoom() != docScale
                                    || !child.getDetailBox().contains(detailRect)) {
                                RectF normalPage = new RectF(normalPageTile); // defensive copy
                                // Incrementing the generation makes any queued or running render
                                // for this holder stale. PageRenderTask compares it before
                                // rendering and passes it on with the result.
                                tile.detailGeneration++;
                                Future<?> detailTask = tile.detailTask;
                                if (detailTask != null) {
                                    // cancel(false) does not interrupt a render already running.
                                    // The generation check is what keeps such a render from being
                                    // used.
                                    detailTask.cancel(false);
                                }
                                int generation = tile.detailGeneration;
                                int pageIndex = tile.pageIndex;
                                // The bitmap covers the visible part at the current zoom, with at
                                // least 1 pixel per side. For example, a 540 by 960 part at zoom
                                // 2.5 gives 1350 by 2400 pixels.
                                int bitmapWidth = MathKt.roundToInt(detailRect.width() * docScale);
                                if (bitmapWidth < 1) {
                                    bitmapWidth = 1;
                                }
                                int bitmapHeight = MathKt.roundToInt(detailRect.height() * docScale);
                                if (bitmapHeight < 1) {
                                    bitmapHeight = 1;
                                }
                                // The long product avoids int overflow. Requests above 12,000,000
                                // pixels, which is 48,000,000 bytes at 4 bytes per ARGB_8888
                                // pixel, are not rendered. The generation was still incremented,
                                // so earlier results for this holder are discarded.
                                if ((long) bitmapWidth * bitmapHeight <= 12000000L) {
                                    tile.detailTask = view.document.getExecutor().submit(new PageRenderTask(
                                            view,
                                            tile,
                                            generation,
                                            pageIndex,
                                            normalPage,
                                            docScale,
                                            bitmapWidth,
                                            bitmapHeight,
                                            detailRect));
                                }
                            }
                        }
                    }
                }
                return;
            }
        }
    }
}
