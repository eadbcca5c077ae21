package com.zennovan.downloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubsite.FakeSite;

/**
 * The tests' session: the stand-in site with the cookies that its login leaves, and a wait for
 * the app's background tasks.
 */
public final class SiteSession {

    private static final List<Runnable> held = new ArrayList<>();

    private SiteSession() {
    }

    /** From now on the app's AsyncTasks wait for runHeld; false lets them run at once again. */
    public static void holdTasks(boolean hold) {
        held.clear();
        ShadowPausedAsyncTask.overrideExecutor(hold ? held::add : null);
    }

    /** Runs the background part of the first held task on a thread of its own, and waits for it. */
    public static void runHeld() throws InterruptedException {
        Thread t = new Thread(held.remove(0));
        t.start();
        t.join();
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
