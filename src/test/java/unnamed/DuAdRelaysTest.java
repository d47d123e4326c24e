/*
 * Checks that ad events from the relay classes reach the app's listeners on the main thread,
 * whichever thread sends them. Each listener calls record, which logs the event with the thread it
 * ran on into the shared events list. Events sent from a worker thread stay queued until the test
 * idles the main looper. The second test also checks that no-op list listeners leave a loaded list
 * untouched.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.facebook.ads.AdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DuAdRelaysTest {
    private final List<String> events = new ArrayList<>();

    /**
     * Adds " on main" or " off main" by comparing the current looper with the main one, so the
     * asserts check which thread ran each callback.
     */
    private void record(String event) {
        events.add(event + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " off main"));
    }

    /**
     * join makes the asserts that follow see every send finished; what the sends posted still
     * waits on the paused main looper.
     */
    private static void fromAnotherThread(Runnable sender) throws InterruptedException {
        Thread thread = new Thread(sender);
        thread.start();
        thread.join();
    }

    @Test
    public void facebookAndLoadEventsReachTheLoadersListenerOnTheMainThread() throws InterruptedException {
        com.duapps.ad.e loader = new com.duapps.ad.e(new com.duapps.ad.c() {
            @Override
            public void onAdLoaded(com.duapps.ad.e l) {
                record("loaded");
            }

            @Override
            public void onError(com.duapps.ad.e l, com.duapps.ad.a error) {
                // Gives a separate label to the shared unknown error, so the test can tell the
                // null Facebook error apart from NO_FILL.
                record(error == com.duapps.ad.a.g ? "unknown error" : "error");
            }

            @Override
            public void onClick(com.duapps.ad.e l) {
                record("click");
            }
        }, new View(RuntimeEnvironment.getApplication()));
        AdLoadRunner runner = new AdLoadRunner(new com.duapps.ad.h(new EntityAdListener(loader)));
        FacebookAdClickListener facebook = new FacebookAdClickListener(
                new com.duapps.ad.list.channel.e(RuntimeEnvironment.getApplication(), "placement", runner));

        fromAnotherThread(() -> {
            runner.onAdLoaded(new com.duapps.ad.entity.strategy.a());
            facebook.onError(null, AdError.NO_FILL);
            facebook.onError(null, null);
            facebook.onAdClicked(null);
        });
        // Nothing may run yet: each event must have been posted to the main thread, not delivered
        // on the sender's thread.
        assertTrue(events.isEmpty());
        // Runs the queued posts in order, so the expected list also fixes their order: loaded,
        // NO_FILL, null error as unknown, click.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("loaded on main", "error on main", "unknown error on main", "click on main"), events);
    }

    @Test
    public void listEventsArePostedToTheMainThreadAndNoOpListenersDropThem() throws InterruptedException {
        com.duapps.ad.list.a app = new com.duapps.ad.list.a() {
            @Override
            public void onAdLoaded(List ads) {
                record("loaded " + ads.size());
            }

            @Override
            public void onAdError(com.duapps.ad.a error) {
                record("error");
            }
        };
        MainThreadListListener relay = new MainThreadListListener(
                new com.duapps.ad.list.cache.d(new ForwardingListListener(new com.duapps.ad.list.b(app))));
        List<String> ads = List.of("ad");

        // Sent on the main thread, so it must reach the app at once and need no idle, as the first
        // assert below shows.
        relay.onAdLoaded(ads);
        fromAnotherThread(() -> {
            relay.onAdLoaded(ads);
            relay.onAdError(com.duapps.ad.a.g);
        });
        assertEquals(List.of("loaded 1 on main"), events);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("loaded 1 on main", "loaded 1 on main", "error on main"), events);

        // Each sink gets a mutable copy, and the last assert checks it still holds just "ad".
        List<String> kept = new ArrayList<>(ads);
        for (com.duapps.ad.list.a sink : List.of(new NoOpListListener(), new SilentListListener())) {
            new MainThreadListListener(new com.duapps.ad.list.cache.d(sink)).onAdLoaded(kept);
            sink.onAdError(null);
        }
        assertEquals(Collections.singletonList("ad"), kept);
    }
}
