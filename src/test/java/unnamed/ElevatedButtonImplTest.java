/*
 * Checks that the elevated button keeps a shadow background and padding from its elevation, grows
 * the shadow while pressed, and hides the view only after an animation ends. The delegate writes
 * background and padding straight onto a plain view, so the asserts read them there.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ElevatedButtonImplTest {

    /**
     * Moves the main looper clock 500 ms ahead, so posted work and animations due within that time
     * run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void backingShadowsAnimatesPressesAndHidesAndShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View button = new View(activity);
        activity.setContentView(button);
        ElevatedButtonImpl impl = new ElevatedButtonImpl(button, new ShadowViewDelegate() {
            @Override
            public float getRadius() {
                return 20;
            }

            @Override
            public void setBackgroundDrawable(Drawable background) {
                button.setBackground(background);
            }

            @Override
            public void setShadowPadding(int left, int top, int right, int bottom) {
                button.setPadding(left, top, right, bottom);
            }
        });
        impl.setBackground(new ColorDrawable(Color.BLUE), ColorStateList.valueOf(Color.BLUE), null, Color.WHITE, 2);
        impl.setElevation(4);
        impl.setMaxElevation(4);

        // The cast needs setBackground to have set a ShadowDrawable through the delegate.
        ShadowDrawable shadow = (ShadowDrawable) button.getBackground();
        assertEquals(4, shadow.getShadowSize(), 0.01);
        assertEquals(8, button.getPaddingLeft());
        assertEquals(12, button.getPaddingBottom());

        impl.setState(ButtonImpl.PRESSED_ENABLED_STATE_SET);
        idle();
        // Pressed and enabled, the shadow size goes from 4 to 8; enabled alone brings it back to
        // 4.
        assertEquals(8, shadow.getShadowSize(), 0.01);
        impl.setState(new int[]{android.R.attr.state_enabled});
        idle();
        assertEquals(4, shadow.getShadowSize(), 0.01);

        impl.hide();
        // hide only starts an animation, so the view stays visible until idle runs it to the end.
        assertEquals(View.VISIBLE, button.getVisibility());
        idle();
        assertEquals(View.GONE, button.getVisibility());
        impl.show();
        assertEquals(View.VISIBLE, button.getVisibility());
    }
}
