/*
 * Per-frame step of a zoom animation, mapping the animator's eased fraction onto the zoom range
 * while holding one focus point fixed.
 */
package app.pdfview

import android.animation.ValueAnimator

class ZoomAnimatorListener(
    val view: ZoomableRecyclerView,
    val from: Float,
    val to: Float,
    val focusX: Float,
    val focusY: Float
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        // Linear in the fraction: going from 1 to 2.5, a fraction of 0.5 gives 1.75.
        val currentZoom = from + (to - from) * animator.animatedFraction
        view.applyZoom(currentZoom, focusX, focusY)
    }
}
