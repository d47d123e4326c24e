/*
 * Turns a click on a row of a VideoDetectView's list into a download request for that row's
 * VideoEntry, given to the view's download listener.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.melnovio.browser.videodetect.entry.VideoEntry;
import com.melnovio.browser.videodetect.ui.VideoDetectView;
import com.melnovio.browser.videodetect.ui.VideoDownloadListener;

/** Hands the clicked video entry of a VideoDetectView's list to that view's download listener. */
public class VideoItemClickListener implements AdapterView.OnItemClickListener {

    private final VideoDetectView view;

    public VideoItemClickListener(VideoDetectView view) {
        this.view = view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // The listener is read at click time, so one set on the view later is still used.
        VideoDownloadListener listener = VideoDetectView.getDownloadListener(view);
        // The adapter's items must be VideoEntry objects, or this cast throws.
        VideoEntry entry = (VideoEntry) parent.getItemAtPosition(position);
        // Nothing happens when there is no listener or the row has no item.
        if (listener != null && entry != null) {
            listener.onDownloadVideo(entry);
        }
    }
}
