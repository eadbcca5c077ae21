package com.zennovan.downloader.login;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {

    @Test
    public void loginIsRequiredUntilAnLuCookieLongerThanFiveCharacters() {
        Context context = RuntimeEnvironment.getApplication();
        CookieManager cookies = CookieManager.getInstance();
        assertTrue(new FacebookLogin().isLoginRequired(context));

        cookies.setCookie("https://m.facebook.com", "c_user=1000");
        cookies.setCookie("https://m.facebook.com", "lu=a");
        assertTrue(new FacebookLogin().isLoginRequired(context));

        cookies.setCookie("https://m.facebook.com", "lu=gAsessionLu");
        assertFalse(new FacebookLogin().isLoginRequired(context));
    }
}
