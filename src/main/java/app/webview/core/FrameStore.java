package app.webview.core;

import com.zenreria.td.webview_plugin.FrameData;

import java.util.HashMap;

/* Each page's FrameData by page id */
public class FrameStore {
    /**
     * Keyed by page id; a page's entry goes when the page is destroyed.
     */
    public final HashMap<Integer, FrameData> map = new HashMap<Integer, FrameData>();
}
