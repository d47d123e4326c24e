package unnamed;

import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.animation.Interpolator;

/**
 * Shared settings of the button animations.
 */
class AnimationHelper {
    static final Interpolator DEFAULT_INTERPOLATOR = new FastOutSlowInInterpolator();
}
