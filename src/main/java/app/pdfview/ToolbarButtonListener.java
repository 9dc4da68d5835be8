/*
 * Click listener that opens the viewer controller's menu anchored at the button given at
 * construction, whichever view reports the click.
 */
package app.pdfview;

import android.view.View;
import android.widget.ImageButton;

public final class ToolbarButtonListener implements View.OnClickListener {

    public final ViewerController controls;
    public final ImageButton button;

    public ToolbarButtonListener(ViewerController controls, ImageButton button) {
        this.controls = controls;
        this.button = button;
    }

    @Override
    public final void onClick(View v) {
        controls.showMenu(button);
    }
}
