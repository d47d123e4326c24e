package unnamed;

import android.view.View;
import android.view.animation.Animation;

/**
 * Marks the button as animating while it hides, and leaves it gone at the end.
 */
class HideAnimationListener implements Animation.AnimationListener {
    private final ElevatedButtonImpl impl;

    HideAnimationListener(ElevatedButtonImpl impl) {
        this.impl = impl;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        impl.animating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        impl.animating = false;
        impl.mView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
