/*
 * Background job, queued by TileRenderTask on the document's executor, that renders the visible
 * part of one page at the current zoom. It checks the holder's detailGeneration first so that
 * stale requests do no work. It opens the page, renders it through a scale-and-shift matrix into a
 * fresh bitmap, and closes the page. It then posts the bitmap with its generation to the
 * document's handler through RenderResultTask.
 */
package app.pdfview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.util.Log;

import kotlin.jdk7.AutoCloseableKt;

// Renders the visible part of a page into a detail bitmap and posts the result back to the
// view, unless the view was closed or a newer detail render was requested meanwhile.
public final class PageRenderTask implements Runnable {

    public final PdfViewController pdfView;
    public final PdfViewController.PageHolder tile;
    /**
     * This is the holder's detailGeneration at the moment the task was queued. A later request
     * increments the holder's value, and the mismatch marks this task as stale.
     */
    public final int generation;
    public final int pageIndex;
    /**
     * The page's box inside its page view at the zoom the layout uses, copied by the caller.
     */
    public final RectF pageBox;
    public final float scale;
    public final int bitmapWidth;
    public final int bitmapHeight;
    /**
     * The visible part of the page in page-view coordinates, which becomes the bitmap's area.
     */
    public final RectF clip;

    public PageRenderTask(PdfViewController pdfView, PdfViewController.PageHolder tile, int generation, int pageIndex,
            RectF pageBox, float scale, int bitmapWidth, int bitmapHeight, RectF clip) {
        this.pdfView = pdfView;
        this.tile = tile;
        this.generation = generation;
        this.pageIndex = pageIndex;
        this.pageBox = pageBox;
        this.scale = scale;
        this.bitmapWidth = bitmapWidth;
        this.bitmapHeight = bitmapHeight;
        this.clip = clip;
    }

    @Override
    public final void run() {
        Bitmap b = null;
        try {
            if (pdfView.document.getClosed() || tile.detailGeneration != generation) {
                // Don't render if the view is closed or a newer render has been requested
                return;
            }
            PdfRenderer renderer = pdfView.document.getRenderer();
            if (renderer == null) {
                return;
            }
            PdfRenderer.Page page = renderer.openPage(pageIndex);
            Throwable failure = null;
            try {
                int pageWidth = page.getWidth();
                // vScale maps PDF page units to bitmap pixels: the box width per page unit, times
                // the zoom. For example, a page 612 units wide shown in a 1224-unit box at zoom 2
                // gives 1224 / 612 * 2 = 4. A width below 1 is treated as 1 to avoid dividing by
                // zero.
                float vScale = pageBox.width() / (pageWidth < 1 ? 1 : pageWidth) * scale;
                Matrix transform = new Matrix();
                transform.setScale(vScale, vScale);
                // The shift moves the clip's top-left corner to the bitmap origin. For example, a
                // clip starting 100 below the box top at zoom 2 shifts the drawing up 200 pixels.
                transform.postTranslate(-(clip.left - pageBox.left) * scale, -(clip.top - pageBox.top) * scale);
                b = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                // Page content is drawn over white, so areas the page leaves unpainted are not
                // transparent.
                b.eraseColor(Color.WHITE);
                page.render(b, null, transform, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                // closeFinally closes the page on every path and attaches any close error to a
                // rendering failure.
                AutoCloseableKt.closeFinally(page, failure);
            }
            pdfView.document.getHandler().post(new RenderResultTask(pdfView, tile, generation, pageIndex, scale, b, clip));
        } catch (Exception | OutOfMemoryError e) {
            Log.w("PdfDocumentView", "Cannot render PDF detail " + pageIndex, e);
            if (b != null) {
                b.recycle();
            }
        }
    }
}
