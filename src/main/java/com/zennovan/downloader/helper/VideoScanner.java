/*
 * Lists the video files in the zrfbvideos/video folder of external storage as VideoItems, newest
 * first. For each file, listVideos takes the name and extension from the file name, then queries
 * MediaStore by the file's path. Where a row exists, it adds that row's id, a human-readable size
 * from formatSize and a duration text from DurationFormatter. Exceptions are printed, not thrown,
 * so the caller gets a list, which is empty when storage is not mounted.
 */
package com.zennovan.downloader.helper;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 
 * This class contains methods to list the video files stored in the app's video folder on external storage.
 */

public class VideoScanner {

    //contains the context of the activity.
    private Context context;


    /**
     * getColumnIndexOrThrow throws IllegalArgumentException for an unknown column; in listVideos
     * the inner catch then stops filling that item.
     */
    private double readDouble(Cursor cursor, String columnName) {
        return cursor.getDouble(cursor.getColumnIndexOrThrow(columnName));
    }

    /**
     * Converts bytes to whole KB, MB or GB, dropping the fraction by cutting the decimal text at
     * the dot rather than rounding. Example: 5,242,880 bytes gives k = 5120, which is above 1024,
     * so m = 5.0 and the result is 5MB; 1,048,576 bytes gives k = 1024.0, which is not above 1024,
     * so it stays 1024KB.
     */
    private String formatSize(double size) {
        String hrSize;

        double k = size / 1024.0;

        if (k > 1024.0) {

            double m = k / 1024.0;

            hrSize = m > 1024.0 ? String.valueOf(m / 1024.0).split("\\.")[0]+"GB"
                    : String.valueOf(m).split("\\.")[0]+"MB";

        } else {

            hrSize = String.valueOf(k).split("\\.")[0]+"KB";

        }

        return hrSize;
    }

    /**
     * The MediaStore duration is read as an int and handed to DurationFormatter for display.
     */
    private String readDuration(Cursor cursor, String columnName) {
        return  DurationFormatter.format(readInt(cursor, columnName));
    }

    private int readInt(Cursor cursor, String columnName) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
    }

    public ArrayList<VideoItem> listVideos(FragmentActivity activity) {

        ArrayList<VideoItem> videos = new ArrayList<VideoItem>();

        // Stored in the field because the toast runnable below uses it.
        this.context = activity;

        try {

            boolean sdCardExists = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

            if (sdCardExists) {

                try {

                    // The folder is resolved under the external storage root; listFiles returns
                    // null when it does not exist or cannot be read, and then nothing is listed.
                    File videoDirectory = new File(Environment.getExternalStorageDirectory() + "/zrfbvideos/video/");
                    File[] videoFiles = videoDirectory.listFiles();

                    if (videoFiles != null) {

                        //newest files first
                        Arrays.sort(videoFiles, new Comparator<File>() {
                            public int compare(File o1, File o2) {

                                // Negating the ascending Long comparison puts larger lastModified
                                // times first.
                                return Long.valueOf(o1.lastModified()).compareTo(Long.valueOf(o2.lastModified())) * -1;
                            }
                        });

                        for (final File file : videoFiles) {

                            final VideoItem video = new VideoItem();

                            // "clip.mp4" gives name "clip" and extension "mp4", split at the last
                            // dot. A name without a dot leaves the extension null.
                            String[] name = file.getName().split("\\.(?=[^.]*$)");

                            video.setName(name[0]);

                            if(name.length>1){

                                video.setExtension(name[1]);
                            }

                            video.setPath(file.getAbsolutePath());

                            String[] mediaColumns = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA,
                                    MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};

                            // The query matches MediaStore's DATA column against the file path, so
                            // only files MediaStore has indexed get an id, size and duration;
                            // others keep id 0 and a null size and duration.
                            Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, MediaStore.Video.Media.DATA + "=?",
                                    new String[]{file.getPath()}, null);

                            if (cursor.moveToFirst()) {

                                try {
                                    // If several rows match, each one overwrites the fields, so
                                    // the last row wins.
                                    do {

                                        video.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID)));
                                        video.setSize(formatSize(readDouble(cursor, MediaStore.Video.Media.SIZE)));
                                        video.setDuration(readDuration(cursor, MediaStore.Video.Media.DURATION));


                                    } while (cursor.moveToNext());

                                } catch (Exception e) {

                                    e.printStackTrace();

                                } finally {

                                    cursor.close();
                                }

                            }

                            cursor.close();

                            videos.add(video);

                        }

                    }

                } catch (Exception e) {

                    // A failure here stops the scan but keeps the items already added.
                    System.out.println(e);
                }

            } else {

                // Nothing is listed in this case; the list is returned empty. The caller may be a
                // background task, so the toast is shown on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(context, "SD Card Not Found", Toast.LENGTH_SHORT).show();
                    }
                });
            }

        } catch (Exception e) {

            e.printStackTrace();
        }

        return videos;
    }

}
