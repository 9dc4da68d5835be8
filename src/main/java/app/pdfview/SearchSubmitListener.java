/*
 * Editor action listener that submits the search when the keyboard sends the Go action and
 * consumes that event. Other actions return false, so the TextView handles them in its default
 * way.
 */
package app.pdfview;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class SearchSubmitListener implements TextView.OnEditorActionListener {

    public final SearchController controller;

    public SearchSubmitListener(SearchController controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            controller.submit();
            return true;
        }
        return false;
    }
}
