/*
 * Builds an alert dialog whose content is a scrolling vertical column of tappable text rows. The
 * constructor makes one row per item, each with a DialogItemClickListener built from the dialog
 * and the item's index. Callers may append more rows with their own listeners through addItem
 * after construction, as the bookmarks dialog does.
 */
package app.pdfview;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// A dialog that lists items as rows; picking one runs onItemSelected with its position.
public final class ItemPickerDialog extends AlertDialog {

    public final Function1<Integer, Unit> onItemSelected;
    public final LinearLayout list;

    public ItemPickerDialog(Context context, int theme, CharSequence title, List<String> items,
            Function1<Integer, Unit> onItemSelected) {
        super(context, theme);
        this.onItemSelected = onItemSelected;
        setTitle(title);
        list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < items.size(); i++) {
            addItem(items.get(i), new DialogItemClickListener(this, i));
        }
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(list);
        setView(scroll);
    }

    public void addItem(CharSequence label, View.OnClickListener listener) {
        TextView row = new TextView(getContext());
        // Padding is 16dp converted to pixels, and the left side gets half as much again; e.g.
        // density 2 gives 32 px at the top, right and bottom and 48 px on the left.
        int padding = Math.round(16 * getContext().getResources().getDisplayMetrics().density);
        row.setPadding(padding + padding / 2, padding, padding, padding);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
        row.setText(label);
        row.setOnClickListener(listener);
        list.addView(row);
    }
}
