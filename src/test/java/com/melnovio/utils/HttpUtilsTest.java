/*
 * Plain checks of how download file names are taken from a Content-Disposition header or a URL,
 * how byte counts are formatted, and how URLs and Chinese text are recognised.
 */
package com.melnovio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    @Test
    public void fileNameComesFromContentDispositionThenUrl() {
        assertEquals("clip 1.mp4", HttpUtils.getFileNameFromContentDisposition("attachment; filename=\"clip 1.mp4\""));
        assertEquals("a.tar.gz", HttpUtils.getFileNameFromContentDisposition("attachment; filename=a.tar.gz; size=3"));
        // The UTF-8 percent-encoded filename* value wins over the plain filename, and %C3%A9
        // decodes to é.
        assertEquals("vidéo.mp4", HttpUtils.getFileNameFromContentDisposition(
                "attachment; filename=\"x.mp4\"; filename*=UTF-8''vid%C3%A9o.mp4"));
        // Directory parts of the header name are dropped, and only the last segment is kept.
        assertEquals("evil.sh", HttpUtils.getFileNameFromContentDisposition("attachment; filename=\"../../evil.sh\""));
        assertNull(HttpUtils.getFileNameFromContentDisposition("inline"));
        assertNull(HttpUtils.getFileNameFromContentDisposition(null));

        // The query and the fragment are removed before the last path segment is taken. A URL
        // ending in "/" has no segment and gives null.
        assertEquals("movie.mp4", HttpUtils.getFilenameFromURL("http://host.test/a/b/movie.mp4?x=1#t"));
        assertNull(HttpUtils.getFilenameFromURL("http://host.test/"));
    }

    @Test
    public void sizesAndUrlsReadAsPeopleWriteThem() {
        assertEquals("512B", FileUtils.getShowSize(512));
        // 1536 / 1024 = 1.5 gives "1.5KB". An exact 2 × 1024 × 1024 is written without decimals as
        // "2MB".
        assertEquals("1.5KB", FileUtils.getShowSize(1536));
        assertEquals("2MB", FileUtils.getShowSize(2L * 1024 * 1024));

        // A bare host with a dot counts as a URL, while words separated by spaces do not.
        assertEquals(true, UrlUtils.isUrl("example.com"));
        assertEquals(true, UrlUtils.isUrl("http://example.com/a?b=c"));
        assertEquals(false, UrlUtils.isUrl("funny cat videos"));
        assertEquals(true, StringUtils.containChinese("视频"));
        assertEquals(false, StringUtils.containChinese("video"));
    }
}
