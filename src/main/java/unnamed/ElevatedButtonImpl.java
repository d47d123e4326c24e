/*
 * Gives a button an elevated look by stacking an optional border, the tinted content and a ripple
 * layer inside a ShadowDrawable, which the shadow delegate installs as the view's background. The
 * shadow size follows the view state: pressed and raised states animate it up to elevation plus
 * the extra amount, and the empty state animates it back to elevation. setBackground must run
 * first, because the tint, ripple, elevation and animation code all work on the drawables it
 * creates. hide and show play the design fab out and in animations, guarded by the animating
 * field.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.design.R;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

public class ElevatedButtonImpl extends ButtonImpl {
    /**
     * Platform short animation duration, applied to every state-change shadow animation by
     * configureAnimation.
     */
    private int shortAnimTime;
    private Drawable contentDrawable;
    private Drawable rippleBackground;
    /**
     * Package-visible so the inner shadow animations can read and resize it.
     */
    ShadowDrawable shadowDrawable;
    private Drawable borderDrawable;
    private float elevation;
    /**
     * Offset added on top of elevation, not an absolute size, so the largest shadow is elevation
     * plus this value.
     */
    private float shadowMaxExtra;
    private ViewStateAnimator stateAnimator;
    /**
     * Read by hide and show but never assigned in this class.
     */
    boolean animating;

    public ElevatedButtonImpl(View view, ShadowViewDelegate shadowViewDelegate) {
        super(view, shadowViewDelegate);

        shortAnimTime = view.getResources().getInteger(android.R.integer.config_shortAnimTime);

        stateAnimator = new ViewStateAnimator();
        stateAnimator.setTarget(view);
        // Pressed and raised states both grow the shadow to elevation plus shadowMaxExtra, while
        // the empty set returns it to elevation.
        stateAnimator.addState(PRESSED_ENABLED_STATE_SET, configureAnimation(new RaisedShadowAnimation()));
        stateAnimator.addState(RAISED_STATE_SET, configureAnimation(new RaisedShadowAnimation()));
        stateAnimator.addState(EMPTY_STATE_SET, configureAnimation(new FlatShadowAnimation()));
    }

    @Override
    void setBackground(Drawable contentBackground, ColorStateList backgroundTint,
                       PorterDuff.Mode backgroundTintMode, int rippleColor, int borderWidth) {
        // mutate() comes before wrapping so that tinting does not change state shared with other
        // users of the same source drawable.
        contentDrawable = DrawableCompat.wrap(contentBackground.mutate());
        DrawableCompat.setTintList(contentDrawable, backgroundTint);
        // A null mode keeps the wrapper's default tint mode.
        if (backgroundTintMode != null) {
            DrawableCompat.setTintMode(contentDrawable, backgroundTintMode);
        }

        // The white oval is multiplied by a tint that is the ripple color only in raised or
        // pressed states and transparent otherwise, so the layer is visible only in those states.
        GradientDrawable rippleShapeBackground = new GradientDrawable();
        rippleShapeBackground.setShape(GradientDrawable.OVAL);
        rippleShapeBackground.setColor(Color.WHITE);
        rippleShapeBackground.setCornerRadius(shadowViewDelegate.getRadius());
        rippleBackground = DrawableCompat.wrap(rippleShapeBackground);
        DrawableCompat.setTintList(rippleBackground, createColorStateList(rippleColor));
        DrawableCompat.setTintMode(rippleBackground, PorterDuff.Mode.MULTIPLY);

        final Drawable[] layers;
        // The border sits beneath the content layer. When borderWidth is zero or negative no
        // border drawable is kept, and later tint updates skip it.
        if (borderWidth > 0) {
            borderDrawable = createBorderDrawable(borderWidth, backgroundTint);
            layers = new Drawable[]{
                    borderDrawable, contentDrawable, rippleBackground
            };
        } else {
            borderDrawable = null;
            layers = new Drawable[]{
                    contentDrawable, rippleBackground
            };
        }
        // On a first call both sizes are 0, because setElevation and setMaxElevation store nothing
        // before a ShadowDrawable exists.
        shadowDrawable = new ShadowDrawable(mView.getResources(),
                new LayerDrawable(layers), shadowViewDelegate.getRadius(), elevation, elevation + shadowMaxExtra);
        shadowDrawable.setAddPaddingForCorners(false);
        shadowViewDelegate.setBackgroundDrawable(shadowDrawable);

        // Padding depends on the shadow sizes, so the delegate is updated after every rebuild.
        updatePadding();
    }

    @Override
    void setBackgroundTintList(ColorStateList tint) {
        DrawableCompat.setTintList(contentDrawable, tint);
        if (borderDrawable != null) {
            DrawableCompat.setTintList(borderDrawable, tint);
        }
    }

    @Override
    void setBackgroundTintMode(PorterDuff.Mode tintMode) {
        DrawableCompat.setTintMode(contentDrawable, tintMode);
    }

    @Override
    void setRippleColor(int rippleColor) {
        DrawableCompat.setTintList(rippleBackground, createColorStateList(rippleColor));
    }

    @Override
    void setElevation(float elevation) {
        // The value is stored only once a ShadowDrawable exists. For example, elevation 4 with
        // extra 2 gives a shadow of 4 and a maximum of 6.
        if (this.elevation != elevation && shadowDrawable != null) {
            shadowDrawable.setShadowSize(elevation, elevation + shadowMaxExtra);
            this.elevation = elevation;

            updatePadding();
        }
    }

    @Override
    void setMaxElevation(float maxElevation) {
        if (shadowMaxExtra != maxElevation && shadowDrawable != null) {
            shadowMaxExtra = maxElevation;
            // The maximum is relative to the current elevation: maxElevation 2 with elevation 4
            // yields a maximum shadow size of 6.
            shadowDrawable.setMaxShadowSize(elevation + maxElevation);

            updatePadding();
        }
    }

    @Override
    void setState(int[] state) {
        stateAnimator.setState(state);
    }

    @Override
    void jumpDrawablesToCurrentState() {
        stateAnimator.jumpToCurrentState();
    }

    @Override
    void hide() {
        // Returns while animating is set or the view is not VISIBLE, so repeated calls do not
        // restart the exit animation.
        if (animating || mView.getVisibility() != View.VISIBLE) {
            return;
        }
        Animation anim = AnimationUtils.loadAnimation(mView.getContext(), R.anim.design_fab_out);
        anim.setInterpolator(AnimationHelper.DEFAULT_INTERPOLATOR);
        anim.setDuration(200);
        anim.setAnimationListener(new HideAnimationListener(this));

        mView.startAnimation(anim);
    }

    @Override
    void show() {
        // Skips only when the view is already visible and idle. Otherwise clearAnimation cancels
        // any running animation before the entry animation starts.
        if (mView.getVisibility() == View.VISIBLE && !animating) {
            return;
        }
        mView.clearAnimation();
        mView.setVisibility(View.VISIBLE);

        Animation anim = AnimationUtils.loadAnimation(mView.getContext(), R.anim.design_fab_in);
        anim.setDuration(200);
        anim.setInterpolator(AnimationHelper.DEFAULT_INTERPOLATOR);
        mView.startAnimation(anim);
    }

    private void updatePadding() {
        Rect rect = new Rect();
        // Copies the padding reported by the shadow drawable into the delegate, so the view's
        // padding tracks the shadow sizes.
        shadowDrawable.getPadding(rect);
        shadowViewDelegate.setShadowPadding(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Helper to configure and return an {@link Animation} from the given
     * {@code animation}.
     *
     * @see RaisedShadowAnimation, FlatShadowAnimation
     */
    private Animation configureAnimation(Animation animation) {
        // All state animations share the default interpolator and the platform short duration.
        animation.setInterpolator(AnimationHelper.DEFAULT_INTERPOLATOR);
        animation.setDuration(shortAnimTime);
        return animation;
    }

    private static ColorStateList createColorStateList(int selectedColor) {
        // ColorStateList uses the first matching entry, and the empty state set matches any state,
        // so it must come last. Raised and pressed states therefore get the ripple color, and
        // every other state gets transparent.
        final int[][] states = new int[3][];
        final int[] colors = new int[3];
        int i = 0;

        states[i] = RAISED_STATE_SET;
        colors[i] = selectedColor;
        i++;

        states[i] = PRESSED_ENABLED_STATE_SET;
        colors[i] = selectedColor;
        i++;

        // Default state
        states[i] = new int[0];
        colors[i] = Color.TRANSPARENT;
        i++;

        return new ColorStateList(states, colors);
    }

    /**
     * An animation used to adjust the shadow size of the button.
     */
    abstract class ShadowAnimation extends Animation {
        private float startShadowSize;
        private float shadowDelta;

        @Override
        public void reset() {
            super.reset();

            // Recomputed on every reset, so each run starts from the current shadow size rather
            // than a fixed resting value, and the target reflects the latest elevation.
            startShadowSize = shadowDrawable.getShadowSize();
            shadowDelta = getTargetShadowSize() - startShadowSize;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear blend from start to target: start 4 and target 6 at interpolatedTime 0.5 give
            // a shadow size of 5.
            shadowDrawable.setShadowSize(startShadowSize + (shadowDelta * interpolatedTime));
        }

        protected abstract float getTargetShadowSize();
    }

    /**
     * An animation used to raise the shadow to the elevation plus its extra size.
     */
    class RaisedShadowAnimation extends ShadowAnimation {
        @Override
        protected float getTargetShadowSize() {
            // Read at reset time, so a change to elevation or the extra amount takes effect from
            // the next state change.
            return elevation + shadowMaxExtra;
        }
    }

    /**
     * An animation used to return the shadow to the resting elevation.
     */
    class FlatShadowAnimation extends ShadowAnimation {
        @Override
        protected float getTargetShadowSize() {
            return elevation;
        }
    }
}
