package app.pdfview.stubs;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;

// Stand-in for android.graphics.pdf.PdfRenderer.Page (see ShadowPdfRenderer): the page's size
// in points and its rendering through a matrix, done by PDFBox.
@Implements(PdfRenderer.Page.class)
public class ShadowPdfPage {

    private ShadowPdfRenderer owner;
    private int index;
    private int width;
    private int height;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
        owner = Shadow.extract(renderer);
        this.index = index;
        PDPage page = owner.document.getPage(index);
        PDRectangle box = page.getCropBox();
        boolean turned = page.getRotation() % 180 != 0;
        width = Math.round(turned ? box.getHeight() : box.getWidth());
        height = Math.round(turned ? box.getWidth() : box.getHeight());
    }

    @Implementation
    protected int getIndex() {
        return index;
    }

    @Implementation
    protected int getWidth() {
        return width;
    }

    @Implementation
    protected int getHeight() {
        return height;
    }

    // Draws the page over the bitmap's pixels: through the matrix from points to pixels, or
    // stretched over the bitmap without one, inside the clip when there is one.
    @Implementation
    protected void render(Bitmap bitmap, Rect clip, Matrix matrix, int mode) {
        // The mode argument is ignored in this stub, unlike the platform's render, which throws
        // IllegalArgumentException for a mode other than display or print.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        // PDFBox clears its area first, so the page is drawn apart and then laid over the pixels
        BufferedImage pageImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = pageImage.createGraphics();
        graphics.setBackground(new Color(0, 0, 0, 0));
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        if (clip != null) {
            graphics.clipRect(clip.left, clip.top, clip.width(), clip.height());
        }
        if (matrix == null) {
            graphics.scale((double) w / width, (double) h / height);
        } else {
            float[] v = new float[9];
            matrix.getValues(v);
            graphics.transform(new AffineTransform(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y], v[Matrix.MSKEW_X],
                    v[Matrix.MSCALE_Y], v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y]));
        }
        try {
            owner.renderer.renderPageToGraphics(index, graphics, 1.0F);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot render page " + index, e);
        } finally {
            graphics.dispose();
        }
        Graphics2D over = image.createGraphics();
        over.drawImage(pageImage, 0, 0, null);
        over.dispose();
        image.getRGB(0, 0, w, h, pixels, 0, w);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    @Implementation
    protected void close() {
        // Closing a page twice passes silently in this stub, whereas the platform's close throws
        // IllegalStateException on an already closed page.
        owner.pageOpen = false;
    }

    @Implementation
    protected void finalize() {
    }
}
