package app.webview.core;

import android.content.Context;
import android.webkit.WebView;

/* An offscreen WebView whose pictures are captured as frames */
public class CaptureWebView extends WebView {
    public boolean clicking;
    public boolean touchClickable;

    public CaptureWebView(Context context) {
        super(context);
    }

    /**
     * The listener is set before any load, so the first picture is seen.
     */
    public CaptureWebView(Context context, PictureListener listener) {
        super(context);
        setPictureListener(listener);
    }

    public void setTouchClickable(boolean touchClickable) {
        this.touchClickable = touchClickable;
    }

    /**
     * stopLoading runs first; after destroy the view must not be called again.
     */
    public void release() {
        stopLoading();
        destroy();
    }

    public String getUserAgent() {
        return getSettings().getUserAgentString();
    }
}
