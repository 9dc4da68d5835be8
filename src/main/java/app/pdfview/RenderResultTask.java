/*
 * Owns the bitmap it carries until it runs, then either installs it as the holder's detail or
 * recycles it, and recycles any detail it replaces. The generation captured when the render
 * started must still equal the holder's.
 */
package app.pdfview;

import android.graphics.Bitmap;
import android.graphics.RectF;

// Hands a finished detail render to its page on the main thread, unless the view was closed or
// a newer detail was asked for meanwhile.
public final class RenderResultTask implements Runnable {

    public final PdfViewController pdfView;
    public final PdfViewController.PageHolder tile;
    public final int generation;
    public final int pageIndex;
    public final float zoom;
    public final Bitmap bitmap;
    public final RectF box;

    public RenderResultTask(PdfViewController pdfView, PdfViewController.PageHolder tile, int generation, int pageIndex,
            float zoom, Bitmap bitmap, RectF box) {
        this.pdfView = pdfView;
        this.tile = tile;
        this.generation = generation;
        this.pageIndex = pageIndex;
        this.zoom = zoom;
        this.bitmap = bitmap;
        this.box = box;
    }

    @Override
    public final void run() {
        // Example: a render started at generation 3 is dropped if the holder has since moved on to
        // 4.
        if (pdfView.document.getClosed() || tile.detailGeneration != generation) {
            // A dropped bitmap is recycled at once rather than left for the collector.
            bitmap.recycle();
            return;
        }
        tile.detailTask = null;
        // setDetail hands back the detail it replaces, which is recycled so only the new bitmap
        // stays alive.
        Bitmap old = tile.pageView.setDetail(bitmap, zoom, box);
        if (old != null) {
            old.recycle();
        }
    }
}
