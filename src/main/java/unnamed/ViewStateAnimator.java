package unnamed;

import android.util.StateSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a view animation on the target when its drawable state comes to match another entry.
 * Entries are tried in the order they were added, and the first match wins.
 */
class ViewStateAnimator {
    private final List<int[]> specs = new ArrayList<>();
    private final List<Animation> animations = new ArrayList<>();
    private View target;
    private Animation current;

    void setTarget(View target) {
        this.target = target;
    }

    void addState(int[] spec, Animation animation) {
        specs.add(spec);
        animations.add(animation);
    }

    void setState(int[] state) {
        Animation match = null;
        for (int i = 0; i < specs.size(); i++) {
            if (StateSet.stateSetMatches(specs.get(i), state)) {
                match = animations.get(i);
                break;
            }
        }
        if (match == current) {
            return;
        }
        current = match;
        if (match != null) {
            target.startAnimation(match);
        }
    }

    /** Ends the running state animation at once, at its final value. */
    void jumpToCurrentState() {
        Animation running = target.getAnimation();
        if (running == null || running != current) {
            return;
        }
        if (!running.isInitialized()) {
            running.initialize(target.getWidth(), target.getHeight(), target.getWidth(), target.getHeight());
        }
        running.setStartTime(0);
        running.getTransformation(running.getStartOffset() + running.getDuration(), new Transformation());
        target.clearAnimation();
    }
}
