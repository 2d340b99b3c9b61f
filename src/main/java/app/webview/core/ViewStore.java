package app.webview.core;

import java.util.HashMap;

/* Each page's CaptureWebView by page id */
public class ViewStore {
    public final HashMap<Integer, CaptureWebView> map = new HashMap<Integer, CaptureWebView>();

    /**
     * Gives null for an id without a view, which callers then ignore.
     */
    public CaptureWebView get(int pageId) {
        return map.get(pageId);
    }
}
