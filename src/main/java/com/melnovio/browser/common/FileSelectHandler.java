/*
 * Turns a web file-input request (an accept string plus a capture hint) into one of two things: a
 * direct camera, camcorder or recorder intent, or a chooser that pairs a GET_CONTENT picker with
 * capture intents. Later it turns the activity result into a file path. selectFile parses the
 * request into acceptTypes and capture, which the accepts and capture helpers read, and it records
 * captureUri as the photo target. Intents are shown only through the listener. onIntentCompleted
 * reports exactly one success or failure back to it. selectFile must run before onIntentCompleted,
 * because the no-data result path reads captureUri.
 */
package com.melnovio.browser.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.melnovio.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileSelectHandler {

    /**
     * Callback held by the handler: it launches each intent with the given request code and
     * receives the outcome of each selection.
     */
    public interface SelectFileListener {

        void onSelectFileResult(boolean success, String filePath);

        /**
         * Returns false when the intent could not be shown; selectFile then falls back to the
         * chooser or reports failure.
         */
        boolean onRequestShowIntent(Intent i, int requestCode);

    }

    private static final String TAG = "SelectFileHandler";
    private static final String CAPTURE_PARAM = "capture";
    private static final String CAPTURE_FILESYSTEM = "filesystem";
    private static final String CAPTURE_CAMERA = "camera";
    private static final String CAPTURE_CAMCORDER = "camcorder";
    private static final String CAPTURE_MICROPHONE = "microphone";
    private static final String IMAGE_WILDCARD = "image/*";
    private static final String VIDEO_WILDCARD = "video/*";
    private static final String AUDIO_WILDCARD = "audio/*";
    private static final String ALL_TYPES_WILDCARD = "*/*";
    private static final String IMAGE_PREFIX = "image/";
    private static final String VIDEO_PREFIX = "video/";
    private static final String AUDIO_PREFIX = "audio/";
    /**
     * The mask keeps the code in the low 16 bits; 1234 already fits, so the value stays 1234.
     * Callers match results against it through getRequestCode.
     */
    private static final int REQUEST_CODE = 0x0000FFFF & 1234;
    private static final String PHOTOS_DIR_NAME = "browser-photos";

    private SelectFileListener listener;
    private Context mContext;

    /**
     * Parsed MIME types from the last selectFile call; an empty accept string yields the single
     * entry "".
     */
    private List<String> acceptTypes;
    private String capture;
    /**
     * Target file for a camera photo; it is chosen on every selectFile call and read by
     * onIntentCompleted when the result carries no data URI.
     */
    private Uri captureUri;

    public FileSelectHandler(Context context, SelectFileListener listener) {
        mContext = context;
        this.listener = listener;
    }

    public static int getRequestCode() {
        return REQUEST_CODE;
    }

    public void selectFile(String acceptType, String capture) {
        LogUtils.logInfo(TAG, "selectFile acceptType = " + acceptType + ", capture = " + capture);
        String[] types = {""};
        String[] acceptParams = {""};
        if (acceptType != null && acceptType.length() > 0) {
            acceptParams = acceptType.split(";");
            acceptType = acceptParams[0].trim();
            types = acceptType.split(",");
        }
        acceptTypes = new ArrayList(Arrays.asList(types));
        if (capture != null && capture.length() > 0) {
            this.capture = capture;
        } else {
            this.capture = CAPTURE_FILESYSTEM;
        }
        // A capture parameter inside the accept string only overrides the default filesystem mode,
        // never an explicit capture argument; its key must match exactly, with no surrounding
        // spaces.
        if (this.capture.equals(CAPTURE_FILESYSTEM)) {
            for (String param : acceptParams) {
                String[] keyAndValue = param.split("=");
                if (keyAndValue.length == 2 && CAPTURE_PARAM.equals(keyAndValue[0])) {
                    this.capture = keyAndValue[1].trim();
                }
            }
        }
        LogUtils.logInfo(TAG, "selectFile after parser mimeType = " + acceptType + ", mCapture = " + this.capture);
        Intent intentChoose = new Intent(Intent.ACTION_CHOOSER);
        Intent intentImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo path is picked before knowing whether the camera will be used, so the image
        // intent offered inside the chooser also writes to captureUri.
        captureUri = Uri.fromFile(createPhotoFile());
        intentImage.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        Intent intentVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        Intent intentSound = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        // A direct capture that could be shown ends here; otherwise fall back to the chooser
        if (isCameraCapture()) {
            if (showIntent(intentImage)) {
                return;
            }
        } else if (isCamcorderCapture()) {
            if (showIntent(intentVideo)) {
                return;
            }
        } else if (isMicrophoneCapture()) {
            if (showIntent(intentSound)) {
                return;
            }
        }
        Intent intentFile = new Intent(Intent.ACTION_GET_CONTENT);
        intentFile.addCategory(Intent.CATEGORY_OPENABLE);
        ArrayList<Intent> intentList = new ArrayList<>();
        if (!acceptsAllTypes()) {
            if (acceptsImage()) {
                intentList.add(intentImage);
                intentFile.setType(IMAGE_WILDCARD);
            } else if (acceptsVideo()) {
                intentList.add(intentVideo);
                intentFile.setType(VIDEO_WILDCARD);
            } else if (acceptsAudio()) {
                intentList.add(intentSound);
                intentFile.setType(AUDIO_WILDCARD);
            }
        }
        if (intentList.isEmpty()) {
            intentFile.setType(ALL_TYPES_WILDCARD);
            intentList.add(intentImage);
            intentList.add(intentVideo);
            intentList.add(intentSound);
        }
        Intent[] intentListArray = new Intent[intentList.size()];
        intentList.toArray(intentListArray);
        intentChoose.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentListArray);
        intentChoose.putExtra(Intent.EXTRA_INTENT, intentFile);
        // The chooser is the last option, so if the listener cannot show it the request ends in
        // failure.
        if (!showIntent(intentChoose)) {
            reportFailure();
        }
    }

    /**
     * Uses DCIM/browser-photos, falling back to DCIM itself if that folder cannot be created. The
     * file is named by the current time in milliseconds and is not created here.
     */
    private File createPhotoFile() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File photoDir = new File(dir.getAbsolutePath() + File.separator + PHOTOS_DIR_NAME);
        if (!photoDir.exists()) {
            if (photoDir.mkdirs()) {
                dir = photoDir;
            }
        } else {
            dir = photoDir;
        }
        String filename = dir.getAbsolutePath() + File.separator +
                System.currentTimeMillis() + ".jpg";
        return new File(filename);
    }

    /**
     * Anything but RESULT_OK is a failure; a successful result is resolved through one of the
     * three paths below, each ending in one report.
     */
    public void onIntentCompleted(int resultCode, ContentResolver cr, Intent resultData) {
        boolean fallback = true;
        if (resultCode != Activity.RESULT_OK) {
            reportFailure();
            return;
        }
        // No data URI means the camera wrote to captureUri; the media scanner broadcast asks for
        // that new file to be indexed.
        if (resultData == null || resultData.getData() == null) {
            reportSelectedFile(captureUri.getPath());
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, captureUri);
            mContext.sendBroadcast(mediaScanIntent);
            fallback = false;
        } else if (!resultData.getData().toString().startsWith("content://")) {
            reportSelectedFile(resultData.getData().toString());
            fallback = false;
        } else {
            // For content URIs the provider's DATA column supplies the file path; zero or several
            // rows, a null path or a null cursor all end in failure.
            Cursor cursor =
                    cr.query(resultData.getData(),
                            new String[]{android.provider.MediaStore.Images.ImageColumns.DATA},
                            null, null, null);
            if (cursor != null) {
                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    String filePath = cursor.getString(0);
                    if (filePath != null) {
                        reportSelectedFile(filePath);
                        fallback = false;
                    }
                }
                cursor.close();
            }
        }
        if (fallback) {
            reportFailure();
        }
    }

    private void reportFailure() {
        listener.onSelectFileResult(false, null);
    }

    private void reportSelectedFile(String filePath) {
        // Percent-escapes are decoded before delivery, so "a%20b.jpg" is reported as "a b.jpg".
        listener.onSelectFileResult(true, Uri.decode(filePath));
    }

    private boolean acceptsAllTypes() {
        return acceptTypes.size() != 1 || acceptTypes.contains(ALL_TYPES_WILDCARD);
    }

    /**
     * A family matches when all types are accepted, its wildcard is listed, or any listed type
     * shares its prefix, such as "video/mp4" for the video prefix.
     */
    private boolean matchesAcceptType(String mimeType, String prefix) {
        return acceptsAllTypes() || acceptTypes.contains(mimeType) || hasTypeWithPrefix(prefix);
    }

    private boolean acceptsImage() {
        return matchesAcceptType(IMAGE_WILDCARD, IMAGE_PREFIX);
    }

    private boolean acceptsVideo() {
        return matchesAcceptType(VIDEO_WILDCARD, VIDEO_PREFIX);
    }

    private boolean acceptsAudio() {
        return matchesAcceptType(AUDIO_WILDCARD, AUDIO_PREFIX);
    }

    private boolean isCameraCapture() {
        return (acceptsImage() && capture != null && capture.startsWith(CAPTURE_CAMERA));
    }

    private boolean isCamcorderCapture() {
        return (acceptsVideo() && capture != null && capture.startsWith(CAPTURE_CAMCORDER));
    }

    private boolean isMicrophoneCapture() {
        return (acceptsAudio() && capture != null && capture.startsWith(CAPTURE_MICROPHONE));
    }

    private boolean hasTypeWithPrefix(String prefix) {
        for (String type : acceptTypes) {
            if (type.startsWith(prefix))
                return true;
        }
        return false;
    }

    /**
     * Every intent, direct or chooser, goes through the listener with the same request code.
     */
    private boolean showIntent(Intent i) {
        return listener.onRequestShowIntent(i, REQUEST_CODE);
    }

}
