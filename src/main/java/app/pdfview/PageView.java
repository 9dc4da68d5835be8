/*
 * Draws the page bitmap scaled into pageBox, the largest rectangle with the page's height-to-width
 * ratio that fits the view, or a white rectangle until a bitmap arrives. A separate detail bitmap
 * is drawn on top of it into its own box in view coordinates. Callers own both bitmaps: setBitmap
 * and setDetail only swap references, and setDetail hands back the replaced detail so the caller
 * can recycle it.
 */
package app.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

// One page: its bitmap fitted and centred in the view, and, while zoomed, a sharper detail
// bitmap over the visible part of it. Night mode draws both inverted.
public final class PageView extends View {

    /**
     * The colour matrix maps each colour channel c to 255 - c and keeps alpha unchanged.
     */
    private static final ColorMatrixColorFilter INVERT = new ColorMatrixColorFilter(new float[]{
            -1, 0, 0, 0, 255,
            0, -1, 0, 0, 255,
            0, 0, -1, 0, 255,
            0, 0, 0, 1, 0});

    /**
     * One paint serves both layers, so the night filter and bitmap filtering apply to the page,
     * the detail and the blank white box alike.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF pageBox = new RectF();
    private final RectF detailBox = new RectF();
    private double ratio = Math.sqrt(2.0);
    private Bitmap bitmap;
    private Bitmap detail;
    private float detailZoom;

    public PageView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    public RectF getPageBox() {
        return pageBox;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getDetail() {
        return detail;
    }

    public float getDetailZoom() {
        return detailZoom;
    }

    public RectF getDetailBox() {
        return detailBox;
    }

    // Height over width of the page.
    public void setRatio(double ratio) {
        this.ratio = ratio;
        fitPage();
        invalidate();
    }

    public void setNight(boolean night) {
        paint.setColorFilter(night ? INVERT : null);
        invalidate();
    }

    // Shows the detail (null to drop it) and returns the one it replaces.
    public Bitmap setDetail(Bitmap detail, float zoom, RectF box) {
        Bitmap old = this.detail;
        this.detail = detail;
        detailZoom = zoom;
        if (box != null) {
            detailBox.set(box);
        } else {
            detailBox.setEmpty();
        }
        invalidate();
        // Returning null when the same bitmap is set again stops callers from recycling the one
        // now shown.
        return old == detail ? null : old;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        fitPage();
    }

    private void fitPage() {
        float width = getWidth();
        float height = getHeight();
        // E.g. width 1000, height 1200 and ratio 1.5 give a page height of 1500, which exceeds
        // 1200, so a page 800 wide is placed from x 100 to 900.
        float pageHeight = (float) (width * ratio);
        if (pageHeight > height) {
            float pageWidth = (float) (height / ratio);
            pageBox.set((width - pageWidth) / 2, 0, (width + pageWidth) / 2, height);
        } else {
            pageBox.set(0, (height - pageHeight) / 2, width, (height + pageHeight) / 2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            canvas.drawRect(pageBox, paint);
        } else {
            canvas.drawBitmap(bitmap, null, pageBox, paint);
        }
        if (detail != null) {
            canvas.drawBitmap(detail, null, detailBox, paint);
        }
    }
}
