/*
 * Pinch handler that multiplies the current zoom by each step's scale factor around the gesture
 * focus; applyZoom clamps the result.
 */
package app.pdfview

import android.view.ScaleGestureDetector

class ScaleListener(val view: ZoomableRecyclerView) : ScaleGestureDetector.SimpleOnScaleGestureListener() {
    override fun onScale(detector: ScaleGestureDetector): Boolean {
        view.applyZoom(view.zoom * detector.scaleFactor, detector.focusX, detector.focusY)
        return true
    }

    /**
     * Returning false refuses the whole pinch while zooming is disabled.
     */
    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        return view.zoomEnabled
    }
}
