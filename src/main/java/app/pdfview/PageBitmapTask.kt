/*
 * Runs on the document's handler after a background render of one page. It first checks that the
 * holder still shows the same page and bind generation. It then records the page's height-to-width
 * scale in the controller's shared cache and resizes the view if that scale changed while pages
 * keep their natural heights. Finally it swaps in the bitmap and refreshes detail while the list
 * is zoomed.
 */
package app.pdfview

import android.graphics.Bitmap
import android.view.ViewGroup
import kotlin.jvm.internal.Ref

/**
 * Applies a finished page render on the main thread, or recycles the bitmap if the holder has
 * moved on to another page or generation.
 */
class PageBitmapTask(
    val viewer: PdfViewController,
    val holder: PdfViewController.PageHolder,
    val generation: Int,
    val pageIndex: Int,
    val bitmap: Bitmap,
    val scale: Ref.DoubleRef,
    val baseHeight: Int
) : Runnable {
    override fun run() {
        // Drop the result if the viewer is gone or the holder was rebound meanwhile
        if (viewer.document.closed || holder.generation != generation || holder.pageIndex != pageIndex) {
            bitmap.recycle()
            return
        }

        // Cleared only after the staleness check, so a stale task never clears the pending task of
        // whatever page the holder now shows.
        holder.pendingTask = null

        // A first or changed scale updates the view's ratio; an unchanged one skips the relayout.
        val previousScale = viewer.scaleCache[pageIndex]
        if (previousScale == null || previousScale != scale.element) {
            viewer.scaleCache[pageIndex] = scale.element
            holder.pageView.setRatio(scale.element)

            if (!viewer.fixedHeight) {
                val params: ViewGroup.LayoutParams = holder.pageView.layoutParams
                // Height follows the page scale, kept between 1 and 100000; e.g. base 800 at scale
                // 1.5 gives 1200.
                params.height = (baseHeight.toDouble() * scale.element).toInt().coerceIn(1, 100000)
                holder.pageView.layoutParams = params
            }
        }

        val oldBitmap = holder.pageView.bitmap
        holder.pageView.bitmap = bitmap
        holder.pageView.invalidate()
        // The old bitmap is recycled only after the view holds the new one.
        oldBitmap?.recycle()

        // While zoomed, refreshPages runs a TileRenderTask over the visible pages again after each
        // base bitmap lands.
        if (viewer.recyclerView.isZoomed()) {
            viewer.refreshPages()
        }
    }
}
