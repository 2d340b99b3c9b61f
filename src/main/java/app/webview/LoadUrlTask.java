package app.webview;

import android.os.Handler;

/* LoadHtmlTask's twin: the view loads a URL instead of an HTML string */
public class LoadUrlTask extends LoadHtmlTask {
    public LoadUrlTask(final WebViewManager owner, final int pageId, final boolean flag, final int width, final int height, final String url, final Handler handler) {
        super(owner, pageId, flag, width, height, url, handler);
    }

    @Override
    public void run() {
        // createView must come first, since the next line looks the view up; here the html field
        // holds the URL.
        WebViewManager.createView(owner, pageId, flag, width, height);
        owner.views.get(pageId).loadUrl(html);
        handler.removeCallbacks(this);
    }
}
