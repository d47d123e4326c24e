package unnamed;

import android.graphics.drawable.Drawable;

/**
 * The button view as its backing sees it: the corner radius, and where the shadowed background
 * and the padding for the shadow go.
 */
public interface ShadowViewDelegate {
    float getRadius();

    void setBackgroundDrawable(Drawable background);

    void setShadowPadding(int left, int top, int right, int bottom);
}
