package app.webview;

import android.graphics.Picture;
import android.webkit.WebView;

/* Captures a page's frame whenever its view has a new picture */
public class ViewListener implements WebView.PictureListener {
    public final WebViewManager owner;
    public final int pageId;

    public ViewListener(WebViewManager owner, int pageId) {
        this.owner = owner;
        this.pageId = pageId;
    }

    @Override
    public void onNewPicture(WebView view, Picture picture) {
        owner.captureFrame(pageId);
    }
}
