/*
 * Kind 0 only toggles the controls. The error path first hides the loading indicator and page
 * buttons, sets the error title and makes the document view INVISIBLE, which keeps its layout
 * space. It builds the error card once and stores it in errorCard, adding a retry button only when
 * onRetry is set at that time. On every call it then notifies onError.
 */
package app.pdfview;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

// Kind 0 toggles the controls; any other kind replaces the document with an error card.
public final class ShowErrorPanelAction implements Function0<Unit> {

    public final int kind;
    public final ViewerController toolbar;

    public ShowErrorPanelAction(ViewerController toolbar, int kind) {
        this.kind = kind;
        this.toolbar = toolbar;
    }

    /**
     * Both kinds return Unit.INSTANCE, like the other Function0 actions.
     */
    @Override
    public final Unit invoke() {
        switch (kind) {
            case 0:
                this.toolbar.toggleControls();
                return Unit.INSTANCE;
            default: {
                ViewerController err = this.toolbar;
                ViewerController.LoadingIndicator loadingIndicator = err.loadingIndicator;
                if (loadingIndicator != null) {
                    loadingIndicator.setShown(false);
                }
                TextView title = err.titleView;
                if (title != null) {
                    title.setText(R.string.pdf_error_title);
                }
                ViewerController.Colors colors = err.colors;
                float density = err.density;
                int accent = err.accent;
                // INVISIBLE rather than GONE keeps the document view's size, so the card is placed
                // over a stable layout.
                err.pdfView.setVisibility(View.INVISIBLE);
                View pageButtons = err.pageButtons;
                if (pageButtons != null) {
                    pageButtons.setVisibility(View.GONE);
                }
                // The card is built only once. Later calls reuse it, so a retry callback set after
                // the first build gets no button.
                if (err.errorCard == null) {
                    LinearLayout card = new LinearLayout(err.getContext());
                    card.setOrientation(LinearLayout.VERTICAL);
                    card.setGravity(Gravity.CENTER_HORIZONTAL);
                    card.setPadding(err.dp(24), err.dp(24), err.dp(24), err.dp(24));
                    // Integer sizes go through dp(), while the float radius and elevation are
                    // scaled by density directly. For example, a radius of 24 at density 2 is 48
                    // pixels.
                    card.setBackground(ViewerController.roundedBackground(24.0F * density, colors.surfaceColor));
                    card.setElevation(2.0F * density);

                    // Circular icon background
                    FrameLayout circle = new FrameLayout(err.getContext());
                    GradientDrawable circleBg = new GradientDrawable();
                    circleBg.setShape(GradientDrawable.OVAL);
                    // An alpha of 36 out of 255 gives a faint, roughly 14 percent tint of the
                    // accent colour behind the icon.
                    circleBg.setColor(ColorUtils.setAlphaComponent(accent, 36));
                    circle.setBackground(circleBg);
                    ImageView icon = new ImageView(err.getContext());
                    icon.setImageResource(R.drawable.pdf_ic_error);
                    icon.setImageTintList(ColorStateList.valueOf(accent));
                    // A 28 dp icon is centred inside the 56 dp circle, leaving a 14 dp ring of
                    // tint around it.
                    circle.addView(icon, new FrameLayout.LayoutParams(err.dp(28), err.dp(28), Gravity.CENTER));
                    card.addView(circle, new LinearLayout.LayoutParams(err.dp(56), err.dp(56)));

                    // Error message
                    TextView message = new TextView(err.getContext());
                    message.setText(R.string.pdf_error_message);
                    message.setTextColor(colors.textColor);
                    message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
                    message.setGravity(Gravity.CENTER);
                    message.setPadding(0, err.dp(16), 0, 0);
                    card.addView(message, new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    // Retry button
                    Function0<Unit> retry = err.onRetry;
                    if (retry != null) {
                        // The borderless style removes the default button frame, so the rounded
                        // tinted background set below is what shows.
                        Button btn = new Button(err.getContext(), null, android.R.attr.borderlessButtonStyle);
                        btn.setText(R.string.pdf_error_action_retry);
                        btn.setAllCaps(false);
                        btn.setTextColor(accent);
                        // The ripple uses the accent at alpha 61 over a rounded accent fill at
                        // alpha 36. With no mask, the ripple is bounded by that rounded fill.
                        btn.setBackground(new RippleDrawable(ColorStateList.valueOf(ColorUtils.setAlphaComponent(accent, 61)),
                                ViewerController.roundedBackground(20.0F * density, ColorUtils.setAlphaComponent(accent, 36)), null));
                        btn.setPadding(err.dp(24), 0, err.dp(24), 0);
                        btn.setOnClickListener(new ActionClickListener(retry));
                        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, err.dp(40));
                        btnParams.topMargin = err.dp(16);
                        card.addView(btn, btnParams);
                    }
                    err.errorCard = card;
                    // The card width is the smaller of 360 dp and the screen width minus 48 dp.
                    // For example, a 640 px wide screen at density 2 gives min(720, 640 - 96) =
                    // 544 px.
                    int cardWidth = err.dp(360);
                    int maxW = err.getResources().getDisplayMetrics().widthPixels - err.dp(48);
                    err.container.addView(card, new FrameLayout.LayoutParams(
                            cardWidth > maxW ? maxW : cardWidth, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                }
                // onError fires on every error call, even when the card was already built earlier.
                Function0<Unit> onError = err.onError;
                if (onError != null) {
                    onError.invoke();
                }
                return Unit.INSTANCE;
            }
        }
    }
}
