/*
 * Click listener for one row of an item picker dialog: it passes the row's position to the
 * dialog's onItemSelected callback and then dismisses the dialog.
 */
package app.pdfview;

import android.view.View;

public final class DialogItemClickListener implements View.OnClickListener {

    public final ItemPickerDialog dialog;
    public final int position;

    public DialogItemClickListener(ItemPickerDialog dialog, int position) {
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public final void onClick(View button) {
        ItemPickerDialog dialog = this.dialog;
        // The callback runs before dismiss(), so it acts while the dialog is still open.
        dialog.onItemSelected.invoke(position);
        dialog.dismiss();
    }
}
