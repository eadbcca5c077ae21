package com.zennovan.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ListView;

import com.zennovan.downloader.ui.MainActivity;
import com.zennovan.viddownloaderfb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubsite.FakeSite;

/**
 * Starts the stand-in site and the app under Robolectric, its host here, with storage allowed as
 * the phone would have it, and prints what the home screen shows. Run it with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        FakeSite.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("== " + home.getTitle() + " ==");
        ListView sections = (ListView) home.findViewById(R.id.listViewMan);
        for (int i = 0; i < sections.getAdapter().getCount(); i++) {
            System.out.println((i + 1) + ". " + sections.getAdapter().getItem(i));
        }
    }
}
