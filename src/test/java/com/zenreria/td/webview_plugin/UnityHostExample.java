package com.zenreria.td.webview_plugin;

import static org.robolectric.Shadows.shadowOf;

import app.webview.WebViewManager;
import app.webview.capture.CaptureSession;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/*
 * The start: does Unity's part, which is to set the activity, create the plug-in, register its listeners
 * and call it, and prints what Unity receives. Robolectric's WebView neither renders nor runs scripts, so
 * where the browser would act (a page finished, a script's value, the page calling TD or HTMLOUT, a link
 * followed) this plays it through ShadowWebView. Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * Advances the main looper's fake clock, running every post due within that time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Robolectric never finishes loads itself, so this calls the client as the browser would.
     */
    private static void finish(WebView view) {
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void run() {
        // Set first, since the plug-in reads the current activity.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewPlugin plugin = new WebViewPlugin();
        plugin.init();
        plugin.setJsListener((frame, pageId) -> {
            Bitmap bitmap = BitmapFactory.decodeByteArray(frame.data, 0, frame.data.length);
            System.out.println("frame of page " + pageId + ": JPEG " + bitmap.getWidth() + " x " + bitmap.getHeight());
        });
        plugin.setUnityCallback((result, pageId) -> System.out.println("from page " + pageId + ": " + result));
        plugin.setReadyListener((message, pageId) -> System.out.println("page " + pageId + " calls Unity: " + message));
        plugin.setUserAgentCallback(userAgent -> System.out.println("user agent: " + userAgent));
        plugin.setTouchListener(url -> System.out.println("touched link: " + url));

        plugin.postLoadHtml("<html><body><a href='https://example.com/'>link</a></body></html>", 1, false, 640, 360);
        plugin.postLoadUrl("https://example.com/", 2, false, 320, 240);
        // Load tasks run 100 ms after posting, so the views exist only after this.
        idle(100);
        WebView page = plugin.manager.views.get(1);
        finish(page);
        finish(plugin.manager.views.get(2));
        // Frames start 1000 ms after a page finishes, so 1500 ms yields some.
        idle(1500);

        plugin.evaluateScript("document.title", 1);
        // Plays the browser returning the script's value, quoted as evaluateJavascript gives
        // strings.
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("\"Example\"");
        plugin.requestHtml(1);
        ((WebViewManager.HtmlBridge) shadowOf(page).getJavascriptInterface("HTMLOUT")).processHTML("<html><body>link</body></html>");
        ((WebViewManager.UnityBridge) shadowOf(page).getJavascriptInterface("TD")).callUnityMethod("ready");

        plugin.touchAt(1, 20, 10);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.com/");
        // The followed link loads in the capture view once the looper runs.
        idle(200);
        finish(CaptureSession.view);
        idle(100);

        plugin.fetchUserAgent(1);
        plugin.fetchUserAgentAsync();
        plugin.destroyView(1);
        plugin.destroyView(2);
        // Page 3 was never opened; destroying it is ignored.
        plugin.destroyView(3);
        idle(1000);
        System.out.println("pages left: " + plugin.manager.views.map.size());
    }
}
