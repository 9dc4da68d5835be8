/*
 * Stacks the document view, a thin loading bar and, when the toolbar option is on, a top bar and a
 * bottom bar in one frame, then drives their state from the document view's callbacks and scroll
 * events. open resets everything to the loading state, and the loaded flag it clears gates the
 * page label, the navigation buttons and the bar toggle. Without the toolbar option every bar
 * field stays null, and each method that touches the bars checks for that first. Colours follow
 * night mode or the dark theme through refreshColors.
 */
package app.pdfview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// The full-screen reader around the document view: top bar (back, title, menu), bottom bar
// (previous / next page and the page label), loading indicator and the error card.
@SuppressLint("ViewConstructor")
public final class ViewerController extends FrameLayout {

    /**
     * Surface and text colours for each theme: the bars take the surface colour, the title and
     * page label the text colour.
     */
    private static final Colors LIGHT = new Colors(0xFFFFFFFF, 0xFF202124);
    private static final Colors DARK = new Colors(0xFF202124, 0xFFE8EAED);

    public final PdfReaderOptions options;
    public final PdfViewController pdfView;
    // The error card goes in here.
    public final FrameLayout container;
    /**
     * Pixels per dp, read once; dp() scales by it.
     */
    public final float density;
    /**
     * The accent from the options tints the loading bar and the enabled page buttons.
     */
    public final int accent;
    public Colors colors = LIGHT;
    /**
     * Cleared by open; while false, the page label is left as is, both page buttons and the menu
     * button are disabled, and toggleControls does nothing.
     */
    public boolean loaded;
    public boolean showPageButtons = true;
    public final View topBar;
    public final View bottomBar;
    public final View pageButtons;
    public final TextView titleView;
    public final TextView pageLabel;
    public final ImageButton backButton;
    public final ImageButton menuButton;
    public final ImageButton previousButton;
    public final ImageButton nextButton;
    public final LoadingIndicator loadingIndicator;
    public View errorCard;
    public Function0<Unit> onLoaded = new NoOpViewerAction();
    public Function0<Unit> onError = new NoOpViewerAction();
    /**
     * Stays null unless the host sets it; PdfViewerActivity sets it to reopen the file.
     */
    public Function0<Unit> onRetry;

    public ViewerController(ComponentActivity activity, PdfReaderOptions options) {
        super(activity);
        this.options = options;
        density = getResources().getDisplayMetrics().density;
        accent = options.getAccentColor();
        container = this;

        pdfView = new PdfViewController(activity, options);
        // The document view's load, error and single-tap events and clicks on its status panel are
        // routed back into this controller.
        pdfView.onLoaded = new NightModeAction(this, 1);
        pdfView.onError = new ShowErrorPanelAction(this, 1);
        pdfView.recyclerView.setOnSingleTap(new NextPageAction(this, 1));
        pdfView.statusPanel.setOnClickListener(new ActionClickListener(new NotifyCallbackAction(this)));
        // Every scroll step refreshes the label and the button states, so they track the current
        // page while the user drags.
        pdfView.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                refreshPageLabel();
                refreshButtons();
            }
        });
        addView(pdfView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loadingIndicator = new LoadingIndicator(activity);
        loadingIndicator.setIndeterminateTintList(ColorStateList.valueOf(accent));
        // Example: at density 2.75 the bar is round(11.0) = 11 px tall and sits 154 px down, just
        // under the 56 dp top bar.
        LayoutParams loadingParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(4), Gravity.TOP);
        loadingParams.topMargin = options.getShowToolbar() ? dp(56) : 0;
        addView(loadingIndicator, loadingParams);

        // Without the toolbar option no bars are built and every bar and button field is set to
        // null, which the other methods test for.
        if (options.getShowToolbar()) {
            LinearLayout top = new LinearLayout(activity);
            top.setGravity(Gravity.CENTER_VERTICAL);
            top.setElevation(4.0F * density);
            backButton = button(top, android.R.drawable.ic_menu_close_clear_cancel);
            backButton.setOnClickListener(new ActionClickListener(new PreviousPageAction(this, 1)));
            titleView = new TextView(activity);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            top.addView(titleView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F));
            menuButton = button(top, android.R.drawable.ic_menu_more);
            menuButton.setOnClickListener(new ToolbarButtonListener(this, menuButton));
            addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, dp(56), Gravity.TOP));
            topBar = top;

            LinearLayout bottom = new LinearLayout(activity);
            bottom.setGravity(Gravity.CENTER);
            bottom.setElevation(4.0F * density);
            LinearLayout buttons = new LinearLayout(activity);
            buttons.setGravity(Gravity.CENTER_VERTICAL);
            previousButton = button(buttons, android.R.drawable.ic_media_previous);
            previousButton.setOnClickListener(new ActionClickListener(new PreviousPageAction(this, 0)));
            pageLabel = new TextView(activity);
            pageLabel.setGravity(Gravity.CENTER);
            pageLabel.setMinWidth(dp(96));
            buttons.addView(pageLabel);
            nextButton = button(buttons, android.R.drawable.ic_media_next);
            nextButton.setOnClickListener(new ActionClickListener(new NextPageAction(this, 0)));
            bottom.addView(buttons);
            addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, dp(56), Gravity.BOTTOM));
            pageButtons = buttons;
            bottomBar = bottom;
            // The pages start and end clear of the bars
            pdfView.recyclerView.setPadding(0, dp(56), 0, dp(56));
            pdfView.recyclerView.setClipToPadding(false);
        } else {
            topBar = null;
            bottomBar = null;
            pageButtons = null;
            titleView = null;
            pageLabel = null;
            backButton = null;
            menuButton = null;
            previousButton = null;
            nextButton = null;
        }
        // Applies the theme once, after both branches, so any bars exist before they are coloured.
        refreshColors();
    }

    private ImageButton button(LinearLayout bar, int icon) {
        ImageButton button = new ImageButton(getContext(), null, android.R.attr.borderlessButtonStyle);
        button.setImageResource(icon);
        bar.addView(button, new LinearLayout.LayoutParams(dp(56), dp(56)));
        return button;
    }

    // Shows the loading state and opens the file in the document view.
    public void open(File file, SparseArray<Object> progress) {
        loaded = false;
        // An earlier error card is taken out, so a retry starts from a clean screen.
        if (errorCard != null) {
            container.removeView(errorCard);
            errorCard = null;
        }
        pdfView.setVisibility(View.VISIBLE);
        if (titleView != null) {
            titleView.setText(options.getTitle());
        }
        // The page buttons and bottom bar are hidden while loading, and the top bar is shown so
        // back stays reachable.
        if (pageButtons != null) {
            pageButtons.setVisibility(View.INVISIBLE);
        }
        if (bottomBar != null) {
            bottomBar.setVisibility(View.INVISIBLE);
        }
        if (topBar != null) {
            topBar.setVisibility(View.VISIBLE);
        }
        loadingIndicator.setShown(true);
        pdfView.open(file, progress);
    }

    /**
     * Rounds to the nearest pixel, e.g. dp(56) at density 1.5 is 84.
     */
    public int dp(int value) {
        return Math.round(value * density);
    }

    // Shows or hides the bars once a document is loaded.
    public void toggleControls() {
        // Before loading ends, or without bars, there is nothing to toggle.
        if (!loaded || topBar == null) {
            return;
        }
        // The top bar's state decides and the bottom bar follows, so the two always end up alike.
        int visibility = topBar.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE;
        topBar.setVisibility(visibility);
        bottomBar.setVisibility(visibility);
    }

    public void refreshColors() {
        // Night mode and the dark theme both pick the dark colours, e.g. the top bar turns
        // 0xFF202124; the frame behind the pages goes black.
        boolean dark = pdfView.night || pdfView.darkTheme;
        colors = dark ? DARK : LIGHT;
        setBackgroundColor(dark ? 0xFF000000 : 0xFFDADCE0);
        if (topBar != null) {
            topBar.setBackgroundColor(colors.surfaceColor);
            bottomBar.setBackgroundColor(colors.surfaceColor);
            titleView.setTextColor(colors.textColor);
            pageLabel.setTextColor(colors.textColor);
        }
    }

    // Previous only past the first page, next only before the last; both in the accent colour.
    public void refreshButtons() {
        if (previousButton == null) {
            return;
        }
        // Example with 5 pages: on index 0 previous is disabled, on index 4 next is, and in
        // between both are enabled.
        int page = pdfView.getCurrentPage();
        tint(previousButton, loaded && page > 0, accent);
        tint(nextButton, loaded && page < pdfView.pageCount - 1, accent);
        // Back stays enabled even while loading; the menu is enabled only once loaded.
        tint(backButton, true, colors.textColor);
        tint(menuButton, loaded, colors.textColor);
    }

    private void tint(ImageButton button, boolean enabled, int color) {
        button.setEnabled(enabled);
        // Disabled buttons get the text colour at alpha 97 of 255 instead of their own colour.
        button.setImageTintList(ColorStateList.valueOf(enabled ? color : ColorUtils.setAlphaComponent(colors.textColor, 97)));
    }

    public void refreshPageLabel() {
        if (pageLabel != null && loaded) {
            // The current page is 0-based, so index 2 of 5 shows as page 3, e.g. 3 / 5.
            pageLabel.setText(getContext().getString(R.string.pdf_page_label, pdfView.getCurrentPage() + 1, pdfView.pageCount));
        }
    }

    // The toolbar's menu, handled by ViewerMenuItemListener.
    public void showMenu(ImageButton button) {
        PdfViewController pdfView = this.pdfView;
        // No pages, no menu: every entry acts on the document.
        if (pdfView.pageCount == 0) {
            return;
        }
        PopupMenu popup = new PopupMenu(new ContextThemeWrapper(getContext(),
                pdfView.darkTheme ? android.R.style.Theme_Material : android.R.style.Theme_Material_Light), button);
        Menu menu = popup.getMenu();
        // Each entry has a fixed id from 1 to 6, and group 1 holds the export entries; an entry
        // left out is simply absent, which ExportOptionsTest checks for id 4.
        menu.add(0, 1, 0, R.string.pdf_go_to_page);
        menu.add(0, 2, 1, R.string.pdf_night_mode).setCheckable(true).setChecked(pdfView.night);
        if (options.bookmarks) {
            menu.add(0, 3, 2, R.string.pdf_bookmarks);
        }
        // Export entries need the option, a document file, and each one its own callback from the
        // host.
        if (options.allowExport && pdfView.documentFile != null) {
            if (pdfView.onShare != null) {
                menu.add(1, 4, 3, R.string.pdf_share);
            }
            if (pdfView.onSave != null) {
                menu.add(1, 5, 4, R.string.pdf_save);
            }
            if (pdfView.onPrint != null) {
                menu.add(1, 6, 5, R.string.pdf_print);
            }
        }
        popup.setOnMenuItemClickListener(new ViewerMenuItemListener(this));
        popup.show();
    }

    /**
     * The controller is built with a ComponentActivity, so its context casts to Activity.
     */
    public static void exitViewer(ViewerController controller) {
        ((Activity) controller.getContext()).finish();
    }

    public static Drawable roundedBackground(float radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }

    public static final class LoadingIndicator extends ProgressBar {

        public LoadingIndicator(ComponentActivity activity) {
            super(activity, null, android.R.attr.progressBarStyleHorizontal);
            setIndeterminate(true);
        }

        /**
         * GONE rather than INVISIBLE, so the hidden bar takes no space.
         */
        public void setShown(boolean shown) {
            setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    public static final class Colors {

        public final int surfaceColor;
        public final int textColor;

        public Colors(int surfaceColor, int textColor) {
            this.surfaceColor = surfaceColor;
            this.textColor = textColor;
        }
    }
}
