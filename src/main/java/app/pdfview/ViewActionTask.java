package app.pdfview;

public final class ViewActionTask implements p5.a_2 {

    public final int action;
    public final PdfViewController view;

    public ViewActionTask(PdfViewController view, int action) {
        this.action = action;
        this.view = view;
    }

    @Override
    public final Object a() {
        // Action 0 runs the primary action; every other value runs the secondary one.
        switch (action) {
            case 0:
                view.performPrimaryAction();
                break;
            default:
                view.performSecondaryAction();
                break;
        }
        return d5.i_2.a;
    }
}
