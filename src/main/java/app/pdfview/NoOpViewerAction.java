package app.pdfview;

// Callback that does nothing.
public final class NoOpViewerAction implements p5.a_2 {

    @Override
    public final Object a() {
        // Returns the same d5.i_2.a value as the other p5.a_2 actions.
        return d5.i_2.a;
    }
}
