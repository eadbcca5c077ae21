/*
 * Checks that VideoScanner lists every file in the zrfbvideos/video folder on external storage,
 * splits each name from its extension, and takes size and duration from the media rows that
 * PhoneMedia answers. scan keys each listed item by its name, with the value written as
 * name|extension|size|duration.
 */
package com.zennovan.downloader.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import com.zennovan.downloader.PhoneMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VideoScannerTest {

    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).get();

    /** Each item as "name|extension|size|duration", by name. */
    private Map<String, String> scan() {
        Map<String, String> shown = new HashMap<>();
        for (VideoItem item : new VideoScanner().listVideos(activity)) {
            shown.put(item.getName(), item.getName() + "|" + item.getExtension() + "|" + item.getSize() + "|"
                    + item.getDuration());
        }
        return shown;
    }

    @Test
    public void sizeTextDurationAndTheNameAndExtensionSplit() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PhoneMedia.install();
        File folder = new File(Environment.getExternalStorageDirectory(), "zrfbvideos/video");
        folder.mkdirs();
        // Four files get media rows; the fifth, plain, has no extension and no row.
        long[][] known = {{5_000_000, 65_000}, {1_048_576, 3_723_000}, {500, 999}, {3_000_000_000L, 600_000}};
        String[] names = {"a.mp4", "b.mp4", "c.3gp", "d.mp4", "plain"};
        for (int i = 0; i < names.length; i++) {
            File file = new File(folder, names[i]);
            file.createNewFile();
            if (i < known.length) PhoneMedia.know(file, known[i][0], known[i][1]);
        }

        Map<String, String> shown = scan();

        assertEquals(5, shown.size());
        // 5,000,000 bytes is 4.77 MB, truncated to 4MB, and 65,000 ms is 1:05.
        assertEquals("a|mp4|4MB|1:05", shown.get("a"));
        // Exactly 1,048,576 bytes is shown as 1024KB, not 1MB; 3,723,000 ms is 1 hour, 2 minutes
        // and 3 seconds.
        assertEquals("b|mp4|1024KB|1:02:03", shown.get("b"));
        // 500 bytes truncates to 0KB, and 999 ms to 0:00.
        assertEquals("c|3gp|0KB|0:00", shown.get("c"));
        // 3,000,000,000 bytes, beyond the int range, shows as 2GB (2.79 truncated); 600,000 ms is
        // 10:00.
        assertEquals("d|mp4|2GB|10:00", shown.get("d"));
        // With no dot and no media row, extension, size and duration all stay null.
        assertEquals("plain|null|null|null", shown.get("plain"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Once storage is no longer mounted, the scan lists nothing, though the files are still
        // there.
        assertTrue(scan().isEmpty());
    }
}
