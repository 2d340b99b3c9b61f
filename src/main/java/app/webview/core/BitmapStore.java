package app.webview.core;

import java.util.HashMap;

/* Each page's BitmapHolder by page id */
public class BitmapStore {
    /**
     * Keyed by page id; destroying a page removes its entry, as tests check.
     */
    public final HashMap<Integer, BitmapHolder> map = new HashMap<Integer, BitmapHolder>();
}
