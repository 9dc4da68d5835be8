/*
 * A RecyclerView that draws its children through a zoom-and-pan transform and takes over touch
 * handling once zoomed or touched by more than one finger. Pinch, double-tap and animated zoom all
 * reach applyZoom, which updates zoom, panX and panY together; dispatchDraw then translates by the
 * pan and scales by the zoom. While it owns a gesture, onTouchEvent pans within bounds and passes
 * unabsorbed movement, or a fling, to the list's own scrolling. onTransformChanged fires on each
 * step, and onTransformSettled fires when a gesture, animation, fling or reset ends.
 */
package app.pdfview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.graphics.Canvas
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.view.animation.DecelerateInterpolator
import android.widget.OverScroller
import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.RecyclerView

class ZoomableRecyclerView(activity: ComponentActivity) : RecyclerView(activity, null) {
    /**
     * Kept in 1..5 by applyZoom; a content point c is drawn at pan + c * zoom.
     */
    var zoom: Float = 1.0f
        private set
    /**
     * Pan stays within (1 - zoom) * size .. 0, so the scaled content always covers the view; at
     * zoom 2 and width 400, panX lies in -400..0.
     */
    var panX: Float = 0.0f
        private set
    var panY: Float = 0.0f
        private set
    var vertical: Boolean = true
    var continuous: Boolean = true
    var zoomEnabled: Boolean = true

    var onTransformSettled: (() -> Unit)? = null
    var onTransformChanged: (() -> Unit)? = null
    var onSingleTap: (() -> Unit)? = null

    private val scaleDetector: ScaleGestureDetector
    private val gestureDetector: GestureDetector
    private val scroller = OverScroller(activity)
    private val minFlingVelocity = ViewConfiguration.get(activity).scaledMinimumFlingVelocity
    private val maxFlingVelocity = ViewConfiguration.get(activity).scaledMaximumFlingVelocity.toFloat()

    private var zoomAnimator: ValueAnimator? = null
    /**
     * True from takeover until UP or CANCEL; while it is set, onTouchEvent handles every event
     * itself.
     */
    private var tracking = false
    /**
     * Set only while the OverScroller runs a pan fling that computeScroll follows.
     */
    private var flinging = false
    private var lastX = 0.0f
    private var lastY = 0.0f
    /**
     * Fractional list pixels carried between moves, because scrollBy takes whole pixels.
     */
    private var scrollRemainder = 0.0f
    private var velocityTracker: VelocityTracker? = null

    init {
        scaleDetector = ScaleGestureDetector(activity, ScaleListener(this)).apply {
            // Quick scale (double tap then drag) is off, so double taps reach TapGestureListener's
            // toggle.
            isQuickScaleEnabled = false
        }
        gestureDetector = GestureDetector(activity, TapGestureListener(this))
    }

    /**
     * The threshold sits slightly above 1, so a zoom a hair above 1.0 still counts as unzoomed.
     */
    fun isZoomed(): Boolean = zoom > 1.01f

    /**
     * Animation and fling are stopped first; the early return skips the redraw and both callbacks
     * when the transform is already identity.
     */
    fun reset() {
        zoomAnimator?.cancel()
        scroller.forceFinished(true)
        flinging = false
        if (zoom == 1.0f && panX == 0.0f && panY == 0.0f) return
        zoom = 1.0f
        panX = 0.0f
        panY = 0.0f
        invalidate()
        onTransformChanged?.invoke()
        onTransformSettled?.invoke()
    }

    /**
     * Inverts the transform to get the visible area in content coordinates: with zoom 2, panX -100
     * and width 400, left is 50 and right is 250.
     */
    fun visibleRect(): VisibleRect =
        VisibleRect(-panX / zoom, -panY / zoom, (width - panX) / zoom, (height - panY) / zoom)

    /**
     * Any running zoom animation is cancelled first. The 0..1 range is only a fraction, which
     * ZoomAnimatorListener maps onto startZoom..newZoom over 220 ms.
     */
    fun animateZoom(newZoom: Float, focusX: Float, focusY: Float) {
        zoomAnimator?.cancel()
        val startZoom = zoom
        val animator = ValueAnimator.ofFloat(0.0f, 1.0f).apply {
            duration = 220L
            interpolator = DecelerateInterpolator()
            addUpdateListener(ZoomAnimatorListener(this@ZoomableRecyclerView, startZoom, newZoom, focusX, focusY))
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // Cancelling also ends an animator, so the field is cleared only if it still
                    // refers to this animation and not a newer one; onTransformSettled fires
                    // either way.
                    if (zoomAnimator == animation) {
                        zoomAnimator = null
                    }
                    onTransformSettled?.invoke()
                }
            })
        }
        animator.start()
        zoomAnimator = animator
    }

    /**
     * Keeps the content point under the focus fixed: that point is (focus - pan) / zoom, and the
     * new pan puts it back at focus after scaling. Example: width 400, zoom 1, pan 0, focusX 200
     * and newZoom 2 give panX = 200 - 200 * 2 = -200, inside -400..0. Pan is clamped afterwards,
     * so near an edge the point can drift.
     */
    fun applyZoom(newZoom: Float, focusX: Float, focusY: Float) {
        val clampedZoom = newZoom.coerceIn(1.0f, 5.0f)
        panX = (focusX - (focusX - panX) / zoom * clampedZoom).coerceIn((1.0f - clampedZoom) * width, 0.0f)
        panY = (focusY - (focusY - panY) / zoom * clampedZoom).coerceIn((1.0f - clampedZoom) * height, 0.0f)
        zoom = clampedZoom
        invalidate()
        onTransformChanged?.invoke()
    }

    // Average position of the pointers still down, ignoring one that is being lifted
    private fun getPointerCentroid(event: MotionEvent): Pair<Float, Float> {
        // During ACTION_POINTER_UP the lifted pointer is still reported, so its index is excluded.
        val pointerUp = if (event.actionMasked == MotionEvent.ACTION_POINTER_UP) event.actionIndex else -1
        var centroidX = 0.0f
        var centroidY = 0.0f
        var pointerCount = 0
        for (i in 0 until event.pointerCount) {
            if (i != pointerUp) {
                centroidX += event.getX(i)
                centroidY += event.getY(i)
                pointerCount++
            }
        }
        // With no pointer counted, the last centroid is kept rather than dividing by zero.
        if (pointerCount == 0) return Pair(lastX, lastY)
        return Pair(centroidX / pointerCount.toFloat(), centroidY / pointerCount.toFloat())
    }

    override fun onDetachedFromWindow() {
        // Stops a running animation from calling applyZoom after the view leaves the window.
        zoomAnimator?.cancel()
        super.onDetachedFromWindow()
    }

    override fun computeScroll() {
        super.computeScroll()
        // Only pan flings started in onTouchEvent are driven here; the list's own scrolling stays
        // with super.
        if (!flinging) return

        if (!scroller.computeScrollOffset()) {
            flinging = false
            onTransformSettled?.invoke()
            return
        }

        // Each frame's position is clamped to the current pan bounds, and
        // postInvalidateOnAnimation schedules the next frame, which calls this method again.
        panX = scroller.currX.toFloat().coerceIn((1.0f - zoom) * width, 0.0f)
        panY = scroller.currY.toFloat().coerceIn((1.0f - zoom) * height, 0.0f)
        onTransformChanged?.invoke()
        postInvalidateOnAnimation()
    }

    override fun dispatchDraw(canvas: Canvas) {
        // With the identity transform, children are drawn directly without saving the canvas.
        if (zoom == 1.0f && panX == 0.0f && panY == 0.0f) {
            super.dispatchDraw(canvas)
            return
        }

        val save = canvas.save()
        // Translating before scaling puts content point c at pan + c * zoom, the mapping that
        // applyZoom and visibleRect assume.
        canvas.translate(panX, panY)
        canvas.scale(zoom, zoom)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(save)
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Once zoomed or multi-touch, the gesture is intercepted so children never see it and
        // onTouchEvent handles it.
        return if (isZoomed() || event.pointerCount > 1) true else super.onInterceptTouchEvent(event)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // oldw == 0 means the first layout. A later size change resets the zoom, because pan
        // bounds depend on width and height.
        if (oldw != 0 && (w != oldw || h != oldh)) {
            reset()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A new touch interrupts any running zoom animation or pan fling.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            zoomAnimator?.cancel()
            if (!scroller.isFinished) {
                scroller.forceFinished(true)
            }
            flinging = false
        }

        // The tap detector sees every event; the scale detector only sees them while zooming is
        // enabled.
        gestureDetector.onTouchEvent(event)
        if (zoomEnabled) {
            scaleDetector.onTouchEvent(event)
        }

        // Take over the gesture from the RecyclerView once zoomed or multi-touch
        if (!tracking && (isZoomed() || scaleDetector.isInProgress || event.pointerCount > 1)) {
            // The synthetic CANCEL ends the RecyclerView's own drag and stopScroll halts its
            // scrolling. lastX and lastY restart at the current centroid, so the first move does
            // not jump.
            val cancelEvent = MotionEvent.obtain(event)
            cancelEvent.action = MotionEvent.ACTION_CANCEL
            super.onTouchEvent(cancelEvent)
            cancelEvent.recycle()
            stopScroll()
            tracking = true
            velocityTracker?.recycle()
            velocityTracker = VelocityTracker.obtain()
            val centroid = getPointerCentroid(event)
            lastX = centroid.first
            lastY = centroid.second
        }

        if (!tracking) {
            return super.onTouchEvent(event)
        }

        velocityTracker?.addMovement(event)
        val centroid = getPointerCentroid(event)
        val centroidX = centroid.first
        val centroidY = centroid.second

        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // Deltas come from the pointer centroid, so a two-finger pinch also pans.
                val deltaX = centroidX - lastX
                val deltaY = centroidY - lastY
                val clampedPanX = (panX + deltaX).coerceIn((1.0f - zoom) * width, 0.0f)
                val clampedPanY = (panY + deltaY).coerceIn((1.0f - zoom) * height, 0.0f)
                // The leftover is the part of the movement that the pan bounds rejected.
                val leftoverX = deltaX - (clampedPanX - panX)
                val leftoverY = deltaY - (clampedPanY - panY)
                panX = clampedPanX
                panY = clampedPanY
                // Movement that panning could not absorb scrolls the list
                if (continuous) {
                    // Only the list's scrolling axis is used, so the cross-axis leftover is
                    // dropped, as is all leftover when continuous is false.
                    val leftoverScroll = if (vertical) leftoverY else leftoverX
                    if (leftoverScroll != 0.0f) {
                        // Dividing screen pixels by zoom gives list pixels, and the sign flips
                        // because scrolling runs opposite to the drag. At zoom 4, leftoverY -6
                        // adds 1.5: scrollBy gets 1 and 0.5 carries to the next move.
                        scrollRemainder += (-leftoverScroll) / zoom
                        val scrollDelta = scrollRemainder.toInt()
                        if (scrollDelta != 0) {
                            scrollRemainder -= scrollDelta.toFloat()
                            if (vertical) {
                                scrollBy(0, scrollDelta)
                            } else {
                                scrollBy(scrollDelta, 0)
                            }
                        }
                    }
                }
                invalidate()
                onTransformChanged?.invoke()
            }

            MotionEvent.ACTION_CANCEL -> {
                // Returning early leaves lastX and lastY stale; the next takeover sets them again.
                tracking = false
                velocityTracker?.recycle()
                velocityTracker = null
                onTransformSettled?.invoke()
                return true
            }

            MotionEvent.ACTION_UP -> {
                // Velocity in pixels per second, capped at the system maximum.
                velocityTracker?.computeCurrentVelocity(1000, maxFlingVelocity)
                var velocityX = velocityTracker?.xVelocity ?: 0.0f
                var velocityY = velocityTracker?.yVelocity ?: 0.0f
                tracking = false
                velocityTracker?.recycle()
                velocityTracker = null

                // With both axes below the system minimum there is no fling, and the gesture
                // simply settles.
                if (
                    Math.abs(velocityX) < minFlingVelocity.toFloat() &&
                    Math.abs(velocityY) < minFlingVelocity.toFloat()
                ) {
                    onTransformSettled?.invoke()
                } else {
                    // In continuous mode, the list-axis velocity becomes a RecyclerView fling in
                    // list pixels (divided by zoom, sign flipped). It is then zeroed, so the pan
                    // fling below uses only the cross axis.
                    if (continuous) {
                        if (vertical) {
                            fling(0, (-velocityY / zoom).toInt())
                            velocityY = 0.0f
                        } else {
                            fling((-velocityX / zoom).toInt(), 0)
                            velocityX = 0.0f
                        }
                    }

                    // A pan fling runs only when zoomed and some velocity remains; its bounds are
                    // the pan range truncated to ints, and computeScroll applies it frame by
                    // frame.
                    if (isZoomed() && (velocityX != 0.0f || velocityY != 0.0f)) {
                        flinging = true
                        scroller.fling(
                            panX.toInt(),
                            panY.toInt(),
                            velocityX.toInt(),
                            velocityY.toInt(),
                            ((1.0f - zoom) * width).toInt(),
                            0,
                            ((1.0f - zoom) * height).toInt(),
                            0
                        )
                        postInvalidateOnAnimation()
                    } else {
                        onTransformSettled?.invoke()
                    }
                }
                return true
            }

            // These do not move the content, but lastX and lastY still update below to the new
            // centroid, so adding or lifting a finger does not jump the pan.
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP -> Unit

            else -> return true
        }

        lastX = centroidX
        lastY = centroidY
        return true
    }

    companion object {
        /**
         * Animates back to zoom 1 around the view centre; at zoom 1 the pan bounds are 0..0, so
         * applyZoom also returns pan to 0.
         */
        fun resetZoom(view: ZoomableRecyclerView) {
            view.animateZoom(1.0f, view.width / 2.0f, view.height / 2.0f)
        }
    }
}
