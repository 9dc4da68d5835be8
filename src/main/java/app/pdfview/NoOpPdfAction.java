package app.pdfview;

// Callback that does nothing.
public final class NoOpPdfAction implements p5.a_2 {

    /**
     * Returns the same d5.i_2.a value as the other p5.a_2 actions.
     */
    @Override
    public final Object a() {
        return d5.i_2.a;
    }
}
