package app.webview;

import android.os.Handler;

public class LoadHtmlTask implements Runnable {
    public final Handler handler;
    public final WebViewManager owner;
    public final int pageId, width, height;
    public final boolean flag;
    public final String html;

    public LoadHtmlTask(final WebViewManager owner, final int pageId, final boolean flag, final int width, final int height, final String html, final Handler handler) {
        this.owner = owner;
        this.pageId = pageId;
        this.flag = flag;
        this.width = width;
        this.height = height;
        this.html = html;
        this.handler = handler;
    }

    @Override
    public void run() {
        // createView first destroys any view under this page id and then registers a new one, so
        // the lookup below finds it.
        WebViewManager.createView(owner, pageId, flag, width, height);
        owner.views.get(pageId).loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        handler.removeCallbacks(this);
    }
}
