package app.webview.capture;

import app.webview.FrameListener;

import android.graphics.Picture;
import android.webkit.WebView;

/* Hands a frame of the capture view to its FrameListener whenever the view has a new picture */
public class CaptureViewListener implements WebView.PictureListener {
    public final CaptureClient client;

    /**
     * Builds one CaptureClient per listener from the page id and listener; every new picture
     * reuses it.
     */
    public CaptureViewListener(int pageId, FrameListener listener) {
        this.client = new CaptureClient(pageId, listener);
    }

    @Override
    public void onNewPicture(WebView view, Picture picture) {
        client.capture();
    }
}
