/*
 * A no-argument callback with two behaviours chosen by kind. Kind 0 flips night mode on the page
 * view and repaints the controller. Any other value finishes loading: it sets loaded, refreshes
 * colours, buttons and the page label, swaps the loading indicator for the bars and page buttons,
 * then calls the client's onLoaded callback.
 */
package app.pdfview;

import android.view.View;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class NightModeAction implements Function0<Unit> {

    public final int kind;
    public final ViewerController toolbar;

    public NightModeAction(ViewerController toolbar, int kind) {
        this.kind = kind;
        this.toolbar = toolbar;
    }

    @Override
    public final Unit invoke() {
        switch (kind) {
            case 0: {
                ViewerController toolbar = this.toolbar;
                PdfViewController pdfView = toolbar.pdfView;
                pdfView.setNight(!pdfView.night);
                // Colours and buttons are refreshed after the flip so they pick up the new night
                // value.
                toolbar.refreshColors();
                toolbar.refreshButtons();
                return Unit.INSTANCE;
            }
            default: {
                ViewerController toolbar = this.toolbar;
                // loaded is set before anything else, because the page-turn actions ignore presses
                // until it is true.
                toolbar.loaded = true;
                toolbar.refreshColors();
                toolbar.refreshButtons();
                toolbar.refreshPageLabel();
                ViewerController.LoadingIndicator loadingIndicator = toolbar.loadingIndicator;
                if (loadingIndicator != null) {
                    loadingIndicator.setShown(false);
                }
                View pageButtons = toolbar.pageButtons;
                if (pageButtons != null) {
                    // When showPageButtons is false the page buttons become INVISIBLE rather than
                    // GONE, so they keep their space in the layout.
                    pageButtons.setVisibility(toolbar.showPageButtons ? View.VISIBLE : View.INVISIBLE);
                }
                View topBar = toolbar.topBar;
                if (topBar != null) {
                    topBar.setVisibility(View.VISIBLE);
                }
                View bottomBar = toolbar.bottomBar;
                if (bottomBar != null) {
                    bottomBar.setVisibility(View.VISIBLE);
                }
                // The client callback runs last, after every view is already in its loaded state.
                Function0<Unit> onLoaded = toolbar.onLoaded;
                if (onLoaded != null) {
                    onLoaded.invoke();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
