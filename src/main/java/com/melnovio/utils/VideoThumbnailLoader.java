package com.melnovio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.melnovio.download.util.ExtUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the thumbnails of downloaded videos. Each is made once, off the main thread, and kept as a
 * JPEG at ExtUtil.getThumbnailPath beside its video, where deleting the download removes it.
 */
public class VideoThumbnailLoader {

    private static final String TAG = "VideoThumbnailLoader";

    private static VideoThumbnailLoader sInstance;

    private Handler handler;
    private ExecutorService executor;

    public static synchronized VideoThumbnailLoader instance() {
        if (sInstance == null) {
            sInstance = new VideoThumbnailLoader();
        }
        return sInstance;
    }

    public void initialize(Context context) {
        handler = new Handler(context.getMainLooper());
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Clears the view, then shows the thumbnail of the video at videoPath when there is one. A view
     * already holding that video is left as it is, and so is a recycled view that was handed
     * another video meanwhile.
     */
    public void load(final String videoPath, final ImageView view) {
        if (videoPath.equals(view.getTag())) {
            return;
        }
        view.setTag(videoPath);
        view.setImageDrawable(null);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getThumbnail(videoPath);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && videoPath.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /** The cached thumbnail, else one the platform makes from the video, then cached; else null. */
    private Bitmap getThumbnail(String videoPath) {
        File cache = new File(ExtUtil.getThumbnailPath(videoPath));
        Bitmap bitmap = cache.isFile() ? BitmapFactory.decodeFile(cache.getPath()) : null;
        if (bitmap == null) {
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                cache.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(cache)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    LogUtils.logError(TAG, "cannot cache " + cache + ": " + e);
                }
            }
        }
        return bitmap;
    }
}
