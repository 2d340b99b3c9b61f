package app.webview;

import app.webview.core.BitmapCanvas;
import app.webview.core.BitmapHolder;
import app.webview.core.BitmapStore;
import app.webview.core.ByteStream;
import app.webview.core.CanvasStore;
import app.webview.core.CaptureWebView;
import app.webview.core.FrameStore;
import app.webview.core.StreamStore;
import app.webview.core.ViewStore;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import com.zenreria.td.webview_plugin.EvalCallback;
import com.zenreria.td.webview_plugin.FrameData;
import com.zenreria.td.webview_plugin.WebViewPlugin;

/**
 * Per-page state lives in five stores keyed by page id. createView fills all of them and
 * WebViewPlugin.destroyView empties them.
 */
public class WebViewManager {
    public final Activity activity;
    public WebViewPlugin host;
    public FrameListener listener;
    public FrameStore frames;
    public BitmapStore bitmaps;
    public CanvasStore canvases;
    public StreamStore streams;
    public ViewStore views;
    /**
     * frameLimit counts frames per two seconds across all views. With the defaults, 4 views at 200
     * ms give 4 × 10 = 40 frames, which is within the limit. A fifth view raises frameDelay.
     */
    public int frameLimit = 40;
    public double frameDelay = 200;

    public WebViewManager(Activity activity, WebViewPlugin host) {
        this.host  = host;
        this.activity = activity;
        frames = new FrameStore();
        bitmaps = new BitmapStore();
        canvases = new CanvasStore();
        streams = new StreamStore();
        views = new ViewStore();
        listener = new FrameListener() {
            @Override
            public void onFrameUpdate(FrameData frameData, int pageId) {
                host.jsListener.onFrameUpdate(frameData, pageId);
            }
        };
    }

    public class UnityBridge {
        public int pageId;

        public UnityBridge(int pageId) {
            this.pageId = pageId;
        }

        @JavascriptInterface
        public void callUnityMethod(final String message) {
            host.readyListener.onUnityMethodCalled(message, pageId);
        }
    }

    public class HtmlBridge {
        public int pageId;

        public HtmlBridge(int pageId) {
            this.pageId = pageId;
        }

        @JavascriptInterface
        public void processHTML(final String html) {
            host.unityCallback.onJavascriptExecuted(html, pageId);
        }
    }

    public static void createView(final WebViewManager manager, final int pageId, final boolean flag, final int width, final int height) {
        // Any view already under this id is torn down first, releasing its bitmap and stream
        // before the map entries are overwritten. For a new id this does nothing.
        manager.host.destroyView(pageId);
        final FrameData frameData = new FrameData(new byte[0]);

        final CaptureWebView view = new CaptureWebView(manager.activity, new ViewListener(manager, pageId));
        view.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
        view.measure(0, 0);
        view.layout(0, 0, width, height);
        view.setInitialScale(100);
        final WebSettings settings = view.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setAppCacheEnabled(true);
        settings.setLoadsImagesAutomatically(true);

        final BitmapHolder bitmapHolder = new BitmapHolder();
        bitmapHolder.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final BitmapCanvas canvas = new BitmapCanvas(bitmapHolder);
        final ByteStream byteStream = new ByteStream();
        view.setWebViewClient(new PageClient(manager, pageId, width, height));
        // These names are the globals that page scripts call, such as window.HTMLOUT in
        // requestHtml.
        view.addJavascriptInterface(manager.new UnityBridge(pageId), "TD");
        view.addJavascriptInterface(manager.new HtmlBridge(pageId), "HTMLOUT");
        manager.frames.map.put(pageId, frameData);
        manager.bitmaps.map.put(pageId, bitmapHolder);
        manager.canvases.map.put(pageId, canvas);
        manager.streams.map.put(pageId, byteStream);
        manager.views.map.put(pageId, view);
    }

    public void evaluateScript(String script, int pageId) {
        try {
            // An unknown page id yields a null view, and the call then does nothing.
            views.map.get(pageId).evaluateJavascript(script, new EvalCallback(pageId, host));
        } catch (Exception ex) {
        }
    }

    public void clickAt(final int pageId, final float x, final float y, final boolean touchClickable) {
        if (touchClickable) {
            views.map.get(pageId).setTouchClickable(true);
        }

        // Only one scripted click per view is in flight. Setting clicking also ends the capture
        // loop in PageClient.
        if (views.map.get(pageId).clicking == false) {
            final CaptureWebView view = views.map.get(pageId);
            view.clicking = true;
            view.evaluateJavascript("javascript:(function(){l=document.elementFromPoint(" + x + "," + y + ");l.click();return l; })()", null);
        }
    }

    public final void captureFrame(int pageId) {
        try {
            // Order matters here. The canvas is built over the page's bitmap holder, and the
            // bitmap is compressed into the stream. The stream is reset afterwards so the next
            // frame does not append to this one.
            views.map.get(pageId).draw(canvases.map.get(pageId));
            bitmaps.map.get(pageId).bitmap.compress(Bitmap.CompressFormat.JPEG, 100, streams.map.get(pageId));
            frames.map.get(pageId).data = streams.map.get(pageId).toByteArray();
            host.jsListener.onFrameUpdate(frames.map.get(pageId), pageId);
            streams.map.get(pageId).reset();
        } catch (Exception ex) {
        }
    }
}
