package com.zenreria.td.webview_plugin;

import app.webview.DelayedCapture;
import app.webview.LoadHtmlTask;
import app.webview.LoadUrlTask;
import app.webview.WebViewManager;
import app.webview.core.CaptureWebView;
import app.webview.core.CanvasStore;
import app.webview.core.FrameStore;
import app.webview.core.BitmapStore;
import app.webview.core.StreamStore;
import app.webview.core.ViewStore;

import android.graphics.Color;
import android.os.Handler;

import com.zenreria.td.webview_plugin.html2bitmap.Html2Bitmap;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;

/**
 * This class contains the functions that manipulate WebViews
 * on the Android side.
 */

public class WebViewPlugin {
    /**
     * Listeners stay null until their setters run, and the manager and page clients call them
     * without checks. Set them before loading pages.
     */
    public JsListener jsListener;
    public UnityCallback unityCallback;
    public ReadyListener readyListener;
    public UserAgentCallback userAgentCallback;
    public TouchListener touchListener;
    public WebViewManager manager;

    public WebViewPlugin() {
    }

    /**
     * One init overload must run first, because every other method uses manager directly.
     */
    public void init() {
        manager = new WebViewManager(UnityPlayer.currentActivity, this);
    }

    public void init(int frameLimit) {
        manager = new WebViewManager(UnityPlayer.currentActivity, this);
        manager.frameLimit = frameLimit;
    }

    public void setJsListener(JsListener listener) {
        jsListener = listener;
    }

    public void setUnityCallback(UnityCallback callback) {
        unityCallback = callback;
    }

    public void setReadyListener(ReadyListener listener) {
        readyListener = listener;
    }

    /* Start loading data into a separated WebView by given ID */
    public void postLoadUrl(final String url, final int pageId, boolean flag, final int width, final int height) {
        // new Handler() binds to the calling thread's Looper and throws on a thread without one.
        // The catch then drops the load.
        try {
            Handler h = new Handler();
            // The view is created and loaded 100 ms later on that thread, not during this call.
            h.postDelayed(new LoadUrlTask(manager, pageId, flag, width, height, url, h), 100);
        } catch (Exception e) {

        }
    }

    /* Start loading data into a separated WebView by given ID */
    public void postLoadHtml(final String html, final int pageId, boolean flag, final int width, final int height) {
        try {
            Handler h = new Handler();
            h.postDelayed(new LoadHtmlTask(manager, pageId, flag, width, height, html, h), 100);
        } catch (Exception e) {

        }
    }

    /* Start loading data into a separated WebView by given ID */
    public void postLoadHtmlWithFlag(final String html, final int pageId, boolean flag, final int width, final int height, boolean incognito) {
        try {
            Handler h = new Handler();
            h.postDelayed(new LoadHtmlTask(manager, pageId, flag, width, height, html, h), 100);
        } catch (Exception e) {

        }
    }

    public void captureDelayed(int pageId) {
        Handler handler = new Handler();
        handler.postDelayed(new DelayedCapture(manager, pageId, handler), 100L);
    }

    /* Evaluate the given JavaScript in a WebView by the given ID */
    public void evaluateScript(final String script, final int pageId) {
        manager.evaluateScript(script, pageId);
    }

    /* Render the WebView and write it into a byte array */
    public void fullScreenShot(final int pageId) {
        try {
            new Html2Bitmap();
            manager.captureFrame(pageId);
        } catch (Exception e) {
        }
    }

    /* Destroy the WebView by the given ID */
    public void destroyView(final int pageId) {
        // For an unknown id the first lookup throws, and the catch turns the whole call into a
        // no-op. createView relies on this for new ids.
        try {
            ViewStore views = manager.views;
            // Removing the view first makes PageClient's identity check fail, so that page's
            // capture loop stops on its next tick.
            views.map.get(pageId).release();
            views.map.remove(pageId);
            BitmapStore bitmaps = manager.bitmaps;
            bitmaps.map.get(pageId).bitmap.recycle();
            bitmaps.map.remove(pageId);
            CanvasStore canvases = manager.canvases;
            canvases.map.get(pageId).drawColor(Color.BLACK);
            canvases.map.remove(pageId);
            StreamStore streams = manager.streams;
            ByteArrayOutputStream stream = streams.map.get(pageId);
            stream.reset();
            try {
                stream.close();
            } catch (Exception e) {
            }
            streams.map.remove(pageId);
            FrameStore frames = manager.frames;
            frames.map.get(pageId).dispose();
            frames.map.remove(pageId);
        } catch (Exception e) {
        }
    }

    public void clearHistory2(final int pageId) {
        try {
            manager.views.map.get(pageId).clearHistory();
        } catch (Exception e) {
        }
    }

    public void clearCacheAndHistory(final int pageId) {
        try {
            manager.views.map.get(pageId).clearHistory();
            manager.views.map.get(pageId).clearCache(true);
            manager.views.map.get(pageId).clearFormData();
        } catch (Exception e) {
        }
    }

    public void requestHtml(final int pageId) {
        // The page posts its whole document back through the HTMLOUT bridge, which reaches
        // unityCallback.onJavascriptExecuted with this page id.
        manager.evaluateScript("javascript:window.HTMLOUT.processHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');",
                pageId);
    }

    /**
     * A throwaway view is made only to read the default user agent. pageId just tags the callback.
     */
    public String fetchUserAgent(final int pageId) {
        CaptureWebView view = new CaptureWebView(manager.activity);
        String userAgentString = view.getSettings().getUserAgentString();
        view.release();
        manager.host.unityCallback.onJavascriptExecuted(userAgentString, pageId);
        return userAgentString;
    }

    public void fetchUserAgentAsync() {
        CaptureWebView view = new CaptureWebView(UnityPlayer.currentActivity);
        String userAgent = view.getUserAgent();
        userAgentCallback.onUserAgentStringReceived(userAgent);
        view.release();
    }

    public void setUserAgentCallback(final UserAgentCallback callback) {
        this.userAgentCallback = callback;
    }

    public void touchAt(final int pageId, final float x, final float y) {
        manager.clickAt(pageId, x, y, false);
    }

    /**
     * touchClickAt also switches the page into touch-click mode, after which followed links go to
     * touchListener. touchAt leaves the mode unchanged.
     */
    public void touchClickAt(final int pageId, final float x, final float y) {
        manager.clickAt(pageId, x, y, true);
    }

    public void setTouchListener(final TouchListener listener) {
        this.touchListener = listener;
    }
}
