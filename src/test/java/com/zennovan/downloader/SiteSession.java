package com.zennovan.downloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.CookieManager;

import java.util.concurrent.Callable;

import stubsite.FakeSite;

/**
 * The tests' session: the stand-in site with the cookies that its login leaves, and a wait for
 * the app's background tasks.
 */
public final class SiteSession {

    private SiteSession() {
    }

    /** Starts the stand-in site and leaves its login's cookies, as the WebView would. */
    public static void logIn() {
        FakeSite.start();
        CookieManager cookies = CookieManager.getInstance();
        cookies.setCookie(FakeSite.BASE, "c_user=" + FakeSite.user().id());
        cookies.setCookie(FakeSite.BASE, "xs=27%3AsessionXs");
        cookies.setCookie(FakeSite.BASE, "lu=gAsessionLu");
    }

    /** Runs the main looper until the condition holds, while AsyncTasks work in the background. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (!condition.call() && System.currentTimeMillis() < end);
        assertTrue(condition.call());
    }
}
