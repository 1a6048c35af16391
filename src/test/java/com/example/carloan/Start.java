package com.example.carloan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.example.carloan.activies.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start here, where Robolectric is its host (the README's start command, kept out of the
 * test run): WebActivity started as by am start with the "url" extra, then what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        // Passed on the command line as -Durl=...; if it is unset, the extra is null.
        String url = System.getProperty("url");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", url);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).create().start().resume().visible().get();
        WebView web = activity.findViewById(R.id.webview);
        // Prints rather than asserts, so this run never fails on what the screen shows.
        System.out.println("WebActivity shows: " + shadowOf(web).getLastLoadedUrl());
        System.out.println("cookie: " + CookieManager.getInstance().getCookie(url));
        System.out.println("loading overlay: " + (activity.findViewById(R.id.m_loading).getVisibility() == View.VISIBLE ? "showing" : "gone"));
    }
}
