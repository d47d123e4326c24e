/*
 * Wraps a content drawable with a drawn shadow. Changing the shadow size or the corner padding
 * re-runs onBoundsChange, which insets the content by the padding getPadding reports. draw then
 * paints one ring per pixel of shadow, shifted down by half the shadow size, before the content.
 * Alpha reaches both shadow and content, while state and color filter reach only the content.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.design.R;

/**
 * Draws its content over a soft shadow of the current size, cast a little downwards. The content
 * is inset by padding for the largest shadow, so the shadow can grow without a new layout.
 */
class ShadowDrawable extends Drawable {
    private final Drawable content;
    private final float radius;
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The shadow color's own alpha, kept so each ring's alpha can be scaled from it and from the
     * drawable's alpha.
     */
    private final int shadowAlpha;
    private final RectF shadowRect = new RectF();
    private float shadowSize;
    private float maxShadowSize;
    /**
     * On by default, so the padding includes room for the rounded corners.
     */
    private boolean addPaddingForCorners = true;
    /**
     * The alpha set through setAlpha, from 0 to 255, used to fade the shadow together with the
     * content.
     */
    private int alpha = 255;

    ShadowDrawable(Resources resources, Drawable content, float radius, float shadowSize, float maxShadowSize) {
        this.content = content;
        this.radius = radius;
        shadowPaint.setColor(resources.getColor(R.color.design_fab_shadow_start_color));
        shadowAlpha = Color.alpha(shadowPaint.getColor());
        // Also sets the content's bounds, since the padding depends on the shadow sizes.
        setShadowSize(shadowSize, maxShadowSize);
    }

    /** With corners added, the padding also keeps the content's rounded corners inside the shadow. */
    void setAddPaddingForCorners(boolean addPaddingForCorners) {
        this.addPaddingForCorners = addPaddingForCorners;
        // The padding changes with this flag, so the content's bounds are worked out again.
        onBoundsChange(getBounds());
        invalidateSelf();
    }

    void setShadowSize(float shadowSize, float maxShadowSize) {
        this.shadowSize = shadowSize;
        this.maxShadowSize = maxShadowSize;
        // Bounds are reset because the padding uses maxShadowSize; shadowSize only changes what
        // draw paints.
        onBoundsChange(getBounds());
        invalidateSelf();
    }

    void setShadowSize(float shadowSize) {
        setShadowSize(shadowSize, maxShadowSize);
    }

    void setMaxShadowSize(float maxShadowSize) {
        setShadowSize(shadowSize, maxShadowSize);
    }

    float getShadowSize() {
        return shadowSize;
    }

    @Override
    public boolean getPadding(Rect padding) {
        // The gap between a rounded corner and its square corner along the diagonal, (1 - cos 45°)
        // times the radius; for radius 28 that is about 8.2.
        float corner = addPaddingForCorners ? (float) ((1 - Math.cos(Math.PI / 4)) * radius) : 0;
        // With maxShadowSize 6 and radius 28: ceil(6 + 8.2) gives 15 pixels on the left and right.
        int horizontal = (int) Math.ceil(maxShadowSize + corner);
        // Top and bottom take 1.5 times the shadow, since the shadow is moved down by half its
        // size: ceil(9 + 8.2) gives 18 for the example above.
        int vertical = (int) Math.ceil(maxShadowSize * 1.5f + corner);
        padding.set(horizontal, vertical, horizontal, vertical);
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        Rect padding = new Rect();
        getPadding(padding);
        // The content is drawn inside the padding, so the shadow has room around it within the
        // drawable's bounds.
        content.setBounds(bounds.left + padding.left, bounds.top + padding.top,
                bounds.right - padding.right, bounds.bottom - padding.bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        // One faint ring per pixel of shadow, from the outside in; where they overlap it darkens.
        int rings = (int) Math.ceil(shadowSize);
        for (int i = rings; i > 0; i--) {
            // Integer steps from the shadow's alpha: with a base alpha of 60, full alpha and 4
            // rings, each ring gets 15, and the area all rings cover adds up to 60. With a shadow
            // size of 0 the loop does not run, so no division by zero happens.
            shadowPaint.setAlpha(shadowAlpha * alpha / 255 / rings);
            shadowRect.set(content.getBounds());
            // A negative inset grows the rectangle by i pixels on each side.
            shadowRect.inset(-i, -i);
            // Moving every ring down by half the shadow size casts the shadow below the content.
            shadowRect.offset(0, shadowSize / 2);
            // The corner radius grows with the ring so each ring's corners follow the content's
            // curve.
            canvas.drawRoundRect(shadowRect, radius + i, radius + i, shadowPaint);
        }
        // Drawn last so the content sits on top of the shadow.
        content.draw(canvas);
    }

    @Override
    public boolean isStateful() {
        return content.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // State changes go to the content only; the shadow looks the same in every state.
        return content.setState(state);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        // The content fades with the shadow; draw reads the stored alpha for the rings.
        content.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter reaches the content only, so the shadow keeps its color.
        content.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Always translucent, since the shadow's edges are partly see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
