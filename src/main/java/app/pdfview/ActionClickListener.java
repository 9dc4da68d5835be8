/*
 * Adapts a Kotlin no-argument function to an Android click listener; each click on the view
 * invokes the stored action and ignores its result.
 */
package app.pdfview;

import android.view.View;

import kotlin.jvm.functions.Function0;

// Click listener that runs the action it was given.
public final class ActionClickListener implements View.OnClickListener {

    public final Function0<?> action;

    public ActionClickListener(Function0<?> action) {
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        action.invoke();
    }
}
