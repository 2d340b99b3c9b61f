package app.webview.capture;

import android.os.Handler;

public class CaptureLoader implements Runnable {
    public final String url;
    public final Handler handler;

    public CaptureLoader(String url, Handler handler) {
        this.url = url;
        this.handler = handler;
    }

    @Override
    public void run() {
        // CaptureSession.view must be set before this runs; a null view throws here.
        CaptureSession.view.loadUrl(url);
        handler.removeCallbacks(this);
    }
}
