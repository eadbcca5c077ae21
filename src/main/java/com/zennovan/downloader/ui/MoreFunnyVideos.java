/*
 * Lists seven fixed video categories through the main menu adapter and opens FunnySearchPages for
 * the tapped one. The category title itself is passed under Constants.pagesKey. A banner ad is
 * sized and loaded when the screen is created.
 */
package com.zennovan.downloader.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.zennovan.downloader.adapter.MainMenuAdapter;
import com.zennovan.downloader.helper.AdBannerHelper;
import com.zennovan.downloader.login.Constants;
import com.zennovan.viddownloaderfb.R;

import java.util.ArrayList;
import java.util.List;

public class MoreFunnyVideos extends AppCompatActivity {

    /**
     * The loop and switch yield the seven titles in case order. Each string is also the value sent
     * to the next screen, so renaming one changes what that screen receives.
     */
    public List<String> getFunnyVideoTitles(){
        List<String> menuList = new ArrayList<>();
        for(int i=0;i<7;i++){
            switch (i){
                case 0:
                    menuList.add("Funny Vine Videos");
                    break;
                case 1:
                    menuList.add("Crazy Videos");
                    break;
                case 2:
                    menuList.add("Best Videos");
                    break;
                case 3:
                    menuList.add("The Craziest Videos");
                    break;
                case 4:
                    menuList.add("Keek Videos");
                    break;
                case 5:
                    menuList.add("Amazing Videos");
                    break;
                case 6:
                    menuList.add("Best Viral Videos");
                    break;
            }
        }
        return menuList;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the backward animation pair when leaving this screen.
        overridePendingTransition(R.anim.go_back, R.anim.finish_next);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_funny_videos);
        ListView list = (ListView) findViewById(R.id.listViewMan);
        final List<String>funnyTitles = getFunnyVideoTitles();
        list.setAdapter(new MainMenuAdapter(MoreFunnyVideos.this,funnyTitles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // funnyTitles is final so the listener can read it, and pos picks the title of the
                // tapped row.
                startActivity(new Intent(MoreFunnyVideos.this,FunnySearchPages.class)
                                .putExtra(Constants.pagesKey,funnyTitles.get(pos))
                );
                overridePendingTransition(R.anim.go_next,R.anim.finish_current);
            }
        });
        AdBannerHelper.adjustAdHeight(this);
        AdView mAdView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
    }
}
