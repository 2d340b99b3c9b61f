package app.webview;

import android.os.Handler;

/**
 * Captures one frame of the page, then removes any further posts of itself from the handler.
 */
public class DelayedCapture implements Runnable {
    public final WebViewManager owner;
    public final int pageId;
    public final Handler handler;

    public DelayedCapture(WebViewManager owner, int pageId, Handler handler) {
        this.owner = owner;
        this.pageId = pageId;
        this.handler = handler;
    }

    @Override
    public void run() {
        owner.captureFrame(pageId);
        handler.removeCallbacks(this);
    }
}
