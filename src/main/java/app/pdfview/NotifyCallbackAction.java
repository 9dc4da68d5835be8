package app.pdfview;

public final class NotifyCallbackAction implements p5.a_2 {

    public final ViewerController controls;

    public NotifyCallbackAction(ViewerController controls) {
        this.controls = controls;
    }

    @Override
    public final Object a() {
        // Does nothing when no retry callback is set.
        p5.a_2<d5.i_2> onRetry = controls.onRetry;
        if (onRetry != null) {
            onRetry.a();
        }
        return d5.i_2.a;
    }
}
