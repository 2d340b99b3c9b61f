package app.webview;

import app.webview.capture.CaptureClient;
import app.webview.capture.CaptureLoader;
import app.webview.capture.CaptureSession;
import app.webview.capture.CaptureViewListener;
import app.webview.core.BaseWebViewClient;
import app.webview.core.CaptureWebView;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

public class PageClient extends BaseWebViewClient {
    public final WebViewManager owner;
    public final int pageId, width, height;
    public boolean loaded;
    public final Handler handler = new Handler();
    public Runnable captureLoop;

    public PageClient(WebViewManager manager, int pageId, int width, int height) {
        this.owner = manager;
        this.pageId = pageId;
        this.width = width;
        this.height = height;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        loaded = false;
    }

    @Override
    public void onPageFinished(final WebView view, String url) {
        super.onPageFinished(view, url);

        if (loaded == false) {
            // Dropping the previous loop first stops repeated onPageFinished calls from running
            // parallel capture loops on this handler.
            handler.removeCallbacks(captureLoop);
            handler.postDelayed(captureLoop = new Runnable() {
                public void run() {
                    owner.captureFrame(pageId);
                    // Lengthen the capture interval when many views share the frame budget
                    if (((owner.views.map.size() * (2000 / owner.frameDelay)) > owner.frameLimit)) {
                        // Example with frameLimit 40: five views at 200 ms give 5 × (2000 / 200) =
                        // 50 frames per two seconds, which is over 40. The delay then becomes 5 ×
                        // 2000 / 40 = 250 ms. This step only ever raises the delay.
                        owner.frameDelay = owner.views.map.size() * 2000.0 / owner.frameLimit;
                    }
                    // The loop ends once this page id maps to another view or to none, or a click
                    // is pending. Only the next onPageFinished restarts it.
                    if ((owner.views.get(pageId) == view) && (owner.views.get(pageId).clicking == false))
                        handler.postDelayed(this, (long) owner.frameDelay);
                    else
                        handler.removeCallbacks(this);
                }
            }, 1000);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        loaded = true;
        if (owner.views.get(pageId).touchClickable) {
            owner.host.touchListener.onTouchClickedURLReceived(url);
            return false;
        } else {
            // Outside touch-click mode the URL opens in the shared 900×750 capture view. Returning
            // true keeps this view on its page.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    FrameListener frameListener = owner.listener;
                    // Only one capture view exists at a time, so the previous one is released
                    // before it is replaced.
                    if (CaptureSession.active) {
                        CaptureSession.view.release();
                    }
                    CaptureSession.view = new CaptureWebView(UnityPlayer.currentActivity,
                            new CaptureViewListener(pageId, frameListener));
                    CaptureSession.active = true;
                    CaptureSession.view.setPadding(0, 0, 0, 0);
                    CaptureSession.view.setInitialScale(100);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(900, 750);
                    params.width = 900;
                    params.height = 750;
                    CaptureSession.view.setLayoutParams(params);
                    CaptureSession.view.measure(0, 0);
                    CaptureSession.view.layout(0, 0, 900, 750);
                    WebSettings settings = CaptureSession.view.getSettings();
                    settings.setLoadWithOverviewMode(true);
                    settings.setUseWideViewPort(true);
                    settings.setJavaScriptEnabled(true);
                    settings.setDomStorageEnabled(true);
                    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                    settings.setAppCacheEnabled(true);
                    settings.setLoadsImagesAutomatically(true);
                    CaptureSession.view.setWebViewClient(new CaptureClient(pageId, frameListener));
                    Handler loadHandler = new Handler();
                    loadHandler.postDelayed(new CaptureLoader(url, loadHandler), 100L);
                    handler.removeCallbacks(this);
                }
            }, 100);
        }
        return true;
    }
}
