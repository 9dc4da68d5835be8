/*
 * Four edges of the on-screen region, fixed at construction; left and top are the near edges,
 * right and bottom the far ones.
 */
package app.pdfview;

// The part of the list that is on screen, in unzoomed content coordinates.
public final class VisibleRect {

    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public VisibleRect(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
