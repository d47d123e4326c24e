/*
 * Sends analytics hits on an AsyncTask background thread through the tracker
 * GoogleAnalyticsManager currently holds. When no tracker exists yet, the batch is logged and
 * dropped rather than queued.
 */
package unnamed;

import android.os.AsyncTask;

import com.google.android.gms.analytics.Tracker;
import com.melnovio.statistics.GoogleAnalyticsManager;
import com.melnovio.utils.LogUtils;

import java.util.Map;

/**
 * Hands GoogleAnalyticsManager's hits to its tracker off the main thread.
 */
public class SendHitTask extends AsyncTask<Map<String, String>, Void, Void> {

    @Override
    protected Void doInBackground(Map<String, String>... hits) {
        // Read when the task runs, not when it was created, so a tracker made in between is used.
        Tracker tracker = GoogleAnalyticsManager.currentTracker();
        if (tracker == null) {
            // Only the first hit is named in the log, though the whole batch is dropped.
            LogUtils.logError(GoogleAnalyticsManager.getTag(), "hit dropped, init has not run: " + hits[0]);
            return null;
        }
        // Each hit given to execute is sent in turn, in argument order.
        for (Map<String, String> hit : hits) {
            tracker.send(hit);
        }
        return null;
    }
}
