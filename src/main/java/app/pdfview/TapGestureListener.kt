/*
 * Tap handler: a double tap toggles between zoom 1 and 2.5 around the tap point, and a confirmed
 * single tap runs the view's onSingleTap callback.
 */
package app.pdfview

import android.view.GestureDetector
import android.view.MotionEvent

class TapGestureListener(val view: ZoomableRecyclerView) : GestureDetector.SimpleOnGestureListener() {
    override fun onDoubleTap(event: MotionEvent): Boolean {
        if (!view.zoomEnabled) {
            return false
        }
        view.animateZoom(if (view.isZoomed()) 1.0f else 2.5f, event.x, event.y)
        return true
    }

    override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
        view.onSingleTap?.invoke()
        return true
    }
}
