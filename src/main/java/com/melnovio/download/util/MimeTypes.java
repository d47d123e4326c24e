package com.melnovio.download.util;

import android.content.Context;
import android.webkit.MimeTypeMap;

public class MimeTypes {

    public static MimeTypes newInstance(Context context) {
        return new MimeTypes();
    }

    /** The MIME type of the URL's file extension, or null when it has none or it is unknown. */
    public String getMimeType(String url) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        return ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
    }
}
