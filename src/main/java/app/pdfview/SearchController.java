/*
 * Builds a go to page dialog around a number field for the document view and checks what is typed
 * before moving. Entries are 1-based, while the document view takes a 0-based index.
 */
package app.pdfview;

import android.app.AlertDialog;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import kotlin.text.StringsKt;

// The go to page dialog: a number field that submits on the keyboard's Go action.
public final class SearchController {

    public final PdfViewController pdfView;
    public final EditText field;
    public final AlertDialog dialog;

    public SearchController(PdfViewController pdfView) {
        this.pdfView = pdfView;
        // The field is created from the builder's themed context so it matches the dialog's theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(pdfView.getContext(), pdfView.dialogTheme());
        field = new EditText(builder.getContext());
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        field.setImeOptions(EditorInfo.IME_ACTION_GO);
        field.setSingleLine(true);
        field.setHint("1 - " + pdfView.pageCount);
        field.setOnEditorActionListener(new SearchSubmitListener(this));
        dialog = builder.setTitle(R.string.pdf_go_to_page).setView(field).create();
    }

    public void show() {
        dialog.show();
        // Focus goes to the field once shown, so typing can start at once.
        field.requestFocus();
    }

    // A page from 1 to the page count is shown and the dialog closed; anything else is refused
    // on the field.
    public void submit() {
        // toIntOrNull gives null for empty text, letters or a number too big for an int, and all
        // of these are refused below.
        Integer page = StringsKt.toIntOrNull(field.getText().toString().trim());
        if (page == null || page < 1 || page > pdfView.pageCount) {
            field.setError(field.getContext().getString(R.string.pdf_go_to_page_invalid, pdfView.pageCount));
            return;
        }
        // Example: with 5 pages, 4 passes and goToPage(3) is called, while 0 or 99 is refused.
        pdfView.goToPage(page - 1);
        dialog.dismiss();
    }
}
