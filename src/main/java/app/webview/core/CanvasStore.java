package app.webview.core;

import java.util.HashMap;

/* Each page's BitmapCanvas by page id */
public class CanvasStore {
    /**
     * Plain HashMap, not synchronized; a page's entry goes when the page is destroyed.
     */
    public final HashMap<Integer, BitmapCanvas> map = new HashMap<Integer, BitmapCanvas>();
}
