package com.melnovio.download.util;

import java.io.File;

public class ExtUtil {

    /** Where a downloaded file's thumbnail lies: a hidden ".thumbnails" folder beside it. */
    public static String getThumbnailPath(String savePath) {
        File file = new File(savePath);
        return new File(new File(file.getParentFile(), ".thumbnails"), file.getName() + ".jpg").getPath();
    }
}
