package com.zennovan.downloader;

import android.webkit.CookieManager;

import stubsite.FakeSite;

/**
 * Starts the stand-in site and leaves the session cookies that its login page sets, as the
 * WebView would after a login.
 */
public final class SiteSession {

    private SiteSession() {
    }

    public static void logIn() {
        FakeSite.start();
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(FakeSite.BASE, "c_user=" + FakeSite.user().id());
        cookies.setCookie(FakeSite.BASE, "xs=27%3AsessionXs");
        cookies.setCookie(FakeSite.BASE, "lu=gAsessionLu");
    }
}
