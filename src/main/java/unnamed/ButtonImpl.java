package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;

/**
 * The backing of a round button: its background, shadow, state animations and hide/show. The
 * button view hands its calls on to it and draws the shadow through the delegate.
 */
abstract class ButtonImpl {
    static final int[] PRESSED_ENABLED_STATE_SET = {android.R.attr.state_pressed, android.R.attr.state_enabled};
    static final int[] RAISED_STATE_SET = {android.R.attr.state_focused, android.R.attr.state_enabled};
    static final int[] EMPTY_STATE_SET = new int[0];

    final View mView;
    final ShadowViewDelegate shadowViewDelegate;

    ButtonImpl(View view, ShadowViewDelegate shadowViewDelegate) {
        mView = view;
        this.shadowViewDelegate = shadowViewDelegate;
    }

    abstract void setBackground(Drawable contentBackground, ColorStateList backgroundTint,
                                PorterDuff.Mode backgroundTintMode, int rippleColor, int borderWidth);

    abstract void setBackgroundTintList(ColorStateList tint);

    abstract void setBackgroundTintMode(PorterDuff.Mode tintMode);

    abstract void setRippleColor(int rippleColor);

    abstract void setElevation(float elevation);

    abstract void setMaxElevation(float maxElevation);

    abstract void setState(int[] state);

    abstract void jumpDrawablesToCurrentState();

    abstract void hide();

    abstract void show();

    /**
     * A ring of the given width around the button, in the colours of the tint.
     */
    Drawable createBorderDrawable(int borderWidth, ColorStateList tint) {
        GradientDrawable border = new GradientDrawable();
        border.setShape(GradientDrawable.OVAL);
        border.setStroke(borderWidth, Color.WHITE);
        Drawable tinted = DrawableCompat.wrap(border);
        DrawableCompat.setTintList(tinted, tint);
        return tinted;
    }
}
