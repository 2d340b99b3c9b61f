package com.zenreria.td.webview_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.webview.WebViewManager;
import app.webview.capture.CaptureSession;
import app.webview.core.CaptureWebView;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/* Each job as Unity calls it, then the rules the jobs rest on */
@RunWith(RobolectricTestRunner.class)
public class WebViewPluginTest {
    private static final String LINK = "https://example.com/next";
    private final List<String> frames = new ArrayList<String>();
    private final List<String> received = new ArrayList<String>();
    private WebViewPlugin plugin;

    @Before
    public void setUp() {
        // The session is static, so it is reset to keep tests apart.
        CaptureSession.active = false;
        CaptureSession.view = null;
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        plugin = new WebViewPlugin();
        plugin.init();
        plugin.setJsListener((frame, pageId) -> {
            // 0xFF 0xD8 are the JPEG start-of-image bytes.
            boolean jpeg = frame.data[0] == (byte) 0xFF && frame.data[1] == (byte) 0xD8;
            Bitmap bitmap = BitmapFactory.decodeByteArray(frame.data, 0, frame.data.length);
            frames.add(jpeg ? pageId + " " + bitmap.getWidth() + "x" + bitmap.getHeight() : "not a JPEG");
        });
        plugin.setUnityCallback((result, pageId) -> received.add("js " + pageId + " " + result));
        plugin.setReadyListener((message, pageId) -> received.add("ready " + pageId + " " + message));
        plugin.setUserAgentCallback(userAgent -> received.add("ua " + userAgent));
        plugin.setTouchListener(url -> received.add("touch " + url));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Load tasks run 100 ms after posting, so the view exists on return.
     */
    private CaptureWebView open(int pageId, int width, int height) {
        plugin.postLoadHtml("<p>page</p>", pageId, false, width, height);
        idle(100);
        return plugin.manager.views.get(pageId);
    }

    private static WebViewClient client(CaptureWebView view) {
        return shadowOf(view).getWebViewClient();
    }

    /* What the browser does when the page has loaded */
    private static void finish(CaptureWebView view) {
        client(view).onPageFinished(view, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void urlPageIsCapturedAsFramesOnceLoaded() {
        plugin.postLoadUrl("https://example.com/", 1, false, 320, 240);
        // At 99 ms the load task has not run; it runs at 100.
        idle(99);
        assertNull(plugin.manager.views.get(1));
        idle(1);
        CaptureWebView view = plugin.manager.views.get(1);
        assertEquals("https://example.com/", shadowOf(view).getLastLoadedUrl());
        finish(view);
        // The first frame comes exactly 1000 ms after onPageFinished, then one every 200 ms.
        idle(999);
        assertTrue(frames.isEmpty());
        idle(1);
        assertEquals(List.of("1 320x240"), frames);
        idle(200);
        assertEquals(List.of("1 320x240", "1 320x240"), frames);
        // Restarting the page resets the loop: after the new finish, 1000 ms gives just one frame.
        client(view).onPageStarted(view, "https://example.com/", null);
        finish(view);
        idle(1000);
        assertEquals(3, frames.size());
    }

    @Test
    public void htmlPagesAreCapturedAsFrames() {
        plugin.postLoadHtml("<p>one</p>", 1, false, 200, 100);
        plugin.postLoadHtmlWithFlag("<p>two</p>", 2, false, 100, 50, true);
        idle(100);
        CaptureWebView one = plugin.manager.views.get(1), two = plugin.manager.views.get(2);
        assertEquals("<p>one</p>", shadowOf(one).getLastLoadDataWithBaseURL().data);
        assertEquals("<p>two</p>", shadowOf(two).getLastLoadDataWithBaseURL().data);
        finish(one);
        finish(two);
        idle(1000);
        assertEquals(List.of("1 200x100", "2 100x50"), frames);
        plugin.destroyView(2);
        // Page 2 is gone, so only page 1 sends a frame; reloading destroyed page 1's old view.
        plugin.postLoadHtml("<p>three</p>", 1, false, 200, 100);
        idle(1100);
        assertTrue(shadowOf(one).wasDestroyCalled());
        assertEquals(List.of("1 200x100", "2 100x50", "1 200x100"), frames);
    }

    @Test
    public void framesOnDemand() {
        open(1, 160, 120);
        // fullScreenShot sends a frame at once, without idling the looper.
        plugin.fullScreenShot(1);
        assertEquals(List.of("1 160x120"), frames);
        plugin.captureDelayed(1);
        // captureDelayed sends its frame 100 ms later.
        idle(99);
        assertEquals(1, frames.size());
        idle(1);
        assertEquals(List.of("1 160x120", "1 160x120"), frames);
    }

    @Test
    public void scriptResultReachesUnity() {
        CaptureWebView view = open(3, 100, 100);
        plugin.evaluateScript("1+1", 3);
        assertEquals("1+1", shadowOf(view).getLastEvaluatedJavascript());
        // The callback tags the result with the page that ran the script.
        shadowOf(view).getLastEvaluatedJavascriptCallback().onReceiveValue("2");
        assertEquals(List.of("js 3 2"), received);
    }

    @Test
    public void pageHtmlReachesUnityThroughHtmlout() {
        CaptureWebView view = open(4, 100, 100);
        plugin.requestHtml(4);
        // The HTML comes back through the page's HTMLOUT bridge and reaches Unity as a script
        // result.
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().startsWith("javascript:window.HTMLOUT.processHTML("));
        ((WebViewManager.HtmlBridge) shadowOf(view).getJavascriptInterface("HTMLOUT")).processHTML("<html><p>page</p></html>");
        assertEquals(List.of("js 4 <html><p>page</p></html>"), received);
    }

    @Test
    public void pageCallsTheGame() {
        CaptureWebView view = open(5, 100, 100);
        ((WebViewManager.UnityBridge) shadowOf(view).getJavascriptInterface("TD")).callUnityMethod("start");
        assertEquals(List.of("ready 5 start"), received);
    }

    @Test
    public void touchOpensFollowedLinkInCaptureView() {
        CaptureWebView view = open(6, 300, 200);
        plugin.touchAt(6, 10, 20);
        // Touch coordinates reach the page script as floats.
        assertTrue(shadowOf(view).getLastEvaluatedJavascript().contains("elementFromPoint(10.0,20.0)"));
        // True stops this page loading the link; the capture view opens it instead.
        assertTrue(client(view).shouldOverrideUrlLoading(view, LINK));
        idle(200);
        CaptureWebView capture = CaptureSession.view;
        assertEquals(LINK, shadowOf(capture).getLastLoadedUrl());
        finish(capture);
        idle(100);
        // Capture-view frames carry the touched page's id and the fixed 900 x 750 size.
        assertEquals(List.of("6 900x750"), frames);
        // A plain touch tells Unity nothing; only touchClickAt reports the link.
        assertTrue(received.isEmpty());
    }

    @Test
    public void touchClickHandsFollowedUrlToUnityInstead() {
        CaptureWebView view = open(6, 300, 200);
        plugin.touchClickAt(6, 10, 20);
        // False lets the page follow the link itself, and no capture view is made.
        assertFalse(client(view).shouldOverrideUrlLoading(view, LINK));
        idle(1000);
        assertEquals(List.of("touch " + LINK), received);
        assertNull(CaptureSession.view);
    }

    @Test
    public void userAgentReachesUnity() {
        String userAgent = plugin.fetchUserAgent(7);
        assertNotNull(userAgent);
        plugin.fetchUserAgentAsync();
        // fetchUserAgent reports through the script-result callback with the page id; the async
        // form has none.
        assertEquals(List.of("js 7 " + userAgent, "ua " + userAgent), received);
    }

    @Test
    public void historyAndCacheAreCleared() {
        CaptureWebView one = open(8, 100, 100), two = open(9, 100, 100);
        plugin.clearHistory2(8);
        plugin.clearCacheAndHistory(9);
        assertTrue(shadowOf(one).wasClearHistoryCalled());
        // clearHistory2 clears history only, leaving the cache.
        assertFalse(shadowOf(one).wasClearCacheCalled());
        assertTrue(shadowOf(two).wasClearHistoryCalled());
        // clearCacheAndHistory also clears disk files and form data.
        assertTrue(shadowOf(two).didClearCacheIncludeDiskFiles());
        assertTrue(shadowOf(two).wasClearFormDataCalled());
    }

    @Test
    public void destroyReleasesViewAndStopsItsFrames() {
        CaptureWebView view = open(10, 100, 100);
        finish(view);
        idle(1000);
        plugin.destroyView(10);
        assertTrue(shadowOf(view).wasDestroyCalled());
        WebViewManager manager = plugin.manager;
        // Every per-page store must drop the id, not only the view map.
        assertFalse(manager.views.map.containsKey(10) || manager.frames.map.containsKey(10) || manager.bitmaps.map.containsKey(10)
                || manager.canvases.map.containsKey(10) || manager.streams.map.containsKey(10));
        // No frame follows destroy, so the list keeps only the one before it.
        idle(1000);
        assertEquals(List.of("10 100x100"), frames);
    }

    @Test
    public void idWithoutViewIsIgnored() {
        open(1, 100, 100);
        plugin.destroyView(2);
        plugin.fullScreenShot(2);
        plugin.evaluateScript("1+1", 2);
        plugin.clearCacheAndHistory(2);
        assertNotNull(plugin.manager.views.get(1));
        // Ids without a view make no call to Unity and leave other pages alone.
        assertTrue(frames.isEmpty() && received.isEmpty());
    }

    @Test
    public void frameDelayLengthensWhenViewsPassFrameLimit() {
        // With init(10) and three views the delay grows to 600 ms, against 200 ms by default.
        plugin.init(10);
        open(1, 100, 100);
        open(2, 100, 100);
        finish(open(3, 100, 100));
        idle(1000);
        assertEquals(600.0, plugin.manager.frameDelay, 0);
        // The second frame comes 600 ms after the first, not 200.
        idle(599);
        assertEquals(1, frames.size());
        idle(1);
        assertEquals(2, frames.size());
    }

    @Test
    public void frameLoopStopsOnceViewIsClicking() {
        CaptureWebView view = open(1, 100, 100);
        finish(view);
        idle(1000);
        // After a touch the loop sends at most one more frame, then stops.
        plugin.touchAt(1, 5, 5);
        idle(2000);
        assertEquals(2, frames.size());
    }

    @Test
    public void secondFollowedLinkReleasesPreviousCaptureView() {
        CaptureWebView view = open(1, 100, 100);
        client(view).shouldOverrideUrlLoading(view, LINK);
        idle(100);
        CaptureWebView first = CaptureSession.view;
        client(view).shouldOverrideUrlLoading(view, LINK + "/2");
        idle(100);
        // Only one capture view lives at a time; the earlier one is destroyed.
        assertTrue(shadowOf(first).wasDestroyCalled());
        assertFalse(shadowOf(CaptureSession.view).wasDestroyCalled());
    }
}
